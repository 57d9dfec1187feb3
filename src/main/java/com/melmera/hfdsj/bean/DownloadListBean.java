/*
 * Only the nested DataBean has fields and the outer class has none, so rows are handled as
 * DataBean objects. All four values, size and create_time included, are Strings.
 */
package com.melmera.hfdsj.bean;

/**
 * Download records; each row is a DataBean.
 */
public class DownloadListBean {

    public static class DataBean {
        public String url;
        public String title;
        public String create_time;
        public String size;

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getSize() {
            return size;
        }
    }
}
