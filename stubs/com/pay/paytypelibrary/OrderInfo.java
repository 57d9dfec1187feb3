// Stand-in for the Sandpay cashier's OrderInfo: what the cashier hands back about a paid order.
package com.pay.paytypelibrary;

import java.io.Serializable;

public class OrderInfo implements Serializable {

    private String tokenId = "";
    private String tradeNo = "";
    private String sandTn = "";
    private String tradeUrl = "";
    private String wxAppId = "";
    private String ghOriId = "";
    private String pathUrl = "";
    private String miniProgramType = "";

    public String getTokenId() {
        return tokenId;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public String getSandTn() {
        return sandTn;
    }

    public String getTradeUrl() {
        return tradeUrl;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public String getGhOriId() {
        return ghOriId;
    }

    public String getPathUrl() {
        return pathUrl;
    }

    public String getMiniProgramType() {
        return miniProgramType;
    }
}
