/*
 * Shows the conversation with one service number and lets the user send it text. initData reads
 * the number and the nick flag from the intent, and initView and start both depend on that number.
 * start loads the conversation's messages into the adapter and scrolls to the last one. The send
 * button calls start again, so the list is rebuilt after each message sent. A message that arrives
 * shows only on the next call to start.
 */
package com.melmera.hfdsj.chat

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.melmera.hfdsj.R
import com.melmera.hfdsj.base.BaseActivity
import com.melmera.hfdsj.utils.click
import kotlinx.android.synthetic.main.activity_my_chat.*

/**
 * Customer-service chat: the conversation with the service number from the intent. Nicks and
 * avatars of each row come from the profile provider the caller set on UIProvider.
 */
class MyChatActivity : BaseActivity() {
    // Null if the intent lacks the extra. It is still passed as is to getConversation and
    // createTxtSendMessage.
    private var serviceNumber: String? = null
    // Defaults to false, which hides the nick view on every row.
    private var showUserNick = false
    private val mAdapter = ChatAdapter()

    override fun layoutId(): Int {
        return R.layout.activity_my_chat
    }

    override fun initData() {
        serviceNumber = intent.getStringExtra(IntentBuilder.EXTRA_SERVICE_IM_NUMBER)
        showUserNick = intent.getBooleanExtra(IntentBuilder.EXTRA_SHOW_USER_NICK, false)
    }

    override fun initView() {
        setTop(intent.getStringExtra(IntentBuilder.EXTRA_TITLE_NAME) ?: "")
        my_chat_list.layoutManager = LinearLayoutManager(this)
        my_chat_list.adapter = mAdapter
        my_chat_send.click {
            // Trimming turns input made only of spaces into empty text, which the check below then
            // ignores.
            val text = my_chat_input.text.toString().trim()
            if (text.isNotEmpty()) {
                ChatClient.getInstance().chatManager().sendMessage(Message.createTxtSendMessage(text, serviceNumber))
                my_chat_input.setText("")
                // Reloads the list so that the message just sent appears.
                start()
            }
        }
    }

    override fun start() {
        // Replaces the adapter's contents with the conversation's allMessages on each call, rather
        // than appending.
        mAdapter.setList(ChatClient.getInstance().chatManager().getConversation(serviceNumber).allMessages)
        // Scrolls only when rows exist: with zero items, itemCount - 1 would be -1.
        if (mAdapter.itemCount > 0) my_chat_list.scrollToPosition(mAdapter.itemCount - 1)
    }

    // Sent rows are mirrored to the right; the provider then fills in the nick and avatar.
    inner class ChatAdapter : BaseQuickAdapter<Message, BaseViewHolder>(R.layout.item_my_chat) {
        override fun convert(holder: BaseViewHolder, item: Message) {
            val send = item.direct() == Message.Direct.SEND
            // RTL mirrors the row's horizontal order, so one item layout serves both sides: sent
            // rows end up on the right and received rows on the left.
            holder.itemView.layoutDirection = if (send) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
            holder.setText(R.id.item_my_chat_content, item.text)
            holder.getView<TextView>(R.id.item_my_chat_content)
                .setBackgroundColor(Color.parseColor(if (send) "#A8E27D" else "#FFFFFF"))
            val nick = holder.getView<TextView>(R.id.item_my_chat_nick)
            // from() sets the nick first, and the provider call below may overwrite it.
            nick.text = item.from()
            nick.visibility = if (showUserNick) View.VISIBLE else View.GONE
            // With no provider set, the ?. call does nothing, so the row keeps the from() text as
            // its nick.
            UIProvider.getInstance().userProfileProvider
                ?.setNickAndAvatar(context, item, holder.getView<ImageView>(R.id.item_my_chat_avatar), nick)
        }
    }
}
