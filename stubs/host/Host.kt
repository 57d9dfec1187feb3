// The start command's host: runs the app under Robolectric as a device would, driven by a user's commands on standard input.
package host

import android.app.Activity
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams
import android.view.WindowManagerImpl
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melmera.hfdsj.constant.ApiConfig
import com.melmera.hfdsj.ui.activity.guide.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadows.util.DataSource
import server.BackendServer
import java.io.File
import java.time.Duration
import java.util.Collections
import java.util.WeakHashMap

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Host {
    /** One activity on the back stack, with who started it for a result, if anyone. */
    private class Entry(val controller: ActivityController<out Activity>, val caller: Activity?, val request: Intent, val requestCode: Int) {
        val activity: Activity get() = controller.get()
        var stopped = false
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<Entry>()
    private var anyActivity: Activity? = null
    private val outside = ArrayList<Intent>()
    private var toastsSeen = 0
    private val surfaced = Collections.newSetFromMap(WeakHashMap<View, Boolean>())
    private var shots = 0
    private val outDir = File("target/host").absoluteFile

    private fun say(line: String) = println("[host] $line")

    private fun fail(message: String): Nothing = throw IllegalArgumentException(message)

    @Test
    fun run() {
        val sdcard = File(outDir, "sdcard").apply { deleteRecursively(); mkdirs() }
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath())
        ShadowEnvironment.addExternalDir("sdcard") // the volume list that Environment.isExternalStorageManager() reads
        MediaIndex.register()
        allFilesAccess(AppOpsManager.MODE_DEFAULT) // off until the user grants it
        val server = BackendServer()
        ApiConfig.BASE_URL = "http://127.0.0.1:${server.start(0)}/"
        say("backend stand-in on ${ApiConfig.BASE_URL}, external storage at $sdcard")
        launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(app, SplashActivity::class.java.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null, -1)
        settle()
        val input = System.`in`.bufferedReader()
        while (true) {
            val line = input.readLine()?.trim() ?: break
            if (line == "quit") break
            if (line.isEmpty() || line.startsWith("#")) continue
            say("> $line")
            try {
                command(line.split(Regex("\\s+")), line)
            } catch (e: IllegalArgumentException) {
                say("error: ${e.message}")
            } catch (e: Throwable) {
                crash(e)
            }
            settle()
        }
        server.stop()
        say("bye")
    }

    private fun command(words: List<String>, line: String) {
        fun arg(i: Int) = words.getOrNull(i) ?: fail("${words[0]}: missing argument")
        when (words[0]) {
            "show" -> show()
            "click", "longclick" -> tap(find(arg(1)), words.getOrNull(2), words[0] == "longclick")
            "item" -> tap(find(arg(1)), arg(2), false)
            "text" -> (find(arg(1))[0] as? EditText ?: fail("${words[1]} is not a text field")).apply {
                requestFocus()
                setText(line.split(Regex("\\s+"), 3).getOrElse(2) { "" })
                setSelection(text.length)
            }
            "back" -> back()
            "wait" -> pass((arg(1).toDouble() * 1000).toLong())
            "start" -> {
                val wanted = arg(1).removePrefix(".")
                val name = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities.orEmpty()
                    .map { it.name }.firstOrNull { it == wanted || it.endsWith(".$wanted") } ?: fail("no activity $wanted in the manifest")
                val intent = Intent().setClassName(app, name).addFlags(if (stack.isEmpty()) Intent.FLAG_ACTIVITY_NEW_TASK else 0)
                words.drop(2).forEach { intent.putExtra(it.substringBefore('='), it.substringAfter('=', "")) }
                (stack.lastOrNull()?.activity ?: app).startActivity(intent)
            }
            "put" -> put(arg(1), arg(2).toLong())
            "grant" -> grant()
            else -> fail("unknown command ${words[0]}")
        }
    }

    // ---- the device's activity manager ----

    private fun settle() = repeat(3) {
        guard { shadowOf(Looper.getMainLooper()).idle() }
        manage()
    }

    /**
     * Lets the clock run in 100 ms steps. Before each step, real time passes until no OkHttp call is running (its
     * thread is named after the URL meanwhile), so replies land when they would on a device, not after the clock ran on.
     */
    private fun pass(ms: Long) {
        var left = ms
        while (left > 0) {
            val step = minOf(100L, left)
            val until = System.currentTimeMillis() + 10_000
            // Waits at most 10 s of real time per step; a call still running after that replies
            // only after the clock has moved on.
            do Thread.sleep(10) while (Thread.getAllStackTraces().keys.any { it.name.startsWith("OkHttp http") } &&
                System.currentTimeMillis() < until)
            guard { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step)) }
            manage()
            left -= step
        }
    }

    private fun guard(block: () -> Unit) = try { block() } catch (e: Throwable) { crash(e) }

    private fun crash(e: Throwable) {
        say("app error: $e")
        e.stackTrace.take(8).forEach { say("    at $it") }
    }

    /** Starts what the app asked to start, ends what it finished, gives TextureViews a surface, reports toasts. */
    private fun manage() {
        while (true) {
            val started = anyActivity?.let { shadowOf(it).nextStartedActivityForResult } ?: break
            shadowOf(app).nextStartedActivity
            val intent = started.intent
            val component = intent.component
                ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo?.let { ComponentName(it.packageName, it.name) }
            val cls = component?.takeIf { it.packageName == app.packageName }
                ?.let { runCatching { Class.forName(it.className) }.getOrNull() }?.takeIf { Activity::class.java.isAssignableFrom(it) }
            if (cls == null) {
                outside += intent
                say("app started for another app: ${describe(intent)}")
                continue
            }
            // Only CLEAR_TASK and CLEAR_TOP are read. Launch modes, SINGLE_TOP and NEW_TASK are
            // not, so every start builds a new instance on the one back stack, where Android might
            // call onNewIntent or open another task.
            if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.forEach { it.activity.finish() }
            val same = stack.indexOfLast { it.activity.javaClass == cls }
            if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 && same >= 0) stack.drop(same).forEach { it.activity.finish() }
            @Suppress("UNCHECKED_CAST")
            launch(cls as Class<out Activity>, intent, stack.lastOrNull()?.activity, started.requestCode)
        }
        reap()
        // The compositor's part: a shown TextureView gets its surface (Robolectric has no GPU to make one), so a player can start.
        for (w in windows()) for (v in collect(w) { it is TextureView && it.isShown && it.width > 0 && surfaced.add(it) }) {
            (v as TextureView).surfaceTextureListener?.onSurfaceTextureAvailable(SurfaceTexture(0), v.width, v.height)
        }
        val toasts = shadowOf(app).shownToasts
        // The text is read from ShadowToast's private field by reflection; a toast built from a
        // view has none, so its visible texts are joined instead.
        val text = ShadowToast::class.java.getDeclaredField("text").apply { isAccessible = true }
        while (toastsSeen < toasts.size) toasts[toastsSeen++].let { t ->
            say("toast: ${text.get(Shadow.extract<ShadowToast>(t)) ?: t.view?.let { v -> collect(v) { it is TextView && it.visibility == View.VISIBLE }.joinToString(" ") { (it as TextView).text } }}")
        }
    }

    private fun launch(cls: Class<out Activity>, intent: Intent, caller: Activity?, requestCode: Int) {
        val below = stack.lastOrNull()
        below?.let { guard { it.controller.pause() } }
        val controller = Robolectric.buildActivity(cls, intent)
        stack += Entry(controller, caller, intent, requestCode)
        try {
            controller.setup()
        } catch (e: Throwable) {
            crash(e)
            stack.removeAt(stack.size - 1)
            below?.let { guard { it.controller.resume() } }
            return
        }
        anyActivity = controller.get()
        say("started ${cls.name}")
        below?.let { guard { it.controller.stop(); it.stopped = true } }
    }

    /** Pops finished activities; a result goes back to its caller, and the one below comes back to the front. */
    private fun reap() {
        while (true) {
            val i = stack.indexOfFirst { it.activity.isFinishing || it.activity.isDestroyed }
            if (i < 0) return
            val e = stack.removeAt(i)
            if (!e.activity.isDestroyed) guard {
                if (i == stack.size) e.controller.pause()
                val caller = e.caller
                if (e.requestCode >= 0 && caller != null && !caller.isDestroyed) {
                    shadowOf(caller).receiveResult(e.request, shadowOf(e.activity).resultCode, shadowOf(e.activity).resultIntent)
                }
                stack.lastOrNull()?.takeIf { i == stack.size && it.stopped }?.let {
                    it.controller.restart().resume()
                    it.stopped = false
                }
                if (!e.stopped) e.controller.stop()
                e.controller.destroy()
            }
            say("finished ${e.activity.javaClass.name}" + if (stack.isEmpty()) " (the app has no screen left)" else "")
        }
    }

    private fun describe(intent: Intent): String {
        val inner = if (intent.action == Intent.ACTION_CHOOSER) intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java) else null
        val extras = intent.extras?.let { b -> b.keySet().filter { it != Intent.EXTRA_INTENT }.map { "$it=${b.get(it)}" } }.orEmpty()
        return (listOfNotNull(intent.action, intent.data?.let { "data=$it" }, intent.type?.let { "type=$it" },
            intent.component?.let { "component=${it.flattenToShortString()}" }) + extras +
            listOfNotNull(inner?.let { "[${describe(it)}]" })).joinToString(" ")
    }

    // ---- windows ----

    /** The top activity's windows, topmost first: its dialogs and popups, then the activity itself. */
    private fun windows(): List<View> {
        val activity = stack.lastOrNull()?.activity ?: return emptyList()
        val all = Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager as WindowManagerImpl).views
        val mine = all.filter { it.isAttachedToWindow && it.visibility == View.VISIBLE && ownerOf(it) === activity }.reversed()
        return if (activity.window.decorView in mine) mine else mine + activity.window.decorView
    }

    private fun ownerOf(view: View): Activity? {
        stack.firstOrNull { it.activity.window.decorView === view }?.let { return it.activity }
        var context = view.context
        while (context is ContextWrapper && context !is Activity) context = context.baseContext
        return context as? Activity
    }

    private fun flags(window: View) = (window.layoutParams as? LayoutParams)?.flags ?: 0

    /** A window that takes every touch, so nothing below it can be reached. */
    private fun modal(window: View) =
        flags(window) and (LayoutParams.FLAG_NOT_FOCUSABLE or LayoutParams.FLAG_NOT_TOUCH_MODAL or LayoutParams.FLAG_NOT_TOUCHABLE) == 0

    private fun kind(window: View): String {
        val activity = stack.last().activity
        if (window === activity.window.decorView) return "activity ${activity.javaClass.name}"
        return ShadowDialog.getShownDialogs().firstOrNull { it.window?.decorView === window }?.let { "dialog ${it.javaClass.name}" } ?: "popup"
    }

    private fun idName(view: View): String? =
        if (view.id == View.NO_ID) null else runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull()

    /** The shown views with that id name (or else that text) in the first window a tap can reach that has any. */
    private fun find(id: String): List<View> {
        val windows = windows()
        windows.forEach { scrolled(it) }
        for (w in windows) {
            if (flags(w) and LayoutParams.FLAG_NOT_TOUCHABLE == 0) {
                collect(w) { idName(it) == id && it.isShown }.ifEmpty { collect(w) { it is TextView && it.text.toString() == id && it.isShown } }
                    .let { if (it.isNotEmpty()) return it }
            }
            if (modal(w)) break
        }
        fail("no view $id in ${windows.firstOrNull()?.let { kind(it) } ?: "any window: the app has no screen"}")
    }

    /** Runs the scrolls that a drawn frame would run (a pager moving to its new page), so [find] sees where views are. */
    private fun scrolled(v: View) {
        v.computeScroll()
        if (v is ViewGroup) for (i in 0 until v.childCount) scrolled(v.getChildAt(i))
    }

    private fun collect(view: View, pick: (View) -> Boolean): List<View> =
        (if (pick(view)) listOf(view) else emptyList()) + onScreen(view).flatMap { collect(it, pick) }

    /** A group's children, less those scrolled out sideways (a pager's other pages): no finger reaches those. */
    private fun onScreen(v: View): List<View> = if (v !is ViewGroup) emptyList() else
        (0 until v.childCount).map { v.getChildAt(it) }.filter { it.right > v.scrollX && it.left < v.scrollX + v.width }

    // ---- user actions ----

    /**
     * Taps (or long-presses) a view, or the nearest clickable view that holds it. After a list's id, a number taps that
     * row; after a repeated id, a number picks the Nth (from 0) match; after a text view's id, words tap the link with that text.
     */
    private fun tap(views: List<View>, extra: String?, long: Boolean) {
        val n = extra?.toIntOrNull()
        if (views.size > 1) return tap(listOf(views.getOrNull(n ?: 0) ?: fail("${views.size} matches")), null, long)
        val found = views[0]
        if (n != null && (found is RecyclerView || found is AdapterView<*>)) return row(found, n, long)
        if (extra != null && found is TextView && found.text is Spanned) {
            val text = found.text as Spanned
            return (text.getSpans(0, text.length, ClickableSpan::class.java)
                .firstOrNull { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() == extra }
                ?: fail("no link \"$extra\" in ${idName(found)}")).onClick(found)
        }
        var v: View? = found
        // Unlike touch dispatch, this reaches the nearest clickable ancestor without checking
        // where it sits or what covers it.
        while (v != null && !(if (long) v.isLongClickable else v.isClickable)) v = v.parent as? View
        val target = v ?: found
        if (!target.isEnabled) fail("${idName(found)} is disabled")
        if (long) target.performLongClick() else target.performClick()
    }

    private fun row(list: View, position: Int, long: Boolean) {
        val count = if (list is AdapterView<*>) list.count else (list as RecyclerView).adapter?.itemCount ?: 0
        if (position >= count) fail("the list has $count rows")
        if (list is AdapterView<*>) list.setSelection(position) else (list as RecyclerView).scrollToPosition(position)
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.right, list.bottom)
        if (list is AdapterView<*>) {
            val child = list.getChildAt(position - list.firstVisiblePosition)
            if (long) child.performLongClick() else list.performItemClick(child, position, list.getItemIdAtPosition(position))
            return
        }
        val item = (list as RecyclerView).findViewHolderForAdapterPosition(position)?.itemView ?: fail("row $position is not shown")
        val target = hit(item, item.width / 2f, item.height / 2f, long) ?: fail("row $position does not react")
        if (long) target.performLongClick() else target.performClick()
    }

    /** The view a finger at (x, y) reaches: the topmost shown clickable one under it. */
    private fun hit(v: View, x: Float, y: Float, long: Boolean): View? {
        // Children's translation, scale and rotation are ignored here, though Android's touch
        // dispatch applies them.
        if (v is ViewGroup) for (i in v.childCount - 1 downTo 0) {
            val c = v.getChildAt(i)
            if (c.visibility == View.VISIBLE && x >= c.left && x < c.right && y >= c.top && y < c.bottom) {
                hit(c, x - c.left + c.scrollX, y - c.top + c.scrollY, long)?.let { return it }
            }
        }
        return v.takeIf { if (long) it.isLongClickable else it.isClickable }
    }

    /** Back goes to the topmost window that takes keys: a dialog or popup gets the key, an activity onBackPressed. */
    private fun back() {
        val window = windows().firstOrNull { flags(it) and LayoutParams.FLAG_NOT_FOCUSABLE == 0 } ?: fail("the app has no screen")
        val activity = stack.last().activity
        // The activity gets onBackPressed directly rather than a KEYCODE_BACK event, so its
        // onKeyDown never sees back.
        if (window === activity.window.decorView) return activity.onBackPressed()
        listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { window.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
    }

    // ---- device parts ----

    /** A file of that size; a .jpg or .png starts with a small real picture (its colour and text from the name). */
    private fun put(path: String, bytes: Long) {
        val file = File(Environment.getExternalStorageDirectory(), path).apply { parentFile?.mkdirs() }
        val format = mapOf("jpg" to Bitmap.CompressFormat.JPEG, "jpeg" to Bitmap.CompressFormat.JPEG,
            "png" to Bitmap.CompressFormat.PNG)[file.extension.lowercase()]
        val head = java.io.ByteArrayOutputStream()
        if (format != null) Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).apply {
            Canvas(this).apply {
                // The hue comes from the name: hashCode masked to 0..65535, then mod 360, so 400
                // gives 40 degrees.
                drawColor(Color.HSVToColor(floatArrayOf((file.name.hashCode() and 0xffff) % 360f, 0.5f, 0.9f)))
                drawText(file.name, 80f, 64f, Paint().apply { textSize = 16f; textAlign = Paint.Align.CENTER })
            }
        }.compress(format, 90, head)
        file.outputStream().use { out ->
            out.write(head.toByteArray(), 0, minOf(head.size().toLong(), bytes).toInt())
            var left = bytes - head.size()
            while (left > 0) minOf(left, 8192L).let { out.write(ByteArray(it.toInt())); left -= it }
        }
        if (MediaIndex.mimeOf(file.name)?.startsWith("video/") == true) {
            // Playable for MediaPlayer; as a decoder would, it reports the first frame drawn once playback starts.
            val info = ShadowMediaPlayer.MediaInfo(MediaIndex.VIDEO_MS, 0)
            info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.absolutePath), info)
        }
        say("put ${file.path} (${file.length()} bytes)")
    }

    /** What a user grants in settings: every permission the manifest asks for, and all-files access. */
    private fun grant() {
        val permissions = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty()
        shadowOf(app).grantPermissions(*permissions)
        allFilesAccess(AppOpsManager.MODE_ALLOWED)
        say("granted ${permissions.joinToString()} and all-files access")
    }

    private fun allFilesAccess(mode: Int) = setOf(app.applicationInfo.uid, Process.myUid()).forEach {
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, it, app.packageName, mode)
    }

    // ---- show ----

    private fun show() {
        val top = stack.lastOrNull() ?: return say("no screen: the app has closed (start CLASS opens one)")
        say("activity: ${top.activity.javaClass.name}   (back stack: ${stack.joinToString(" > ") { it.activity.javaClass.simpleName }})")
        for (w in windows()) {
            say("window: ${kind(w)}" + if (flags(w) and LayoutParams.FLAG_NOT_TOUCHABLE != 0) " (not touchable)" else "")
            describeTree(w, "")
            if (modal(w)) break
        }
        shadowOf(top.activity).lastRequestedPermission?.requestedPermissions?.filter { app.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
            ?.takeIf { it.isNotEmpty() }?.let { say("the app asked for permissions (grant gives them): ${it.joinToString()}") }
        if (outside.isNotEmpty()) say("started for other apps since the last show:")
        outside.forEach { say("  ${describe(it)}") }
        outside.clear()
        say("screenshot: ${screenshot()}")
    }

    /** One line per shown view with text, a list, or an id and a state; rows of a list say which row they are. */
    private fun describeTree(v: View, row: String) {
        if (!v.isShown) return
        val marks = if (v is EditText) emptyList() else listOfNotNull("clickable".takeIf { v.isClickable },
            "long-clickable".takeIf { v.isLongClickable }, "selected".takeIf { v.isSelected }, "disabled".takeIf { !v.isEnabled },
            (v as? CompoundButton)?.let { if (it.isChecked) "checked" else "unchecked" })
        val text = (v as? TextView)?.text?.let { t ->
            val links = (t as? Spanned)?.let { s -> s.getSpans(0, s.length, ClickableSpan::class.java).map { s.subSequence(s.getSpanStart(it), s.getSpanEnd(it)) } }
            when {
                t.isNotEmpty() -> "\"${t.toString().replace("\n", "\\n")}\"" + if (links.isNullOrEmpty()) "" else " links: ${links.joinToString()}"
                v is EditText -> "empty, hint \"${v.hint ?: ""}\""
                else -> null
            }
        } ?: when (v) {
            is RecyclerView -> "list of ${v.adapter?.itemCount ?: 0} rows"
            is AdapterView<*> -> "list of ${v.count} rows"
            else -> null
        }
        if (text != null || (v.id != View.NO_ID && marks.isNotEmpty())) {
            say("  $row${idName(v) ?: "-"}: ${text ?: v.javaClass.simpleName}" + if (marks.isEmpty()) "" else " (${marks.joinToString()})")
        }
        for (c in onScreen(v)) describeTree(c, when (v) {
            is RecyclerView -> "[row ${v.getChildAdapterPosition(c)}] "
            is AdapterView<*> -> "[row ${v.getPositionForView(c)}] "
            else -> row
        })
    }

    private fun texts(v: View) = collect(v) { it is TextView && it.isShown && !it.text.isNullOrEmpty() }.map { (it as TextView).text }

    /** Draws the top activity's windows bottom-up, each where its gravity puts it, dimming behind dialogs. */
    private fun screenshot(): String {
        val metrics = app.resources.displayMetrics
        val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap).apply { drawColor(Color.WHITE) }
        for (w in windows().reversed()) {
            val lp = w.layoutParams as? LayoutParams
            if (lp != null && lp.flags and LayoutParams.FLAG_DIM_BEHIND != 0) canvas.drawColor(Color.argb((lp.dimAmount * 255).toInt(), 0, 0, 0))
            val at = Rect(0, 0, w.width, w.height)
            if (lp != null && w !== stack.last().activity.window.decorView) {
                // A window without gravity goes to the top left; system bars and window animations
                // are never drawn.
                Gravity.apply(if (lp.gravity == Gravity.NO_GRAVITY) Gravity.TOP or Gravity.START else lp.gravity, w.width, w.height,
                    Rect(0, 0, metrics.widthPixels, metrics.heightPixels), lp.x, lp.y, at, w.layoutDirection)
            }
            canvas.save()
            canvas.translate(at.left.toFloat(), at.top.toFloat())
            w.draw(canvas)
            canvas.restore()
        }
        val file = File(outDir, "shot-${++shots}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }
}
