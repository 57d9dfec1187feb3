/*
 * One DataBean under data holds the pay request fields. All of them are Strings as received,
 * timeStamp included, and nothing here builds or checks sign.
 */
package com.melmera.hfdsj.bean;

/**
 * Reply of requestOrder for WeChat: the fields of the pay request.
 */
public class WeChatBean {
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public String appId;
        public String partnerId;
        public String prepayId;
        public String nonceStr;
        public String timeStamp;
        public String packageValue;
        public String sign;

        public String getAppId() {
            return appId;
        }

        public String getPartnerId() {
            return partnerId;
        }

        public String getPrepayId() {
            return prepayId;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public String getPackageValue() {
            return packageValue;
        }

        public String getSign() {
            return sign;
        }
    }
}
