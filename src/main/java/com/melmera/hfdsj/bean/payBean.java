package com.melmera.hfdsj.bean;

/**
 * Reply of payVersion: which purchase route the VIP screen takes.
 */
public class payBean {
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * pay_version reads 0 when the key is absent.
         */
        public int pay_version;

        public int getPay_version() {
            return pay_version;
        }
    }
}
