// Stand-in for the Kefu (Hyphenate helpdesk) message helper.
package com.hyphenate.helpdesk.model;

import com.hyphenate.chat.Message;

public class MessageHelper {
    /** Agent details come only with an agent's reply; the stand-in has no agents, so there are none. */
    public static AgentInfo getAgentInfo(Message message) {
        return null;
    }
}
