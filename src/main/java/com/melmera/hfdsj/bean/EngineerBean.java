package com.melmera.hfdsj.bean;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Reply of engineerIndex: the engineers under data.switch.engineer.
 */
public class EngineerBean {
    public int status;
    public DataDean data;

    public int getStatus() {
        return status;
    }

    public DataDean getData() {
        return data;
    }

    public static class DataDean {
        @SerializedName("switch")
        public SwitchDean switchX;

        public SwitchDean getSwitchX() {
            return switchX;
        }

        public static class SwitchDean {
            public List<EngineerDean> engineer;

            public List<EngineerDean> getEngineer() {
                return engineer;
            }

            public static class EngineerDean {
                public String name;
                public String avatar;
                public String position;
                public String major;
                public String score;
                public String service_description;
                public String worktime;
                public String clientnum;
                public String responsetime;
                public String introduction;
                public List<EvaluateLabelDean> evaluate_label;
                public List<EvaluateUserDean> evaluate_user;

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

                public List<EvaluateLabelDean> getEvaluate_label() {
                    return evaluate_label;
                }

                public List<EvaluateUserDean> getEvaluate_user() {
                    return evaluate_user;
                }

                public static class EvaluateLabelDean {
                    public int num;
                    public String content;

                    public int getNum() {
                        return num;
                    }

                    public String getContent() {
                        return content;
                    }
                }

                public static class EvaluateUserDean {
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
