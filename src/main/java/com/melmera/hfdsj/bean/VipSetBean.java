/*
 * The settings sit two levels deep, under data and then data again, so a caller reads
 * getData().getData() and must null-check both. DataBean pairs int switches and ids, such as
 * is_head and visit_id, with ContentBean texts, and remark carries a list of strings. When
 * DataBeanX models the requestOpenTime reply on its own, it is the root, and the same inner data
 * level applies.
 */
package com.melmera.hfdsj.bean;

import java.util.List;

/**
 * Reply of requestVipSet (and, as DataBeanX, of requestOpenTime): the VIP page and start-up settings.
 */
public class VipSetBean {
    public DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    /**
     * Adds the second data level: the root's data is a DataBeanX, and its data is the DataBean.
     */
    public static class DataBeanX {
        public DataBean data;

        public DataBean getData() {
            return data;
        }
    }

    /**
     * The int switches and ids read 0 when absent, so an unset switch looks the same as one sent
     * as 0. The ContentBean and RemarkBean fields read null.
     */
    public static class DataBean {
        public int is_head;
        public int visit_id;
        public ContentBean visit;
        public int material_id;
        public ContentBean material;
        public int is_top;
        public ContentBean top;
        public int is_exchange;
        public int head_id;
        public ContentBean head;
        public int remark_id;
        public RemarkBean remark;
        public int open_time;
        public int is_demand;

        public int getIs_head() {
            return is_head;
        }

        public int getVisit_id() {
            return visit_id;
        }

        public ContentBean getVisit() {
            return visit;
        }

        public int getMaterial_id() {
            return material_id;
        }

        public ContentBean getMaterial() {
            return material;
        }

        public int getIs_top() {
            return is_top;
        }

        public ContentBean getTop() {
            return top;
        }

        public int getIs_exchange() {
            return is_exchange;
        }

        public int getHead_id() {
            return head_id;
        }

        public ContentBean getHead() {
            return head;
        }

        public int getRemark_id() {
            return remark_id;
        }

        public RemarkBean getRemark() {
            return remark;
        }

        public int getOpen_time() {
            return open_time;
        }

        public int getIs_demand() {
            return is_demand;
        }
    }

    public static class ContentBean {
        public String content;

        public String getContent() {
            return content;
        }
    }

    public static class RemarkBean {
        /**
         * A list of strings, unlike the single string of ContentBean. It may be null or empty.
         */
        public List<String> content;

        public List<String> getContent() {
            return content;
        }
    }
}
