/*
 * Robolectric tests of VipActivity against the test server. openVip logs in, keeps the token,
 * opens the screen and lets 300 ms pass. The tests then tap views by id name and read texts, the
 * payment PopupWindow and the orders the server recorded. tap always lets 500 ms pass after a
 * click, so server replies arrive before the next check. The last test reads the main looper's
 * queue by reflection to find the answer a payment call posts.
 */
package com.melmera.hfdsj

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Message
import android.os.MessageQueue
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melmera.hfdsj.test.TestAlipayActivity
import com.melmera.hfdsj.ui.activity.VipActivity
import com.melmera.hfdsj.ui.activity.agreement.VipAgreementActivity
import com.melmera.hfdsj.ui.activity.agreement.VipExchangeCodeActivity
import com.melmera.hfdsj.ui.activity.home.HomeActivity
import com.melmera.hfdsj.ui.activity.login.LoginActivity
import com.melmera.hfdsj.utils.SaveUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The VIP centre: plans, plan choice, payment steps that never pay, exchange code, skip, back and the payment check. */
class VipTest : AppTest() {
    /**
     * Set by openVip and by the payment-check test. assertUnpaidOrder and the server lookups read
     * it, so one of those must run first.
     */
    private lateinit var token: String

    private fun vipIntent(fromLogin: Boolean) = Intent(app, VipActivity::class.java).apply {
        // The login extra marks arrival from login. With it the screen shows the walk option, and
        // back logs out.
        if (fromLogin) putExtra("login", "login")
    }

    private fun openVip(fromLogin: Boolean = false): VipActivity {
        token = login()
        return open(VipActivity::class.java, vipIntent(fromLogin)).also { settle(300) }
    }

    /**
     * getIdentifier returns 0 for an unknown name, so findViewById gives null and the non-null
     * View return type fails at once.
     */
    private fun View.find(name: String): View = findViewById(resources.getIdentifier(name, "id", context.packageName))
    private fun View.text(name: String) = (find(name) as TextView).text.toString()
    private fun Activity.text(name: String) = window.decorView.text(name)
    private fun tap(v: View) = v.performClick().also { settle(500) }
    /**
     * The payment sheet is read as the latest PopupWindow's content.
     */
    private fun sheet(): View = shadowOf(app).latestPopupWindow.contentView
    /**
     * getChildAt takes a child index, so row must be one of the rows laid out on screen.
     */
    private fun buyRow(a: VipActivity, row: Int) = tap((a.view("rvPrice") as RecyclerView).getChildAt(row).find("purchase"))
    private fun opened(a: Activity) = started(a)?.component?.className

    /** The latest toast's text, the app's own toasts drawing it in a view of their own. */
    private fun said() = ShadowToast.getLatestToast()?.view?.let { (it as? TextView)?.text?.toString() } ?: toast()

    private fun assertUnpaidOrder(levelId: Int, merchant: String, payType: Int) {
        // single fails unless the server recorded exactly one order.
        val order = server.orders().single()
        assertEquals(levelId, order.get("level_id").asInt)
        assertEquals(merchant, order.get("merchant_type").asString)
        assertEquals(payType, order.get("pay_type").asInt)
        assertFalse(order.get("paid").asBoolean)
        // An unpaid order must leave the user with no member_time and member_type still 1.
        assertFalse(server.user(token)!!.has("member_time"))
        assertEquals(1, server.user(token)!!.get("member_type").asInt)
    }

    @Test
    fun centreShowsThePlansAndTheVariantTheServerChooses() {
        val a = openVip()
        assertEquals(listOf("30.00", "68.00", "98.00"), (1..3).map { a.text("newPrice$it") })
        assertEquals(listOf("￥30", "￥68", "￥98"), (1..3).map { a.text("tvPrice$it") })
        assertEquals("365天", a.text("newOriginal3"))
        assertEquals(3, (a.view("rvPrice") as RecyclerView).adapter!!.itemCount)
        assertEquals(View.VISIBLE, a.view("primary").visibility)
        assertEquals(View.GONE, a.view("news").visibility)
        assertEquals("开通会员，恢复全部文件", a.text("head_text"))

        // With is_head 0 the screen switches from the primary layout to the news layout.
        server.data().getAsJsonObject("vip_set").addProperty("is_head", 0)
        val b = openVip()
        assertEquals(View.VISIBLE, b.view("news").visibility)
        assertEquals(View.GONE, b.view("primary").visibility)
    }

    @Test
    fun tilesChooseThePlanItsPriceAndDays() {
        val a = openVip()
        tap(a.view("newLinPrice3"))
        assertTrue(a.view("newLinPrice3").isSelected)
        assertFalse(a.view("newLinPrice1").isSelected)
        assertEquals("￥98.00", a.text("newPrice"))
        // The lin_price tiles belong to the primary layout. Picking the second one and buying
        // shows 90天会员 on the sheet.
        tap(a.view("lin_price2"))
        assertTrue(a.view("lin_price2").isSelected)
        assertFalse(a.view("lin_price1").isSelected)
        assertEquals("￥68.00", a.text("price"))
        tap(a.view("btn_purchase"))
        assertEquals("90天会员", sheet().text("op_time"))
    }

    @Test
    fun buyingWithAlipayLeavesAnUnpaidOrderForThePriceRowsPlan() {
        val a = openVip()
        buyRow(a, 2)
        val s = sheet()
        assertEquals("365天会员", s.text("op_time"))
        // 96 is the third plan's 98 minus the 2.00 reduction shown below it.
        assertEquals("96", s.text("op_price"))
        assertEquals("立减2.00元", s.text("op_pay_reduction"))
        assertEquals(View.VISIBLE, s.find("op_weChat_payment_item").visibility)
        assertTrue(s.find("op_aliPay").isSelected)
        tap(s.find("op_button"))
        assertUnpaidOrder(3, "alipay", 2)
        assertFalse(a.isFinishing)
    }

    @Test
    fun choosingWeChatTicksItAndConfirmPaysThroughWeChat() {
        val a = openVip()
        tap(a.view("btnNewPurchase"))
        val s = sheet()
        // Tapping the WeChat row twice must leave it ticked, so the tap selects rather than
        // toggles.
        repeat(2) { tap(s.find("op_weChat_payment_item")) }
        assertTrue(s.find("op_weChat_payment").isSelected)
        assertFalse(s.find("op_aliPay").isSelected)
        assertEquals("30", s.text("op_price"))
        tap(s.find("op_button"))
        // The first plan paid through WeChat is recorded as level 1, merchant primeval, pay type
        // 1.
        assertUnpaidOrder(1, "primeval", 1)
    }

    @Test
    fun otherMerchantsOpenTheServersPayPageUnpaid() {
        // With pay_ali set to sandH5, confirming opens a browser on the server's pay page.
        server.data().getAsJsonObject("pay_channel").addProperty("pay_ali", "sandH5")
        val a = openVip()
        tap(a.view("btn_purchase"))
        tap(sheet().find("op_button"))
        assertEquals("正在为你调起支付", said())
        val browser = started(a)!!
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // The page URL must carry the order_no of the order the server just created.
        assertEquals(server.orders().single().get("order_no").asString, browser.data!!.getQueryParameter("order_no"))
        assertUnpaidOrder(1, "sandH5", 2)
    }

    @Test
    fun sheetOffersOnlyTheRowsTheChannelAllows() {
        val channel = server.data().getAsJsonObject("pay_channel")
        // With Alipay switched off, its row is hidden and WeChat is preselected.
        channel.addProperty("is_pay_ali", 0)
        tap(openVip().view("btn_purchase"))
        assertEquals(View.GONE, sheet().find("op_aliPay_item").visibility)
        assertTrue(sheet().find("op_weChat_payment").isSelected)

        // With both switched off, the button reads 暂停支付业务, and pressing it only toasts and creates
        // no order.
        channel.addProperty("is_pay_wx", 0)
        tap(openVip().view("btn_purchase"))
        assertEquals("暂停支付业务", sheet().text("op_button"))
        tap(sheet().find("op_button"))
        assertEquals("已暂停支付业务", said())
        assertTrue(server.orders().isEmpty())
    }

    @Test
    fun buyingWithoutPayDataOpensNoSheet() {
        // With no pay_channel data, buying opens no popup and leaves the screen open.
        server.data().remove("pay_channel")
        val a = openVip()
        tap(a.view("btn_purchase"))
        assertNull(shadowOf(app).latestPopupWindow)
        assertFalse(a.isFinishing)
    }

    @Test
    fun channelRouteReachesTheSandCashierUnpaid() {
        // pay_version 1 routes buying through the channel's pay_status. sand leads to an unpaid
        // order for plan 2 with pay type 0.
        server.data().addProperty("pay_version", 1)
        server.data().getAsJsonObject("channel").addProperty("pay_status", "sand")
        val a = openVip()
        tap(a.view("lin_price2"))
        tap(a.view("btn_purchase"))
        assertUnpaidOrder(2, "sand", 0)
    }

    @Test
    fun channelSwitchedOffOrMissingSuspendsRecharge() {
        server.data().addProperty("pay_version", 1)
        server.data().getAsJsonObject("channel").addProperty("pay_status", "false")
        tap(openVip().view("btn_purchase"))
        assertEquals("暂停会员充值业务！", said())
        // Resetting ShadowToast makes the second check see only a toast raised after it.
        ShadowToast.reset()
        server.data().remove("channel")
        tap(openVip().view("btn_purchase"))
        assertEquals("暂停会员充值业务！", said())
        assertTrue(server.orders().isEmpty())
    }

    @Test
    fun exchangeCodeIsCheckedByTheServer() {
        val a = openVip()
        val code = a.view("exchange_code") as EditText
        tap(a.view("btExchange"))
        assertEquals("请输入兑换码", said())
        code.setText("NOT-A-CODE")
        tap(a.view("btExchange"))
        assertEquals("兑换码无效", said())
        // The code is accepted only after the server has registered it.
        server.registerExchangeCode("GIFT-0001")
        code.setText("GIFT-0001")
        tap(a.view("btExchange"))
        assertEquals("兑换成功", said())
    }

    @Test
    fun walkFromLoginMarksTheUserATouristAndOpensHome() {
        val a = openVip(fromLogin = true)
        assertEquals(View.VISIBLE, a.view("linWalk").visibility)
        tap(a.view("tv_walk"))
        // Walking on marks the user a tourist on the server before home opens.
        assertEquals(1, server.user(token)!!.get("is_tourist").asInt)
        assertEquals(HomeActivity::class.java.name, opened(a))
    }

    @Test
    fun agreementLinksOpenTheirScreens() {
        val a = openVip()
        tap(a.view("vip_agreement"))
        assertEquals(VipAgreementActivity::class.java.name, opened(a))
        tap(a.view("exchange_code_text"))
        assertEquals(VipExchangeCodeActivity::class.java.name, opened(a))
    }

    @Test
    fun backLogsOutFromTheLoginRouteAndOtherwiseCloses() {
        val a = openVip(fromLogin = true)
        // From the login route, back clears the saved token and opens login.
        a.onBackPressed()
        assertNull(SaveUtil.getToken())
        assertEquals(LoginActivity::class.java.name, opened(a))

        val b = openVip()
        // Without the login extra, the toolbar back button only finishes the screen and keeps the
        // token.
        tap(b.view("toolbar_left_image_back"))
        assertTrue(b.isFinishing)
        assertNull(opened(b))
        assertEquals(token, SaveUtil.getToken())
    }

    @Test
    fun paymentCheckOnReturnOpensHomeOnlyOnceTheServerSaysMember() {
        token = login()
        val screen = Robolectric.buildActivity(VipActivity::class.java, vipIntent(true)).setup()
        settle(300)
        // A pause and resume triggers the payment check, which must start nothing while the server
        // reports no membership.
        screen.pause().resume()
        settle(300)
        assertNull(opened(screen.get()))
        // The expiry is one day ahead in seconds: now / 1000 + 86,400.
        server.setMembership(token, 2, System.currentTimeMillis() / 1000 + 86_400, 0)
        // A new intent triggers the check again, which now opens home and finishes the screen.
        screen.newIntent(vipIntent(true))
        settle(300)
        assertEquals(HomeActivity::class.java.name, opened(screen.get()))
        assertTrue(screen.get().isFinishing)
    }

    @Test
    fun testAlipayScreenHandsItsOrderToPayTaskWhichPaysNothing() {
        // Only create is run, which is enough for the screen to hand its order to PayTask.
        Robolectric.buildActivity(TestAlipayActivity::class.java, Intent(app, TestAlipayActivity::class.java)).create()
        // PayTask's answer, on its way from the pay thread to the screen's handler, waits in the main queue.
        val queue = Looper.getMainLooper().queue
        // The reflected fields are the queue's head message and each message's link to the next.
        val head = MessageQueue::class.java.getDeclaredField("mMessages").apply { isAccessible = true }
        val next = Message::class.java.getDeclaredField("next").apply { isAccessible = true }
        var answer: Map<*, *>? = null
        // The queue is polled every 20 ms for up to five seconds.
        val until = System.currentTimeMillis() + 5_000
        while (answer == null && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            // Reading under the queue's own lock matches how MessageQueue guards its list while
            // messages are enqueued.
            answer = synchronized(queue) {
                // The first message whose obj is a Map is taken as PayTask's answer.
                generateSequence(head.get(queue) as Message?) { next.get(it) as Message? }.firstNotNullOfOrNull { it.obj as? Map<*, *> }
            }
        }
        assertTrue(answer!!.containsKey("resultStatus"))
        assertNotEquals("9000", answer["resultStatus"])
    }
}
