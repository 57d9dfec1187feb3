/*
 * Carries the login reply: status and token at the top level, a list of Channel entries and one
 * UserBean. Channel holds the same status and status_num pair as ChannelBean.Data, but keeps the
 * snake_case field name, so it needs no @SerializedName. Either list or object is null when its
 * key is missing.
 */
package com.melmera.hfdsj.bean;

import java.util.List;

/**
 * Reply of requestLoginValidation: status, token, channel entries and the user.
 */
public class LoginResponse {
    public int status;
    public String token;
    /**
     * Null when the key is absent and possibly empty, so check both before reading the first
     * entry.
     */
    public List<Channel> channel;
    public UserBean user;

    public int getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public List<Channel> getChannel() {
        return channel;
    }

    public UserBean getUser() {
        return user;
    }

    public static class Channel {
        public int status;
        public int status_num;

        public int getStatus() {
            return status;
        }

        public int getStatus_num() {
            return status_num;
        }
    }

    public static class UserBean {
        public String hx_username;
        public String hx_password;
        public String member_time;
        public int login_num;
        /**
         * is_tourist is an int, not a boolean, so callers compare it with a number. Like
         * login_num, it reads 0 when absent.
         */
        public int is_tourist;
        public String avatar;

        public String getHx_username() {
            return hx_username;
        }

        public String getHx_password() {
            return hx_password;
        }

        public String getMember_time() {
            return member_time;
        }

        public int getLogin_num() {
            return login_num;
        }

        public int getIs_tourist() {
            return is_tourist;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
