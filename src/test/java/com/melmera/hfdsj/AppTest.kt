package com.melmera.hfdsj

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.core.content.FileProvider
import com.hyphenate.chat.ChatClient
import com.melmera.hfdsj.constant.ApiConfig
import com.melmera.hfdsj.ui.activity.login.LoginActivity
import com.melmera.hfdsj.utils.OkHttpUtils
import com.melmera.hfdsj.utils.SaveUtil
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import server.BackendServer
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** Base of the app's tests: the backend stand-in on loopback, and the waits that let its replies arrive. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: BackendServer
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        ChatClient.getInstance().logout(false, null) // the chat stand-in is a singleton that outlives a test
        // Each test has its own storage folder: list it as a volume, as Environment.isExternalStorageManager() needs,
        // and make FileProvider forget the roots it cached from an earlier test.
        ShadowEnvironment.addExternalDir("sdcard")
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // A fresh server for every test, so no users or codes carry over.
        server = BackendServer()
        // Port 0 lets the system pick a free port. BASE_URL is set before any screen opens, so all
        // app requests reach this server.
        ApiConfig.BASE_URL = "http://127.0.0.1:${server.start(0)}/"
    }

    @After
    fun stopServer() = server.stop()

    /** The app's HTTP calls, counted from enqueue until the reply is posted to the main thread. */
    private val http get() = (OkHttpUtils::class.java.getDeclaredField("client").apply { isAccessible = true }
        .get(OkHttpUtils.getInstance()) as okhttp3.OkHttpClient).dispatcher()

    /** Lets [ms] of the app's clock pass, giving pending network replies real time to arrive first. */
    fun settle(ms: Long = 0) {
        // Each step waits up to 5 s for the app's HTTP calls to finish, then advances the main
        // looper by at most 100 ms. A ms of 250 runs steps of 100, 100 and 50. A ms of 0 still
        // runs once and only drains posted tasks.
        var left = ms
        do {
            val until = System.currentTimeMillis() + 5_000
            // This also waits while any thread is named for an OkHttp call in progress.
            do Thread.sleep(10) while ((http.runningCallsCount() + http.queuedCallsCount() > 0 ||
                Thread.getAllStackTraces().keys.any { it.name.startsWith("OkHttp http") }) && System.currentTimeMillis() < until)
            val step = minOf(100L, left)
            // This runs the main-thread posts from OkHttpUtils.deliver, so callbacks have run
            // before the test goes on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            left -= step
        } while (left > 0)
    }

    /**
     * setup runs create, start and resume. settle then lets the requests the screen makes at start
     * answer.
     */
    fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { settle() }

    /** Logs in with the SMS code as LoginActivity does, and stores the token. */
    fun login(mobile: String = "13800000000"): String {
        // This goes straight to the server, not through the app's screens. lastCode is the code
        // the server issued for this number.
        val msgId = call("requestValidation?mobile=$mobile&app_id=213", null).getString("msg_id")
        val body = JSONObject().put("mobile", mobile).put("code", server.lastCode(mobile)).put("msg_id", msgId)
        val token = call("requestLoginValidation", body.toString()).getString("token")
        // Stored where the app reads its login token, so later screens act as logged in.
        SaveUtil.setToken(token)
        return token
    }

    /** Logs in on the login screen as a user does; on the chat route (channel -1) this also logs in to the support chat. */
    fun loginInApp(mobile: String = "13800000000"): Activity {
        val login = open(LoginActivity::class.java)
        (login.view("etPhone") as EditText).setText(mobile)
        // The code has to be requested and its reply settled before lastCode can return it.
        login.view("tvValidation").performClick()
        settle()
        (login.view("etValidation") as EditText).setText(server.lastCode(mobile))
        login.view("selectLayout").performClick()
        login.view("tvValidationLogin").performClick()
        settle()
        return login
    }

    private fun call(path: String, body: String?): JSONObject {
        val http = URL(ApiConfig.BASE_URL + path).openConnection() as HttpURLConnection
        if (body != null) {
            http.doOutput = true
            http.outputStream.use { it.write(body.toByteArray()) }
        }
        // An HTTP error status makes inputStream throw, which fails the test.
        return JSONObject(http.inputStream.bufferedReader().readText())
    }

    /**
     * nextStartedActivity consumes the intent, so a second call returns the next one or null.
     */
    fun started(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** The latest toast's text, also for a toast drawn by its own view (MMToast). */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
        ?: (ShadowToast.getLatestToast()?.view as? android.widget.TextView)?.text?.toString()

    /**
     * An unknown id name fails here, at the null check on the platform-typed result.
     */
    fun Activity.view(name: String): View =
        findViewById(resources.getIdentifier(name, "id", packageName))
}
