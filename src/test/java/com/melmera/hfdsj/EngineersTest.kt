/*
 * Tests for the engineer list and profile, the booking form, the support chat, the service mail
 * page, the static pages, and dialogs shown on their own. engineer() goes from Home to the list to
 * the first engineer, and returns the list screen together with the intent that opens the profile.
 * login() only stores a token over HTTP, while loginInApp() goes through the login screen and also
 * logs in to the support chat. Whether a booking opens a chat depends on that chat login, which
 * AppTest clears before each test.
 */
package com.melmera.hfdsj

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hyphenate.chat.ChatClient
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
import com.melmera.hfdsj.ui.view.ActionBottomDialog
import com.melmera.hfdsj.ui.view.ActionConfirmEditTextDialog
import com.melmera.hfdsj.ui.view.MyRefreshHeader
import com.melmera.hfdsj.ui.view.NoticeDialog
import com.melmera.hfdsj.ui.view.ShareDialog
import com.melmera.hfdsj.utils.SaveUtil
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class EngineersTest : AppTest() {
    /**
     * measure(0, 0) passes unspecified specs, and the layout to 1080x3000 is what makes the row
     * holders exist.
     */
    private fun Activity.rows(id: String): RecyclerView = (view(id) as RecyclerView).apply { measure(0, 0); layout(0, 0, 1080, 3000) }
    private fun RecyclerView.row(at: Int): View = findViewHolderForAdapterPosition(at)!!.itemView
    /**
     * Reads a row's child by resource id, whereas Activity.text below looks a view up by its id
     * name.
     */
    private fun RecyclerView.text(at: Int, id: Int) = row(at).findViewById<TextView>(id).text.toString()
    private fun Activity.text(id: String) = (view(id) as TextView).text.toString()

    /** Home → engineer list → first engineer: the list screen and the intent its row started. */
    private fun engineer(): Pair<Activity, Intent> {
        val home = open(HomeActivity::class.java)
        home.view("home1_engineers_list").performClick()
        val list = open(EngineersListActivity::class.java, started(home)!!)
        list.rows("engineers_recyclerView").row(0).performClick()
        return list to started(list)!!
    }

    @Test
    fun listFromHomeOpensProfileLabelsAndReviews() {
        open(EngineersListActivity::class.java)
        // getLatestDialog() must not be null here, so the screen did show a loading dialog, which
        // has to be closed again with no token.
        assertFalse(ShadowDialog.getLatestDialog().isShowing) // no token, no request: no loading left up
        login()
        val (list, first) = engineer()
        assertEquals(3, list.rows("engineers_recyclerView").adapter!!.itemCount)
        // With only the token that login() stores, the profile screen starts LoginActivity and
        // finishes itself. After loginInApp() it shows the profile.
        val noUser = open(EngineersInfoActivity::class.java, first)
        assertTrue(started(noUser)!!.component!!.className.endsWith("LoginActivity") && noUser.isFinishing)

        loginInApp()
        val info = open(EngineersInfoActivity::class.java, engineer().second)
        // Each expected string is the first engineer's data as the server returns it, one for each
        // listed view id.
        assertEquals(listOf("李工", "数据恢复工程师", "擅长：手机照片恢复", "满意度：4.9", "6年", "1200万", "5min"),
            listOf("toolbar_title", "engineers_info_level", "engineers_info_content", "engineers_info_satisfaction",
                "engineers_info_working_experience", "engineers_info_service_user", "engineers_info_response_time").map { info.text(it) })
        assertEquals("耐心(32)", info.rows("engineers_info_notice").text(0, R.id.tvContent))
        // The reviewer's name is followed by the phone number with its middle digits masked.
        assertEquals("王先生 138****0001", info.rows("engineers_info_evaluation").text(0, R.id.tvName))
    }

    /** Sends the booking form on the first engineer's page; checks what the server got. */
    private fun book(): Activity {
        val info = open(EngineersInfoActivity::class.java, engineer().second)
        (info.view("engineers_info_phone") as EditText).setText("13900000000")
        (info.view("engineers_info_qq") as EditText).setText("12345")
        (info.view("engineers_info_content1") as EditText).setText("照片误删")
        info.view("engineers_info_btn").performClick()
        settle()
        // last() is taken, because the server keeps every booking made during the test.
        val booking = server.bookings().last()
        assertEquals(listOf("13900000000", "12345", "照片误删"), listOf("mobile", "qq", "content").map { booking.get(it).asString })
        // The loading dialog must be closed once the post has settled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        return info
    }

    @Test
    fun bookingPostsFormAndOpensChatOnlyWhenLoggedInToIt() {
        // The intent the login screen started is discarded, leaving only the chat login state to
        // matter.
        started(loginInApp())
        // With the chat logged out again, the booking still reaches the server but starts no
        // screen.
        ChatClient.getInstance().logout(false, null)
        assertNull(started(book()))

        loginInApp()
        val chat = open(MyChatActivity::class.java, started(book())!!)
        assertEquals("数据恢复工程师", chat.text("toolbar_title"))
        val messages = chat.rows("my_chat_list")
        // The chat opens with the booking message as its first entry, under the engineer's title.
        assertEquals("预约数据恢复工程师", messages.text(0, R.id.item_my_chat_content))
        assertNotNull(messages.row(0).findViewById<ImageView>(R.id.item_my_chat_avatar).drawable)
    }

    @Test
    fun bookingWithATokenTheServerRejectsOrNoTokenOpensNoChat() {
        started(loginInApp())
        val info = open(EngineersInfoActivity::class.java, engineer().second)
        // Both a token the server refuses and no token at all (setToken(null) clears the key) must
        // start nothing and leave no loading dialog up.
        for (token in listOf("expired", null)) {
            SaveUtil.setToken(token)
            info.view("engineers_info_btn").performClick()
            settle()
            assertNull(started(info))
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        }
        // Neither attempt may record a booking on the server.
        assertTrue(server.bookings().isEmpty())
    }

    @Test
    fun supportChatFromHomeShowsConversationAndSendsText() {
        loginInApp()
        val home = open(HomeActivity::class.java)
        home.view("home1_phone").performClick()
        // The first started intent is consumed here, so the chat opened below is the one started
        // by img_top.
        assertTrue(started(home)!!.component!!.className.endsWith("MyChatActivity"))
        home.view("img_top").performClick()
        val chat = open(MyChatActivity::class.java, started(home)!!)
        assertEquals("客服", chat.text("toolbar_title"))
        (chat.view("my_chat_input") as EditText).setText("你好")
        chat.view("my_chat_send").performClick()
        val messages = chat.rows("my_chat_list")
        assertEquals(1, messages.adapter!!.itemCount)
        assertEquals("你好", messages.text(0, R.id.item_my_chat_content))
        // The nickname is "hx" followed by the logged-in phone number.
        assertEquals("hx13800000000", messages.text(0, R.id.item_my_chat_nick))
        assertNotNull(messages.row(0).findViewById<ImageView>(R.id.item_my_chat_avatar).drawable)
    }

    @Test
    fun supportMailShowsAddressAndCopiesIt() {
        // The address is added to the server data for this test only, and removed again at 647.
        server.data().addProperty("service_email", "help@melmera.example")
        val service = open(CustomerServiceActivity::class.java)
        assertEquals("help@melmera.example", service.text("tvContent1"))
        service.view("ivCopy1").performClick()
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("help@melmera.example", clip.getItemAt(0).text.toString())
        assertEquals("复制成功", toast())
        server.data().remove("service_email")
        assertEquals("support@service.example", open(CustomerServiceActivity::class.java).text("tvContent1"))
    }

    @Test
    fun staticPagesShowTitleAndGoBack() {
        mapOf(HelpShowActivity::class.java to "使用帮助", GuidanceActivity::class.java to "新手指引",
            InvitationActivity::class.java to "邀请码引导", ClauseActivity::class.java to "用户协议",
            PrivateActivity::class.java to "隐私政策").forEach { (page, title) ->
            val activity = open(page)
            assertEquals(title, activity.text("toolbar_title"))
            activity.view("toolbar_left_image_back").performClick()
            // The page's class name is the assertion message, so a failure names the page that did
            // not close.
            assertTrue(page.simpleName, activity.isFinishing)
        }
    }

    @Test
    fun partsWithoutCallersShowWhenCreated() {
        val host = open(HelpShowActivity::class.java)
        listOf({ ShareDialog(host).builder("text", "a.pdf", "", true).show() },
            { ActionBottomDialog(host).builder(listOf("a", "b")).show() },
            { NoticeDialog(host).builder(listOf("a")).setTitleText("通知").show() },
            { ActionConfirmEditTextDialog(host).setTitle("名称").show() }).forEach { show ->
            show()
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
            // Each dialog is dismissed, so that the next getLatestDialog() sees only the dialog
            // just shown.
            ShadowDialog.getLatestDialog().dismiss()
        }
        assertNotNull(MyRefreshHeader(host).background)
    }
}
