package com.melmera.hfdsj.bean;

import java.util.List;

/**
 * Reply of requestPayType: the pay codes on offer.
 */
public class PayType {
    public List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        public String code;

        public String getCode() {
            return code;
        }
    }
}
