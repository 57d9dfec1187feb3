package com.melmera.hfdsj.bean;

/**
 * Reply of requestValidation: the id of the SMS code sent.
 */
public class ValidationResponse {
    /**
     * Gson matches this by field name, so renaming it breaks the mapping.
     */
    public String msg_id;

    public String getMsg_id() {
        return msg_id;
    }
}
