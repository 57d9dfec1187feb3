package com.melmera.hfdsj.bean;

/**
 * Reply of requestOrder for Alipay: data is the order string.
 */
public class OrderResponse {
    /**
     * data is null when the reply has no data key.
     */
    public String data;

    public String getData() {
        return data;
    }
}
