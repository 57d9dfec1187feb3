/*
 * Gson fills these public fields by their names, and statusNum is the one field that takes a
 * different key. When the reply has no data key, data stays null, so callers must check it before
 * iterating.
 */
package com.melmera.hfdsj.bean;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Reply of requestChannel: the app's channel entries (route, login limit, audit and pay status).
 */
public class ChannelBean {
    public List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        public int status;
        /**
         * Maps the JSON key status_num onto statusNum; without it, default Gson naming would look
         * for a key named statusNum.
         */
        @SerializedName("status_num")
        public int statusNum;
        public boolean isAudit;
        public String pay_status;

        public int getStatus() {
            return status;
        }

        public int getStatusNum() {
            return statusNum;
        }

        public boolean isAudit() {
            return isAudit;
        }

        public String getPay_status() {
            return pay_status;
        }
    }
}
