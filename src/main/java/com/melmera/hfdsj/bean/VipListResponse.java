/*
 * Each DataBean is one plan, with an int id and day_time and text prices and titles. data may be
 * null or empty.
 */
package com.melmera.hfdsj.bean;

import java.util.List;

/**
 * Reply of requestVipList: the VIP plans.
 */
public class VipListResponse {
    public List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        public int id;
        /**
         * money, originalMoney, avg and avg_other are Strings, so any price arithmetic needs
         * parsing first: "19.9" and "39.9" must become numbers before one is subtracted from the
         * other.
         */
        public String money;
        public String originalMoney;
        public int day_time;
        public String avg;
        public String avg_other;
        public String title;

        public int getId() {
            return id;
        }

        public String getMoney() {
            return money;
        }

        public String getOriginalMoney() {
            return originalMoney;
        }

        public int getDay_time() {
            return day_time;
        }

        public String getAvg() {
            return avg;
        }

        public String getAvg_other() {
            return avg_other;
        }

        public String getTitle() {
            return title;
        }
    }
}
