/*
 * Holds one payment's fields exactly as the server sent them, under a single data object. Every
 * field is a String, including amounts, times and ids, and a key missing from the reply leaves its
 * field null. The class only stores and returns values: nothing is checked, formatted or computed
 * here. sign arrives ready-made and is not derived from the other fields.
 */
package com.melmera.hfdsj.bean;

/**
 * Reply of requestPayItem: the payment data for the merchant code.
 */
public class PayItem {
    /**
     * Null when the reply lacks data, so check getData() before reading any field.
     */
    public Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        public String version;
        public String mer_no;
        public String mer_key;
        public String mer_order_no;
        /**
         * create_time, expire_time and transtime stay raw strings. Nothing here parses or compares
         * them, so this class never notices an expired order.
         */
        public String create_time;
        public String expire_time;
        /**
         * Text rather than a number, so arithmetic needs parsing first. Its unit is whatever the
         * server uses, since nothing here converts it.
         */
        public String order_amt;
        public String notify_url;
        public String return_url;
        public String create_ip;
        public String goods_name;
        public String store_id;
        public String product_code;
        public String clear_cycle;
        public String pay_extra;
        public String sign;
        /**
         * redirectUrl is the only camelCase name in this class, so under name-based binding the
         * reply key must use that spelling, not the snake_case of its neighbours.
         */
        public String redirectUrl;
        public String code_url;
        public String appid_source;
        public String body;
        public String member_ip;
        public String merchant_id;
        public String order_no;
        public String seller_email;
        public String store_name;
        public String store_phone;
        public String terminal_info;
        public String terminal_type;
        public String title;
        /**
         * A second amount field next to order_amt. This class keeps the two independent and never
         * checks that they agree.
         */
        public String total_fee;
        public String transtime;

        public String getVersion() {
            return version;
        }

        public String getMer_no() {
            return mer_no;
        }

        public String getMer_key() {
            return mer_key;
        }

        public String getMer_order_no() {
            return mer_order_no;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getExpire_time() {
            return expire_time;
        }

        public String getOrder_amt() {
            return order_amt;
        }

        public String getNotify_url() {
            return notify_url;
        }

        public String getReturn_url() {
            return return_url;
        }

        public String getCreate_ip() {
            return create_ip;
        }

        public String getGoods_name() {
            return goods_name;
        }

        public String getStore_id() {
            return store_id;
        }

        public String getProduct_code() {
            return product_code;
        }

        public String getClear_cycle() {
            return clear_cycle;
        }

        public String getPay_extra() {
            return pay_extra;
        }

        public String getSign() {
            return sign;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }

        public String getCode_url() {
            return code_url;
        }

        public String getAppid_source() {
            return appid_source;
        }

        public String getBody() {
            return body;
        }

        public String getMember_ip() {
            return member_ip;
        }

        public String getMerchant_id() {
            return merchant_id;
        }

        public String getOrder_no() {
            return order_no;
        }

        public String getSeller_email() {
            return seller_email;
        }

        public String getStore_name() {
            return store_name;
        }

        public String getStore_phone() {
            return store_phone;
        }

        public String getTerminal_info() {
            return terminal_info;
        }

        public String getTerminal_type() {
            return terminal_type;
        }

        public String getTitle() {
            return title;
        }

        public String getTotal_fee() {
            return total_fee;
        }

        public String getTranstime() {
            return transtime;
        }
    }
}
