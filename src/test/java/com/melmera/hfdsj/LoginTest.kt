/*
 * Tests LoginActivity's phone check, code request, 60-second countdown, login guards, and where
 * the app goes after login. tap settles after each click, so that server replies and toasts are in
 * place before the asserts.
 */
package com.melmera.hfdsj

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.melmera.hfdsj.ui.activity.VipActivity
import com.melmera.hfdsj.ui.activity.home.HomeActivity
import com.melmera.hfdsj.ui.activity.login.LoginActivity
import com.melmera.hfdsj.utils.SaveUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class LoginTest : AppTest() {
    private val phone = "13800000000"

    private fun Activity.type(id: String, text: String) = (view(id) as EditText).setText(text)

    private fun Activity.tap(id: String) = view(id).performClick().also { settle() }

    @Test
    fun wrongPhoneIsRefusedValidPhoneGetsCodeAndSixtySecondCountdown() {
        val login = open(LoginActivity::class.java)
        val button = login.view("tvValidation") as TextView
        login.type("etPhone", "12800000000")
        login.tap("tvValidation")
        assertEquals("请输入正确的手机号", toast())
        // The refused number must not reach the server, so no code exists for it.
        assertNull(server.lastCode("12800000000"))
        login.type("etPhone", phone)
        login.tap("tvValidation")
        assertNotNull(server.lastCode(phone))
        assertEquals("重新获取验证码", button.text)
        // 59 seconds in, the button is still locked. 1.1 more seconds pass the 60-second mark, and
        // it resets.
        settle(59_000)
        assertFalse(button.isClickable)
        settle(1_100)
        assertEquals("获取验证码", button.text)
        assertTrue(button.isClickable)
    }

    @Test
    fun loginNeedsSixCharsTickedAgreementAndTheRightCode() {
        val login = open(LoginActivity::class.java)
        login.type("etPhone", phone)
        login.tap("tvValidation")
        // Adds one to the real code modulo a million and pads to six digits, e.g. "999999" gives
        // "000000", so the code is always six characters and always wrong.
        val wrong = "%06d".format((server.lastCode(phone)!!.toInt() + 1) % 1_000_000)
        login.type("etValidation", wrong)
        login.tap("tvValidationLogin")
        assertEquals("请勾选协议", toast())
        login.tap("selectLayout")
        login.type("etValidation", wrong.take(5))
        login.tap("tvValidationLogin")
        // With the agreement ticked, a five-character code still gets the agreement toast.
        assertEquals("请勾选协议", toast())
        login.type("etValidation", wrong)
        login.tap("tvValidationLogin")
        assertEquals("验证码输入错误", toast())
        assertNull(started(login))
        // A wrong code must start no screen and store no token.
        assertNull(SaveUtil.token)
    }

    @Test
    fun loginWithNoChannelSetUpGoesHomeAndClosesLoading() {
        // With the channel key removed from the server data, login must still go home with no
        // dialog left showing.
        server.data().remove("channel")
        assertEquals(HomeActivity::class.java.name, started(loginInApp(phone))!!.component!!.className)
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    @Test
    fun channelStatusOneSendsNonMemberToVipWithinLoginLimitElseHome() {
        server.setChannelStatus(1, 1)
        val vip = started(loginInApp(phone))!!
        assertEquals(VipActivity::class.java.name, vip.component!!.className)
        assertEquals("login", vip.getStringExtra("login"))
        assertEquals(server.token(phone), SaveUtil.token)
        // The same phone logging in a second time under this channel setting goes to HomeActivity
        // instead of VipActivity.
        assertEquals(HomeActivity::class.java.name, started(loginInApp(phone))!!.component!!.className)
    }
}
