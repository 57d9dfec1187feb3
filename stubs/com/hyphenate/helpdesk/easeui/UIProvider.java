// Stand-in for the Kefu EaseUI provider: holds the app's nick and avatar provider for chat rows.
package com.hyphenate.helpdesk.easeui;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.Message;

public class UIProvider {
    public interface UserProfileProvider {
        void setNickAndAvatar(Context context, Message message, ImageView userAvatarView, TextView usernickView);
    }

    private static final UIProvider INSTANCE = new UIProvider();
    private UserProfileProvider userProfileProvider;

    public static UIProvider getInstance() {
        return INSTANCE;
    }

    public void setUserProfileProvider(UserProfileProvider provider) {
        userProfileProvider = provider;
    }

    public UserProfileProvider getUserProfileProvider() {
        return userProfileProvider;
    }
}
