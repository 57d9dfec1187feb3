package com.melmera.hfdsj

import com.melmera.hfdsj.test.TestAlipayActivity
import org.junit.Test
import org.robolectric.Robolectric

class VipTest : AppTest() {
    @Test
    fun explore() {
        val a = Robolectric.buildActivity(TestAlipayActivity::class.java).setup().get()
        val t = Thread {
            try { println("RESULT " + com.alipay.sdk.app.PayTask(a).payV2("app_id=x&sign=y", true)) } catch (e: Throwable) { println("THROWN"); e.printStackTrace(System.out) }
        }
        t.start(); t.join(5000)
        println("alive=" + t.isAlive)
        if (t.isAlive) println(t.stackTrace.take(20).joinToString("\n"))
    }
}
