// Stand-in for the Kefu (Hyphenate helpdesk) chat manager: keeps conversations in memory.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

public class ChatManager {
    private final Map<String, Conversation> conversations = new HashMap<>();

    /** Adds the message to the conversation with its recipient; nothing leaves the device. */
    public void sendMessage(Message message) {
        getConversation(message.to()).add(message);
    }

    /** The conversation with the given service number, empty until a message is sent to it. */
    public synchronized Conversation getConversation(String id) {
        Conversation conversation = conversations.get(id);
        if (conversation == null) {
            conversation = new Conversation();
            conversations.put(id, conversation);
        }
        return conversation;
    }

    synchronized void clear() {
        conversations.clear();
    }
}
