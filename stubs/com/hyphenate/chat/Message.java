// Stand-in for the Kefu (Hyphenate helpdesk) chat message: text messages only.
package com.hyphenate.chat;

public class Message {
    public enum Direct { SEND, RECEIVE }

    /** The service account a received message came through. */
    public static class OfficialAccount {
        private String img;

        public String getImg() {
            return img;
        }
    }

    private final Direct direct;
    private final String from;
    private final String to;
    private final String text;

    private Message(Direct direct, String from, String to, String text) {
        this.direct = direct;
        this.from = from;
        this.to = to;
        this.text = text;
    }

    /** A text message from the logged-in user to the given service number. */
    public static Message createTxtSendMessage(String content, String to) {
        return new Message(Direct.SEND, ChatClient.getInstance().getCurrentUserName(), to, content);
    }

    public Direct direct() {
        return direct;
    }

    public String from() {
        return from;
    }

    public String to() {
        return to;
    }

    public String getText() {
        return text;
    }

    /** Only agents' messages come through a service account, and the stand-in has no agents. */
    public OfficialAccount getOfficialAccount() {
        return null;
    }
}
