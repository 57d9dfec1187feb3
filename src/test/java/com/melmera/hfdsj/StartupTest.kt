/*
 * Robolectric tests for the launch path: SplashActivity's consent dialog, SplashAdActivity, the
 * guide, and login by SMS code. Each step is checked by which activity the screen starts next.
 * consent waits until 100 ms before the dialog is due and checks that none is showing. It then
 * waits 200 ms more and returns the dialog, so the app's delay is pinned to within 100 ms either
 * side. SaveUtil.private reads false after agreeing and true after refusing. A second launch after
 * login shows no dialog and reaches home.
 */
package com.melmera.hfdsj

import android.app.Activity
import android.app.Dialog
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.melmera.hfdsj.advertisement.SplashAdActivity
import com.melmera.hfdsj.constant.ApiConfig
import com.melmera.hfdsj.ui.activity.agreement.ClauseActivity
import com.melmera.hfdsj.ui.activity.agreement.PrivateActivity
import com.melmera.hfdsj.ui.activity.guide.GuideActivity
import com.melmera.hfdsj.ui.activity.guide.SplashActivity
import com.melmera.hfdsj.ui.activity.home.HomeActivity
import com.melmera.hfdsj.ui.activity.login.LoginActivity
import com.melmera.hfdsj.utils.SaveUtil
import com.hyphenate.chat.ChatClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class StartupTest : AppTest() {
    /**
     * Counts only dialogs still showing, not every dialog ever shown.
     */
    private fun shown() = ShadowDialog.getShownDialogs().count { it.isShowing }

    private fun consent(splash: Activity, wait: Long): Dialog {
        // For wait = 2000, nothing may show at 1900 ms and a dialog must show by 2100 ms.
        settle(wait - 100)
        assertEquals(0, shown())
        settle(200)
        return ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }
    }

    private fun next(from: Activity, cls: Class<*>) =
        started(from)!!.also { assertEquals(cls.name, it.component!!.className) }

    @Test
    fun cleanStartAgreesLogsInWithPrintedCodeThenSecondStartGoesHome() {
        val splash = open(SplashActivity::class.java)
        consent(splash, 2000).findViewById<TextView>(R.id.tvConfirm).performClick()
        assertFalse(SaveUtil.`private`)
        val ad = open(SplashAdActivity::class.java, next(splash, SplashAdActivity::class.java))
        settle()
        val login = open(LoginActivity::class.java, next(ad, LoginActivity::class.java))
        login.view("etPhone").let { it as EditText }.setText("13800000000")
        login.view("tvValidation").performClick()
        settle()
        // The code is read back from the test server's record for that number.
        login.view("etValidation").let { it as EditText }.setText(server.lastCode("13800000000"))
        // The selectLayout tick is made before the login button is pressed.
        login.view("selectLayout").performClick()
        login.view("tvValidationLogin").performClick()
        settle()
        next(login, HomeActivity::class.java)
        assertEquals(server.token("13800000000"), SaveUtil.token)
        // The chat client must be logged in as the hx_username the server holds for this user.
        assertEquals(server.user("13800000000")!!.get("hx_username").asString, ChatClient.getInstance().currentUserName)

        val again = open(SplashActivity::class.java)
        // On the second start 2100 ms pass with no dialog.
        settle(2100)
        assertEquals(0, shown())
        val ad2 = open(SplashAdActivity::class.java, next(again, SplashAdActivity::class.java))
        settle()
        next(ad2, HomeActivity::class.java)
    }

    @Test
    fun failedOpenTimeRequestFallsBackToThreeSeconds() {
        // With BASE_URL changed, the open-time request fails, and the dialog is then expected at
        // 3000 ms instead of 2000.
        ApiConfig.BASE_URL = "http://127.0.0.1:1/"
        consent(open(SplashActivity::class.java), 3000)
    }

    @Test
    fun agreeingOnAdSplashIsKeptAndLeavingSplashBeforeItsDelayStartsNothing() {
        val ad = open(SplashAdActivity::class.java)
        // On SplashAdActivity the dialog is read at once, with no time let pass.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvConfirm).performClick()
        assertFalse(SaveUtil.`private`)
        next(ad, LoginActivity::class.java)

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        settle()
        // The splash is destroyed before its delay runs out, so nothing may be started even after
        // 2100 ms.
        splash.pause().stop().destroy()
        settle(2100)
        assertNull(started(splash.get()))
    }

    @Test
    fun consentTextLinksOpenClauseAndPrivacyPages() {
        val splash = open(SplashActivity::class.java)
        val text = consent(splash, 2000).findViewById<TextView>(R.id.tvExplain).text as Spanned
        val spans = text.getSpans(0, text.length, ClickableSpan::class.java)
        assertEquals(4, spans.size)
        for (span in spans) {
            span.onClick(splash.window.decorView)
            // The span over 《用户协议》 must open ClauseActivity; every other span must open
            // PrivateActivity.
            val page = if (text.substring(text.getSpanStart(span), text.getSpanEnd(span)) == "《用户协议》")
                ClauseActivity::class.java else PrivateActivity::class.java
            next(splash, page)
        }
    }

    @Test
    fun refuseClosesAppAndAgreeGoesToGuideWhenDemanded() {
        val splash = open(SplashActivity::class.java)
        // Refusing finishes the splash, starts nothing and leaves private set to true.
        consent(splash, 2000).findViewById<TextView>(R.id.tvCancel).performClick()
        assertTrue(splash.isFinishing)
        assertNull(started(splash))
        assertTrue(SaveUtil.`private`)

        // is_demand set to 1 on the server sends an agreeing user to the guide instead of the ad
        // splash.
        server.data().addProperty("is_demand", 1)
        val again = open(SplashActivity::class.java)
        consent(again, 2000).findViewById<TextView>(R.id.tvConfirm).performClick()
        next(again, GuideActivity::class.java)
        assertFalse(SaveUtil.`private`)
    }

    @Test
    fun guideNeedsTickAndOneLabelThenLoginUploadsTheLabels() {
        val guide = open(GuideActivity::class.java)
        // The button first demands the tick, then at least one label, each with its own toast.
        guide.view("guide_btn").performClick()
        assertEquals("请勾选", toast())
        guide.view("guide_selectLayout").performClick()
        guide.view("guide_btn").performClick()
        assertEquals("请至少选择一项", toast())
        // The trimmed texts of the two clicked labels, as a Gson JSON array, must be both what is
        // saved and the single feedback sent to the server.
        val picked = listOf("guide_btn2", "guide_btn5").map { guide.view(it).apply { performClick() } as Button }
        guide.view("guide_btn").performClick()
        open(LoginActivity::class.java, next(guide, LoginActivity::class.java))
        assertEquals(Gson().toJson(picked.map { it.text.trim().toString() }), SaveUtil.getPhoneContent())
        assertEquals(SaveUtil.getPhoneContent(), server.feedback().single().get("content").asString)
    }
}
