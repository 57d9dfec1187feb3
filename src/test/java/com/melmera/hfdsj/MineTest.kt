/*
 * Robolectric tests for the mine tab of the home screen and the feedback page reached from it.
 * They run against the shared test server. Most tests log in and call openMine. openMine builds
 * HomeActivity, switches to the mine tab and keeps the Home4Fragment root view in mine. The tests
 * then read header texts or tap list rows and check which screen was started next. The helpers
 * text, next, nextScreen, resume and tap all read home or mine, so openMine must run before them.
 * Membership and channel changes are written on the server and picked up by resume.
 */
package com.melmera.hfdsj

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hyphenate.chat.ChatClient
import com.melmera.hfdsj.chat.MyChatActivity
import com.melmera.hfdsj.ui.activity.FeedbackActivity
import com.melmera.hfdsj.ui.activity.home.Home4Fragment
import com.melmera.hfdsj.ui.activity.home.HomeActivity
import com.melmera.hfdsj.utils.SaveUtil
import com.rain.crow.PhotoPickActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class MineTest : AppTest() {
    /**
     * Controller of the HomeActivity built by openMine. Each call replaces it, so a second
     * openMine in one test works on a fresh activity.
     */
    private lateinit var home: ActivityController<HomeActivity>
    /**
     * Root view of the Home4Fragment found after switching tabs; every header and row lookup
     * searches under it.
     */
    private lateinit var mine: View

    /** Opens home on the mine tab. */
    private fun openMine() {
        // setup drives the activity through create, start, resume and visible.
        home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        settle(100)
        home.get().view("tab_mine").performClick()
        settle(100)
        // Loops until started returns null, so intents started while the home screen came up are
        // not seen later by next and nextScreen.
        while (started(home.get()) != null) Unit
        // first throws NoSuchElementException if no Home4Fragment is attached, which fails the
        // test at once.
        mine = home.get().supportFragmentManager.fragments.first { it is Home4Fragment }.requireView()
    }

    private fun text(id: Int) = mine.findViewById<TextView>(id).text.toString()
    private fun next() = started(home.get())
    /**
     * Reduces the next started intent to a simple class name, e.g. ".ui.activity.VipActivity"
     * becomes "VipActivity". It is null when nothing was started.
     */
    private fun nextScreen() = next()?.component?.shortClassName?.substringAfterLast('.')

    private fun resume() {
        // A pause then resume is how the tests make the tab reread membership and channel data
        // from the server.
        home.pause().resume()
        settle(100)
    }

    private fun tap(label: String) {
        // The list is measured and laid out by hand in a 1080 x 3000 box so rows get view holders.
        // findViewHolderForAdapterPosition returns null for rows that were never laid out.
        val rows = mine.findViewById<RecyclerView>(R.id.rvMine).apply { measure(0, 0); layout(0, 0, 1080, 3000) }
        (0 until rows.adapter!!.itemCount).map { rows.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.findViewById<TextView>(R.id.tvContent).text == label }.performClick()
        settle()
    }

    private fun answer(button: Int) {
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(button).performClick()
        settle()
    }

    @Test
    fun headerFollowsMembershipOnEachReturn() {
        val token = login()
        openMine()
        assertEquals("昵称：用户0000", text(R.id.tvName))
        assertEquals("升级VIP，享受更多专属特权", text(R.id.tvTime))
        assertEquals("版本号:V1.0.0", text(R.id.edition))
        // The 5 passed here is the use count the header is then expected to show.
        server.setMembership(token, 7, null, 5)
        resume()
        assertEquals("还剩5次使用次数", text(R.id.tvTime))
        server.setMembership(token, 2, 1736942400L, 0)
        resume()
        // The expiry is given in seconds and rebuilt in milliseconds by appending 000. Only the
        // yyyy-MM-dd prefix is compared, formatted in the default time zone.
        assertTrue(text(R.id.tvTime).startsWith(SimpleDateFormat("yyyy-MM-dd").format(Date(1736942400_000L))))
    }

    @Test
    fun noChannelKeepsCachedRowsAndAProfileReplyAfterLeavingIsDropped() {
        login()
        // With the channel object removed from the server data, the appeal row is still expected
        // to be listed.
        server.data().remove("channel")
        openMine()
        tap("申诉退款")
        assertEquals("FeedbackActivity", nextScreen())
        // The screen is resumed and then destroyed before settle, so any reply still outstanding
        // comes back to a destroyed screen. The check is that nothing throws.
        home.pause().resume()
        home.pause().stop().destroy()
        settle()
    }

    @Test
    fun vipEntriesAndAgreementRowsOpenTheirPages() {
        login()
        openMine()
        mine.findViewById<View>(R.id.go_vip).performClick()
        // nextScreen takes one intent per call, so this check sees only the go_vip click and the
        // next sees only the icon click.
        assertEquals("VipActivity", nextScreen())
        mine.findViewById<View>(R.id.home4_vip_icon).performClick()
        assertEquals("VipActivity", nextScreen())
        tap("隐私协议")
        assertEquals("PrivateActivity", nextScreen())
        tap("用户协议")
        assertEquals("ClauseActivity", nextScreen())
    }

    @Test
    fun firstRowIsFeedbackOrAppealAsAuditSays() {
        login()
        openMine()
        // Checks the feedback page in one mode. The title must equal the row label, and serviceTV
        // visibility must match the mode. Sending text and a phone number must show that mode's
        // thanks toast and finish the page.
        fun submit(row: String, note: Int, thanks: String) {
            tap(row)
            // The page is built from the intent the row started, so it sees the extras the mine
            // tab set.
            val page = open(FeedbackActivity::class.java, next()!!)
            assertEquals(row, (page.view("toolbar_title") as TextView).text)
            assertEquals(note, page.view("serviceTV").visibility)
            (page.view("editText") as EditText).setText("导出失败")
            (page.view("phone_edit") as EditText).setText("13900000000")
            page.view("download").performClick()
            assertEquals(thanks, toast())
            assertTrue(page.isFinishing)
        }
        submit("意见反馈", View.GONE, "谢谢你的反馈")
        // Setting isAudit to false and resuming turns the first row from the feedback label into
        // the appeal label.
        server.data().getAsJsonObject("channel").addProperty("isAudit", false)
        resume()
        submit("申诉退款", View.VISIBLE, "申诉成功")
    }

    @Test
    fun contactSupportOpensChatOnlyWhenLoggedInToIt() {
        login()
        openMine()
        tap("联系客服")
        // With only the app login done, the support row starts nothing.
        assertNull(next())
        // After loginInApp, ChatClient is logged in, as the next test also checks. openMine
        // rebuilds the home screen and the same row opens MyChatActivity.
        loginInApp()
        openMine()
        tap("联系客服")
        val chat = open(MyChatActivity::class.java, next()!!)
        assertEquals("客服", (chat.view("toolbar_title") as TextView).text)
    }

    @Test
    fun deleteAndLogOutConfirmThenEndSessionAndOpenLogin() {
        // Both rows share one confirm flow. The last assertion checks that only 注销账户 removes the
        // user on the server.
        for (row in listOf("注销账户", "退出账户")) {
            loginInApp()
            val token = SaveUtil.getToken()!!
            openMine()
            tap(row)
            answer(BUTTON_NEGATIVE)
            // Cancelling must leave the token, the chat login and the started-intent queue as they
            // were.
            assertTrue(SaveUtil.getToken() == token && ChatClient.getInstance().isLoggedInBefore && next() == null)
            tap(row)
            answer(BUTTON_POSITIVE)
            assertEquals("LoginActivity", nextScreen())
            assertTrue(SaveUtil.getToken() == null && !ChatClient.getInstance().isLoggedInBefore)
            // server.user(token) is null only after deletion; after logout the account still
            // exists.
            assertEquals(row == "注销账户", server.user(token) == null)
        }
    }

    @Test
    fun feedbackAddCellAsksPermissionsThenShowsUpToFourPictures() {
        host.MediaIndex.register()
        val dcim = File(Environment.getExternalStorageDirectory(), "DCIM").apply { mkdirs() }
        (1..5).forEach { File(dcim, "p$it.jpg").writeBytes(byteArrayOf(1)) }
        val feedback = open(FeedbackActivity::class.java)
        val grid = feedback.view("pictureList") as RecyclerView
        // The add cell is always the adapter's last position.
        fun addCell() = grid.findViewHolderForAdapterPosition(grid.adapter!!.itemCount - 1)!!.itemView.performClick()

        addCell()
        assertEquals("请打开存储和相机权限", toast())
        assertTrue(Manifest.permission.CAMERA in shadowOf(feedback).lastRequestedPermission.requestedPermissions)
        // The sequence drains every intent the page started, and none may target the photo picker.
        assertTrue(generateSequence { started(feedback) }.none { it.component?.className == PhotoPickActivity::class.java.name })

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        addCell()
        val picker = open(PhotoPickActivity::class.java, started(feedback)!!)
        val views = all(picker.window.decorView)
        // Clicks grid items 0 to 4, trying to pick five pictures.
        views.filterIsInstance<GridView>().first().let { g -> repeat(5) { g.performItemClick(null, it, 0) } }
        // The confirm control is found by its text prefix 完成 instead of by id.
        views.filterIsInstance<TextView>().first { it.text.startsWith("完成") }.performClick()
        settle(100)
        assertEquals(4, feedback.picture.size)
        assertEquals(4, grid.adapter!!.itemCount) // four pictures, no add cell
    }

    /**
     * Depth-first list of v and all its descendants, v first. It is used to find picker views that
     * have no known id.
     */
    private fun all(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()
}
