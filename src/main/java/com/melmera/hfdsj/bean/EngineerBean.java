/*
 * Models a reply nested four levels deep: the root holds status and data, data holds the switch
 * object, and that object holds the engineer list. A caller reaches one engineer through
 * getData().getSwitchX().getEngineer().get(i). Any level is null when its key is absent, so each
 * one needs a check before the next call. Each engineer carries profile strings and two lists,
 * label rows and user reviews.
 */
package com.melmera.hfdsj.bean;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Reply of engineerIndex: the engineers under data.switch.engineer.
 */
public class EngineerBean {
    /**
     * An int, so it reads 0 when the reply has no status key, and that cannot be told apart from a
     * status actually sent as 0.
     */
    public int status;
    public DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * switch is a Java keyword and cannot name a field, so the field is switchX and this
         * annotation binds the JSON key switch to it.
         */
        @SerializedName("switch")
        public SwitchBean switchX;

        public SwitchBean getSwitchX() {
            return switchX;
        }

        public static class SwitchBean {
            public List<EngineerBeanX> engineer;

            public List<EngineerBeanX> getEngineer() {
                return engineer;
            }

            /**
             * One entry of the engineer list, separate from the outer EngineerBean, which is the
             * whole reply.
             */
            public static class EngineerBeanX {
                public String name;
                public String avatar;
                public String position;
                public String major;
                /**
                 * score, clientnum and responsetime are Strings, so numeric use needs parsing
                 * first. Compared as text, "10" sorts before "9".
                 */
                public String score;
                public String service_description;
                public String worktime;
                public String clientnum;
                public String responsetime;
                public String introduction;
                /**
                 * May be null or empty for an engineer who has no labels, and likewise
                 * evaluate_user for one who has no reviews.
                 */
                public List<EvaluateLabelBean> evaluate_label;
                public List<EvaluateUserBean> evaluate_user;

                public String getName() {
                    return name;
                }

                public String getAvatar() {
                    return avatar;
                }

                public String getPosition() {
                    return position;
                }

                public String getMajor() {
                    return major;
                }

                public String getScore() {
                    return score;
                }

                public String getService_description() {
                    return service_description;
                }

                public String getWorktime() {
                    return worktime;
                }

                public String getClientnum() {
                    return clientnum;
                }

                public String getResponsetime() {
                    return responsetime;
                }

                public String getIntroduction() {
                    return introduction;
                }

                public List<EvaluateLabelBean> getEvaluate_label() {
                    return evaluate_label;
                }

                public List<EvaluateUserBean> getEvaluate_user() {
                    return evaluate_user;
                }

                /**
                 * A label row with a content string and an int num; num reads 0 when its key is
                 * absent.
                 */
                public static class EvaluateLabelBean {
                    public int num;
                    public String content;

                    public int getNum() {
                        return num;
                    }

                    public String getContent() {
                        return content;
                    }
                }

                /**
                 * A review row whose mobile, date and content are kept as raw Strings, with no
                 * format checked here.
                 */
                public static class EvaluateUserBean {
                    public String name;
                    public String mobile;
                    public String date;
                    public String content;

                    public String getName() {
                        return name;
                    }

                    public String getMobile() {
                        return mobile;
                    }

                    public String getDate() {
                        return date;
                    }

                    public String getContent() {
                        return content;
                    }
                }
            }
        }
    }
}
