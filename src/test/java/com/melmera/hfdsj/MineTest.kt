package com.melmera.hfdsj

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hyphenate.chat.ChatClient
import com.melmera.hfdsj.chat.MyChatActivity
import com.melmera.hfdsj.ui.activity.FeedbackActivity
import com.melmera.hfdsj.ui.activity.VipActivity
import com.melmera.hfdsj.ui.activity.agreement.ClauseActivity
import com.melmera.hfdsj.ui.activity.agreement.PrivateActivity
import com.melmera.hfdsj.ui.activity.home.Home4Fragment
import com.melmera.hfdsj.ui.activity.home.HomeActivity
import com.melmera.hfdsj.ui.activity.login.LoginActivity
import com.melmera.hfdsj.utils.SaveUtil
import com.rain.crow.PhotoPickActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MineTest : AppTest() {
    private lateinit var home: ActivityController<HomeActivity>

    /** Opens home and switches to the mine tab; returns the tab's view. */
    private fun mine(): View {
        home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        settle(100)
        home.get().view("tab_mine").performClick()
        settle(100)
        while (started(home.get()) != null) Unit
        return home.get().supportFragmentManager.fragments.first { it is Home4Fragment }.requireView()
    }

    private fun View.text(id: String): String =
        findViewById<TextView>(resources.getIdentifier(id, "id", context.packageName)).text.toString()

    private fun resume() {
        home.pause().resume()
        settle(100)
    }

    private fun rows(mine: View): RecyclerView = mine.findViewById(R.id.rvMine)

    private fun tapRow(mine: View, label: String) {
        val rv = rows(mine)
        rv.measure(0, 0)
        rv.layout(0, 0, 1080, 3000)
        val position = (0 until rv.adapter!!.itemCount).first {
            rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tvContent).text == label
        }
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        settle()
    }

    private fun confirm(button: Int) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.getButton(button).performClick()
        settle()
    }

    @Test
    fun headerFollowsMembershipOnEachReturn() {
        val token = login()
        val mine = mine()
        assertEquals("昵称：用户0000", mine.text("tvName"))
        assertEquals("升级VIP，享受更多专属特权", mine.text("tvTime"))
        assertEquals("版本号:V1.0.0", mine.text("edition"))

        server.setMembership(token, 7, null, 5)
        resume()
        assertEquals("还剩5次使用次数", mine.text("tvTime"))

        server.setMembership(token, 2, 1736942400L, 0)
        resume()
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(1736942400_000L))
        assertTrue(mine.text("tvTime"), mine.text("tvTime").startsWith(day))
    }

    @Test
    fun vipEntriesOpenVipCentre() {
        login()
        val mine = mine()
        mine.findViewById<View>(R.id.go_vip).performClick()
        assertEquals(VipActivity::class.java.name, started(home.get())!!.component!!.className)
        mine.findViewById<View>(R.id.home4_vip_icon).performClick()
        assertEquals(VipActivity::class.java.name, started(home.get())!!.component!!.className)
    }

    @Test
    fun firstRowIsFeedbackOrRefundAppealAsTheAuditFlagSays() {
        login()
        val mine = mine()
        tapRow(mine, "意见反馈")
        val feedback = open(FeedbackActivity::class.java, started(home.get())!!)
        assertEquals("意见反馈", feedback.view("toolbar_title").let { (it as TextView).text })
        assertEquals(View.GONE, feedback.view("serviceTV").visibility)
        feedback.view("download").performClick()
        assertEquals("谢谢你的反馈", toast())
        assertTrue(feedback.isFinishing)

        server.data().getAsJsonObject("channel").addProperty("isAudit", false)
        resume()
        tapRow(mine, "申诉退款")
        val appeal = open(FeedbackActivity::class.java, started(home.get())!!)
        assertEquals("申诉退款", (appeal.view("toolbar_title") as TextView).text)
        assertEquals("客服会在3-7个工作日,处理您的问题", (appeal.view("serviceTV") as TextView).text)
        appeal.view("download").performClick()
        assertEquals("申诉成功", toast())
        assertTrue(appeal.isFinishing)
    }

    @Test
    fun agreementRowsOpenTheirPages() {
        login()
        val mine = mine()
        tapRow(mine, "隐私协议")
        assertEquals(PrivateActivity::class.java.name, started(home.get())!!.component!!.className)
        tapRow(mine, "用户协议")
        assertEquals(ClauseActivity::class.java.name, started(home.get())!!.component!!.className)
    }

    @Test
    fun contactSupportOpensTheChatOnlyOnceLoggedInToIt() {
        login()
        tapRow(mine(), "联系客服")
        assertNull(started(home.get()))

        loginInApp()
        tapRow(mine(), "联系客服")
        val chat = open(MyChatActivity::class.java, started(home.get())!!)
        assertEquals("客服", (chat.view("toolbar_title") as TextView).text)
    }

    @Test
    fun deleteAccountConfirmsThenEndsTheAccountAndChat() {
        loginInApp()
        val token = SaveUtil.getToken()!!
        val mine = mine()
        tapRow(mine, "注销账户")
        confirm(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(token, SaveUtil.getToken())
        assertTrue(ChatClient.getInstance().isLoggedInBefore)
        assertNull(started(home.get()))

        tapRow(mine, "注销账户")
        confirm(DialogInterface.BUTTON_POSITIVE)
        assertEquals(LoginActivity::class.java.name, started(home.get())!!.component!!.className)
        assertNull(SaveUtil.getToken())
        assertFalse(ChatClient.getInstance().isLoggedInBefore)
        assertNull(server.user(token))
    }

    @Test
    fun logOutConfirmsThenClearsTokenAndOpensLogin() {
        loginInApp()
        val mine = mine()
        tapRow(mine, "退出账户")
        confirm(DialogInterface.BUTTON_NEGATIVE)
        assertNotNull(SaveUtil.getToken())
        assertNull(started(home.get()))

        tapRow(mine, "退出账户")
        confirm(DialogInterface.BUTTON_POSITIVE)
        val login = started(home.get())!!
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertNull(SaveUtil.getToken())
        assertFalse(ChatClient.getInstance().isLoggedInBefore)
        assertEquals("昵称：暂未登录", mine.text("tvName"))
    }

    @Test
    fun feedbackAddCellAsksPermissionsThenShowsUpToFourPickedPictures() {
        host.MediaIndex.register()
        ShadowEnvironment.addExternalDir("sdcard") // the volume that Environment.isExternalStorageManager() reads
        val pictures = File(Environment.getExternalStorageDirectory(), "DCIM").apply { mkdirs() }
        (1..5).forEach { File(pictures, "p$it.jpg").writeBytes(byteArrayOf(1, 2, 3)) }
        val feedback = open(FeedbackActivity::class.java)
        val grid = feedback.view("pictureList") as RecyclerView
        fun addCell() = grid.findViewHolderForAdapterPosition(grid.adapter!!.itemCount - 1)!!.itemView.performClick()

        addCell()
        assertEquals("请打开存储和相机权限", toast())
        assertTrue(shadowOf(feedback).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.CAMERA))
        assertTrue(generateSequence { started(feedback) }.none { it.component?.className == PhotoPickActivity::class.java.name })

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        addCell()
        val picker = open(PhotoPickActivity::class.java, started(feedback)!!)
        val images = (picker.window.decorView as ViewGroup).let { root -> findAll(root).filterIsInstance<GridView>().first() }
        (0 until 5).forEach { images.performItemClick(null, it, it.toLong()) }
        findAll(picker.window.decorView as ViewGroup).filterIsInstance<TextView>()
            .first { it.text.startsWith("完成") }.performClick()
        settle(100)
        assertEquals(4, grid.adapter!!.itemCount)
        assertEquals(4, feedback.picture.size)
    }

    private fun findAll(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { findAll(root.getChildAt(it)) } else emptyList()
}
