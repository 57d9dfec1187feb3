/*
 * Checks that HomeActivity reads membership from the server into SaveUtil both on create and on
 * each restart, and that the bottom tabs and the pager follow each other both ways.
 */
package com.melmera.hfdsj

import android.widget.RadioGroup
import androidx.viewpager.widget.ViewPager
import com.melmera.hfdsj.ui.activity.home.HomeActivity
import com.melmera.hfdsj.utils.SaveUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class HomeTest : AppTest() {
    @Test
    fun tabsFollowPagerBothWaysAndMembershipIsAskedOnOpenAndEachReturn() {
        val token = login()
        // Type 2, expiring one day ahead in seconds, with 5 uses left: SaveUtil must report a
        // member with remainNum 5.
        server.setMembership(token, 2, System.currentTimeMillis() / 1000 + 86_400, 5)
        val screen = Robolectric.buildActivity(HomeActivity::class.java).setup()
        settle()
        assertTrue(SaveUtil.member)
        assertEquals(5, SaveUtil.remainNum)

        val home = screen.get()
        val pager = home.view("vp2_fragment") as ViewPager
        home.view("tab_mine").performClick()
        assertEquals(1, pager.currentItem)
        pager.currentItem = 0
        assertEquals(R.id.tab_home, (home.view("tabs_rg") as RadioGroup).checkedRadioButtonId)

        // Type 1 is the one stored value that SaveUtil.member treats as no member, so the reading
        // after restart must be false.
        server.setMembership(token, 1, null, 0)
        screen.pause().stop().restart().start().resume()
        settle()
        assertFalse(SaveUtil.member)
    }
}
