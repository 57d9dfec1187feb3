/*
 * Holds one public field and one getter per setting, and nothing here validates or converts a
 * value. Every setting is a String, including amounts and flags such as benefit_amount and
 * accsplit_flag, so any numeric or boolean use has to be parsed by the caller. A key missing from
 * the reply leaves its field null. miniProgramType is the one camelCase name among snake_case
 * ones, so under name-based binding the reply key must match that spelling exactly.
 */
package com.melmera.hfdsj.bean;

/**
 * Reply of requestConfig: the merchant settings used to build a payment.
 */
public class ConfigBean {
    public String mer_app_id;
    public String openid;
    public String buyer_id;
    public String wx_app_id;
    public String gh_ori_id;
    public String path_url;
    public String miniProgramType;
    public String accsplit_flag;
    public String jump_scheme;
    public String activity_no;
    public String benefit_amount;
    public String signKey;

    public String getMer_app_id() {
        return mer_app_id;
    }

    public String getOpenid() {
        return openid;
    }

    public String getBuyer_id() {
        return buyer_id;
    }

    public String getWx_app_id() {
        return wx_app_id;
    }

    public String getGh_ori_id() {
        return gh_ori_id;
    }

    public String getPath_url() {
        return path_url;
    }

    public String getMiniProgramType() {
        return miniProgramType;
    }

    public String getAccsplit_flag() {
        return accsplit_flag;
    }

    public String getJump_scheme() {
        return jump_scheme;
    }

    public String getActivity_no() {
        return activity_no;
    }

    public String getBenefit_amount() {
        return benefit_amount;
    }

    public String getSignKey() {
        return signKey;
    }
}
