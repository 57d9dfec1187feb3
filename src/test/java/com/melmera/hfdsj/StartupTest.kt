package com.melmera.hfdsj

import com.melmera.hfdsj.ui.activity.guide.SplashActivity
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class StartupTest : AppTest() {
    @Test
    fun splashShowsConsentAfterOpenTime() {
        open(SplashActivity::class.java)
        settle(3000)
        assertNotNull(ShadowDialog.getLatestDialog())
    }
}
