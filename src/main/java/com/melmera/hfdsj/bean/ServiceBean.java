/*
 * Each DataBean carries only an email. data is null when the reply lacks it and may also be empty.
 */
package com.melmera.hfdsj.bean;

import java.util.List;

/**
 * Reply of requestService: the support contacts.
 */
public class ServiceBean {
    public List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        public String email;

        public String getEmail() {
            return email;
        }
    }
}
