/*
 * A single DataBean under data describes the account. Its int fields read 0 and its String fields
 * read null when a key is absent, so a missing value looks the same as a real zero.
 */
package com.melmera.hfdsj.bean;

/**
 * Reply of requestUser and requestUserDetail: the user's account and membership.
 */
public class UserDetailBean {
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public int id;
        public String name;
        public String avatar;
        public int member_type;
        /**
         * remain_num, member_type, login_num and is_tourist are ints, compared by number.
         * member_time stays a String and is not parsed here.
         */
        public int remain_num;
        public String member_time;
        public int login_num;
        public int is_tourist;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getMember_type() {
            return member_type;
        }

        public int getRemain_num() {
            return remain_num;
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
    }
}
