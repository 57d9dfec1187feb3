package com.melmera.hfdsj

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.melmera.hfdsj.chat.MyChatActivity
import com.melmera.hfdsj.ui.activity.CustomerServiceActivity
import com.melmera.hfdsj.ui.activity.HelpShowActivity
import com.melmera.hfdsj.ui.activity.agreement.ClauseActivity
import com.melmera.hfdsj.ui.activity.agreement.PrivateActivity
import com.melmera.hfdsj.ui.activity.banner.GuidanceActivity
import com.melmera.hfdsj.ui.activity.banner.InvitationActivity
import com.melmera.hfdsj.ui.activity.engineers.EngineersInfoActivity
import com.melmera.hfdsj.ui.activity.engineers.EngineersListActivity
import com.melmera.hfdsj.ui.activity.home.HomeActivity
import com.melmera.hfdsj.ui.activity.login.LoginActivity
import com.melmera.hfdsj.ui.view.ActionBottomDialog
import com.melmera.hfdsj.ui.view.ActionConfirmEditTextDialog
import com.melmera.hfdsj.ui.view.MyRefreshHeader
import com.melmera.hfdsj.ui.view.NoticeDialog
import com.melmera.hfdsj.ui.view.ShareDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class EngineersTest : AppTest() {
    /** The chat stand-in keeps its conversations in memory for the whole run; each test starts without any. */
    @Before
    fun noChat() = ChatClient.getInstance().logout(false, null)

    private fun Activity.rows(id: String): RecyclerView = (view(id) as RecyclerView).apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 3000)
    }

    private fun RecyclerView.text(row: Int, id: Int) =
        findViewHolderForAdapterPosition(row)!!.itemView.findViewById<TextView>(id).text.toString()

    private fun Activity.text(id: String) = (view(id) as TextView).text.toString()

    /** Home → engineer list → first engineer: the intent the list starts. */
    private fun firstEngineer(): Intent {
        val home = open(HomeActivity::class.java)
        home.view("home1_engineers_list").performClick()
        val list = open(EngineersListActivity::class.java, started(home)!!)
        list.rows("engineers_recyclerView").findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return started(list)!!
    }

    @Test
    fun listFromHomeShowsTheServersEngineers() {
        login()
        val home = open(HomeActivity::class.java)
        home.view("home1_engineers_list").performClick()
        val list = open(EngineersListActivity::class.java, started(home)!!)
        val rows = list.rows("engineers_recyclerView")
        assertEquals(3, rows.adapter!!.itemCount)
        assertEquals("李工", rows.text(0, R.id.engineers_item_name))
        assertEquals("视频恢复工程师", rows.text(2, R.id.engineers_item_position))
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val info = started(list)!!
        assertEquals(EngineersInfoActivity::class.java.name, info.component!!.className)
        assertTrue(info.getStringExtra("info")!!.contains("张工"))
    }

    @Test
    fun infoShowsProfileLabelsAndReviewsOnlyForAStoredUser() {
        login()
        val noUser = open(EngineersInfoActivity::class.java, firstEngineer())
        assertEquals(LoginActivity::class.java.name, started(noUser)!!.component!!.className)
        assertTrue(noUser.isFinishing)

        loginInApp()
        val info = open(EngineersInfoActivity::class.java, firstEngineer())
        assertEquals("李工", info.text("toolbar_title"))
        assertEquals("数据恢复工程师", info.text("engineers_info_level"))
        assertEquals("擅长：手机照片恢复", info.text("engineers_info_content"))
        assertEquals("满意度：4.9", info.text("engineers_info_satisfaction"))
        assertEquals("6年", info.text("engineers_info_working_experience"))
        assertEquals("1200万", info.text("engineers_info_service_user"))
        assertEquals("5min", info.text("engineers_info_response_time"))
        val labels = info.rows("engineers_info_notice")
        assertEquals(2, labels.adapter!!.itemCount)
        assertEquals("耐心(32)", labels.text(0, R.id.tvContent))
        val reviews = info.rows("engineers_info_evaluation")
        assertEquals("王先生 138****0001", reviews.text(0, R.id.tvName))
        assertEquals("照片都找回来了。", reviews.text(0, R.id.tvContent))
    }

    private fun book(info: Activity) {
        (info.view("engineers_info_phone") as EditText).setText("13900000000")
        (info.view("engineers_info_qq") as EditText).setText("12345")
        (info.view("engineers_info_content1") as EditText).setText("照片误删")
        info.view("engineers_info_btn").performClick()
        settle()
        val booking = server.bookings().last()
        assertEquals("13900000000", booking.get("mobile").asString)
        assertEquals("12345", booking.get("qq").asString)
        assertEquals("照片误删", booking.get("content").asString)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun bookingPostsTheFormAndOpensTheSupportChatWithTheBookingMessage() {
        loginInApp()
        val info = open(EngineersInfoActivity::class.java, firstEngineer())
        book(info)
        val intent = started(info)!!
        assertEquals("数据恢复工程师", intent.getStringExtra(IntentBuilder.EXTRA_TITLE_NAME))
        val chat = open(MyChatActivity::class.java, intent)
        assertEquals("数据恢复工程师", chat.text("toolbar_title"))
        val messages = chat.rows("my_chat_list")
        assertEquals("预约数据恢复工程师", messages.text(0, R.id.item_my_chat_content))
        val avatar = messages.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.item_my_chat_avatar)
        assertNotNull(avatar.drawable)
    }

    @Test
    fun bookingWithoutAChatLoginOnlyPostsTheForm() {
        loginInApp()
        ChatClient.getInstance().logout(false, null)
        val info = open(EngineersInfoActivity::class.java, firstEngineer())
        book(info)
        assertNull(started(info))
    }

    @Test
    fun supportChatFromHomeShowsTheConversationAndSendsTypedText() {
        loginInApp()
        val home = open(HomeActivity::class.java)
        home.view("home1_phone").performClick()
        assertEquals(MyChatActivity::class.java.name, started(home)!!.component!!.className)
        home.view("img_top").performClick()
        val chat = open(MyChatActivity::class.java, started(home)!!)
        assertEquals("客服", chat.text("toolbar_title"))
        (chat.view("my_chat_input") as EditText).setText("你好")
        chat.view("my_chat_send").performClick()
        val messages = chat.rows("my_chat_list")
        assertEquals(1, messages.adapter!!.itemCount)
        assertEquals("你好", messages.text(0, R.id.item_my_chat_content))
        assertEquals("hx13800000000", messages.text(0, R.id.item_my_chat_nick))
        assertNotNull(messages.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.item_my_chat_avatar).drawable)
        assertEquals("", chat.text("my_chat_input"))
    }

    @Test
    fun supportMailShowsTheServersAddressAndCopiesIt() {
        server.data().addProperty("service_email", "help@melmera.example")
        val service = open(CustomerServiceActivity::class.java)
        assertEquals("help@melmera.example", service.text("tvContent1"))
        service.view("ivCopy1").performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("help@melmera.example", clip.getItemAt(0).text.toString())
        assertEquals("复制成功", toast())
    }

    @Test
    fun staticPagesShowTheirTitleAndGoBack() {
        mapOf(HelpShowActivity::class.java to "使用帮助", GuidanceActivity::class.java to "新手指引",
            InvitationActivity::class.java to "邀请码引导", ClauseActivity::class.java to "用户协议",
            PrivateActivity::class.java to "隐私政策").forEach { (page, title) ->
            val activity = open(page)
            assertEquals(title, activity.text("toolbar_title"))
            activity.view("toolbar_left_image_back").performClick()
            assertTrue(page.simpleName, activity.isFinishing)
        }
    }

    @Test
    fun partsWithoutCallersShowWhenCreated() {
        val host = open(HelpShowActivity::class.java)
        fun shown() = ShadowDialog.getLatestDialog().isShowing.also { ShadowDialog.getLatestDialog().dismiss() }
        ShareDialog(host).builder("text", "a.pdf", "", true).show()
        assertTrue(shown())
        ActionBottomDialog(host).builder(listOf("a", "b")).show()
        assertTrue(shown())
        NoticeDialog(host).builder(listOf("a")).setTitleText("通知").show()
        assertTrue(shown())
        ActionConfirmEditTextDialog(host).setTitle("名称").show()
        assertTrue(shown())
        assertNotNull(MyRefreshHeader(host).background)
    }
}
