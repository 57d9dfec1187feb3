// Stand-in for the Kefu (Hyphenate helpdesk) chat client: a local session, no server and no agents.
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hyphenate.helpdesk.callback.Callback;

public class ChatClient {
    private static final ChatClient INSTANCE = new ChatClient();
    private static final String KEY_USER = "user";

    private final ChatManager chatManager = new ChatManager();
    private SharedPreferences prefs;
    private String currentUser;

    public static ChatClient getInstance() {
        return INSTANCE;
    }

    /** Opens the session store for this app key and restores the user of an earlier login. */
    public synchronized void init(Context context, String appKey) {
        prefs = context.getApplicationContext().getSharedPreferences("kefu_" + appKey, Context.MODE_PRIVATE);
        currentUser = prefs.getString(KEY_USER, null);
    }

    public synchronized boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public synchronized String getCurrentUserName() {
        return currentUser;
    }

    public void login(String userName, String password, Callback callback) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            callback.onError(1, "empty user name or password");
            return;
        }
        synchronized (this) {
            currentUser = userName;
            if (prefs != null) prefs.edit().putString(KEY_USER, userName).apply();
        }
        callback.onSuccess();
    }

    /** Ends the session: the user and the conversations of the session are gone. */
    public void logout(boolean unbindToken, Callback callback) {
        synchronized (this) {
            currentUser = null;
            if (prefs != null) prefs.edit().remove(KEY_USER).apply();
        }
        chatManager.clear();
        if (callback != null) callback.onSuccess();
    }

    public ChatManager chatManager() {
        return chatManager;
    }
}
