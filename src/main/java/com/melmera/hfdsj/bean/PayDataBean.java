/*
 * Each ChannelDTO pairs a discount string with an is_pay flag and a pay string for wx and another
 * pair for ali.
 */
package com.melmera.hfdsj.bean;

import java.util.List;

/**
 * Reply of requestVipData: the pay channels and their discount.
 */
public class PayDataBean {
    public List<ChannelDTO> channel;

    public List<ChannelDTO> getChannel() {
        return channel;
    }

    public static class ChannelDTO {
        public String discount;
        /**
         * A boxed Integer, so an absent key leaves null rather than 0. Unboxing a null, for
         * example through == against an int literal, throws NullPointerException.
         */
        public Integer is_pay_wx;
        public Integer is_pay_ali;
        public String pay_wx;
        public String pay_ali;

        public String getDiscount() {
            return discount;
        }

        public Integer getIs_pay_wx() {
            return is_pay_wx;
        }

        public Integer getIs_pay_ali() {
            return is_pay_ali;
        }

        public String getPay_wx() {
            return pay_wx;
        }

        public String getPay_ali() {
            return pay_ali;
        }
    }
}
