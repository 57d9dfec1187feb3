// The start command's host: runs the app under Robolectric as a device would, driven by a user's commands on standard input.
package host

import android.app.Activity
import android.app.AppOpsManager
import android.app.Application
import android.app.Dialog
import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerImpl
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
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

    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<Entry>()
    private var anyActivity: Activity? = null
    private val outside = ArrayList<Intent>()
    private var toastsSeen = 0
    private var shots = 0
    private val outDir = File("target/host").absoluteFile

    private fun say(line: String) = println("[host] $line")

    @Test
    fun run() {
        val sdcard = File(outDir, "sdcard")
        sdcard.deleteRecursively()
        sdcard.mkdirs()
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath())
        ShadowEnvironment.addExternalDir("sdcard") // the volume list that Environment.isExternalStorageManager() reads
        MediaIndex.register()
        allFilesAccess(AppOpsManager.MODE_DEFAULT)
        val server = BackendServer()
        ApiConfig.BASE_URL = "http://127.0.0.1:${server.start(0)}/"
        say("backend stand-in on ${ApiConfig.BASE_URL}, external storage at $sdcard")
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(app, SplashActivity::class.java.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        launch(SplashActivity::class.java, launcher, null, -1)
        settle()
        val input = System.`in`.bufferedReader()
        while (true) {
            val line = input.readLine()?.trim() ?: break
            if (line.isEmpty() || line.startsWith("#")) continue
            if (line == "quit") break
            say("> $line")
            try {
                command(line)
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

    private fun command(line: String) {
        val words = line.split(Regex("\\s+"))
        val arg = words.getOrNull(1)
        when (words[0]) {
            "show" -> show()
            "click", "longclick" -> tap(find(need(arg)), words.getOrNull(2), words[0] == "longclick")
            "text" -> {
                val view = find(need(arg))[0] as? EditText ?: throw IllegalArgumentException("$arg is not a text field")
                val value = line.split(Regex("\\s+"), 3).getOrElse(2) { "" }
                view.requestFocus()
                view.setText(value)
                view.setSelection(view.text.length)
            }
            "item" -> tap(find(need(arg)), need(words.getOrNull(2)), false)
            "back" -> back()
            "wait" -> pass((need(arg).toDouble() * 1000).toLong())
            "start" -> {
                val intent = Intent().setClassName(app, activityName(need(arg)))
                words.drop(2).forEach { intent.putExtra(it.substringBefore('='), it.substringAfter('=', "")) }
                (top()?.activity ?: app).startActivity(intent.addFlags(if (top() == null) Intent.FLAG_ACTIVITY_NEW_TASK else 0))
            }
            "put" -> put(need(arg), need(words.getOrNull(2)).toLong())
            "grant" -> grant()
            else -> throw IllegalArgumentException("unknown command ${words[0]}")
        }
    }

    private fun need(s: String?) = s ?: throw IllegalArgumentException("missing argument")

    // ---- the device's activity manager ----

    private fun top(): Entry? = stack.lastOrNull()

    private fun settle() {
        repeat(3) {
            guard { shadowOf(Looper.getMainLooper()).idle() }
            manage()
        }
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
            do Thread.sleep(10) while (Thread.getAllStackTraces().keys.any { it.name.startsWith("OkHttp http") } &&
                System.currentTimeMillis() < until)
            guard { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step)) }
            manage()
            left -= step
        }
    }

    private fun guard(block: () -> Unit) = try {
        block()
    } catch (e: Throwable) {
        crash(e)
    }

    private fun crash(e: Throwable) {
        say("app error: $e")
        e.stackTrace.take(8).forEach { say("    at $it") }
    }

    /** Starts what the app asked to start, ends what it finished, and reports new toasts. */
    private fun manage() {
        while (true) {
            val started = anyActivity?.let { shadowOf(it).nextStartedActivityForResult } ?: break
            shadowOf(app).nextStartedActivity
            val intent = started.intent
            val component = intent.component ?: app.packageManager.resolveActivity(intent, 0)
                ?.activityInfo?.let { ComponentName(it.packageName, it.name) }
            val cls = component?.takeIf { it.packageName == app.packageName }?.let {
                runCatching { Class.forName(it.className) }.getOrNull()
            }
            if (cls == null || !Activity::class.java.isAssignableFrom(cls)) {
                outside += intent
                say("app started for another app: ${describe(intent)}")
                continue
            }
            if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.forEach { it.activity.finish() }
            val same = stack.indexOfLast { it.activity.javaClass == cls }
            if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 && same >= 0) stack.drop(same).forEach { it.activity.finish() }
            @Suppress("UNCHECKED_CAST")
            launch(cls as Class<out Activity>, intent, top()?.activity, started.requestCode)
        }
        reap()
        val toasts = shadowOf(app).shownToasts
        while (toastsSeen < toasts.size) say("toast: ${toastText(toasts[toastsSeen++])}")
    }

    private fun launch(cls: Class<out Activity>, intent: Intent, caller: Activity?, requestCode: Int) {
        val below = top()
        below?.let { e -> guard { e.controller.pause() } }
        val controller = Robolectric.buildActivity(cls, intent)
        stack += Entry(controller, caller, intent, requestCode)
        try {
            controller.setup()
        } catch (e: Throwable) {
            crash(e)
            stack.removeAt(stack.size - 1)
            below?.let { b -> guard { b.controller.resume() } }
            return
        }
        anyActivity = controller.get()
        say("started ${cls.name}")
        below?.let { b -> guard { b.controller.stop(); b.stopped = true } }
    }

    /** Pops finished activities; a result goes back to its caller, and the one below comes back to the front. */
    private fun reap() {
        while (true) {
            val i = stack.indexOfFirst { it.activity.isFinishing || it.activity.isDestroyed }
            if (i < 0) return
            val e = stack.removeAt(i)
            val wasTop = i == stack.size
            guard {
                if (!e.activity.isDestroyed) {
                    if (wasTop) e.controller.pause()
                    val caller = e.caller
                    if (e.requestCode >= 0 && caller != null && !caller.isDestroyed) {
                        shadowOf(caller).receiveResult(e.request, shadowOf(e.activity).resultCode, shadowOf(e.activity).resultIntent)
                    }
                    val below = top()
                    if (wasTop && below != null && below.stopped) {
                        below.controller.restart().resume()
                        below.stopped = false
                    }
                    if (!e.stopped) e.controller.stop()
                    e.controller.destroy()
                }
            }
            say("finished ${e.activity.javaClass.name}" + if (stack.isEmpty()) " (the app has no screen left)" else "")
        }
    }

    private fun activityName(name: String): String {
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES)
        return info.activities.orEmpty().map { it.name }
            .firstOrNull { it == name || it.endsWith(".$name") || it == app.packageName + name }
            ?: throw IllegalArgumentException("no activity $name in the manifest")
    }

    private fun describe(intent: Intent): String {
        val inner = if (intent.action == Intent.ACTION_CHOOSER) intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java) else null
        val extras = intent.extras?.keySet()?.filter { it != Intent.EXTRA_INTENT }
            ?.joinToString { "$it=${intent.extras?.get(it)}" }.orEmpty()
        return listOfNotNull(intent.action, intent.data?.let { "data=$it" }, intent.type?.let { "type=$it" },
            intent.component?.let { "component=${it.flattenToShortString()}" }, extras.ifEmpty { null },
            inner?.let { "[${describe(it)}]" }).joinToString(" ")
    }

    private fun toastText(toast: Toast): String {
        val field = ShadowToast::class.java.getDeclaredField("text").apply { isAccessible = true }
        val text = field.get(Shadow.extract<ShadowToast>(toast)) as String?
        return text ?: toast.view?.let { texts(it).joinToString(" ") } ?: ""
    }

    // ---- windows ----

    /** The top activity's windows, topmost first: its dialogs and popups, then the activity itself. */
    private fun windows(): List<View> {
        val activity = top()?.activity ?: return emptyList()
        val all = Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager as WindowManagerImpl).views
        val mine = all.filter { it.isAttachedToWindow && it.visibility == View.VISIBLE && ownerOf(it) === activity }.reversed()
        val decor = activity.window.decorView
        return if (decor in mine) mine else mine + decor
    }

    private fun ownerOf(view: View): Activity? {
        stack.firstOrNull { it.activity.window.decorView === view }?.let { return it.activity }
        var context = view.context
        while (context is ContextWrapper) {
            if (context is Activity) return context
            context = context.baseContext
        }
        return null
    }

    private fun flags(window: View) = (window.layoutParams as? WindowManager.LayoutParams)?.flags ?: 0

    /** A window that takes every touch (and the keys), so nothing below it can be reached. */
    private fun modal(window: View) =
        flags(window) and (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) == 0

    /** The windows a tap can reach: from the top down to the first modal one, skipping untouchable ones. */
    private fun touchable(): List<View> {
        val out = ArrayList<View>()
        for (w in windows()) {
            if (flags(w) and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE == 0) out += w
            if (modal(w)) break
        }
        return out
    }

    private fun kind(window: View): String {
        val activity = top()?.activity
        if (activity != null && window === activity.window.decorView) return "activity ${activity.javaClass.name}"
        val dialog: Dialog? = ShadowDialog.getShownDialogs().firstOrNull { it.window?.decorView === window }
        return if (dialog != null) "dialog ${dialog.javaClass.name}" else "popup"
    }

    private fun idName(view: View): String? = if (view.id == View.NO_ID) null else
        try { view.resources.getResourceEntryName(view.id) } catch (e: Exception) { null }

    /** The shown views with that id name in the first window a tap can reach that has any. */
    private fun find(id: String): List<View> {
        val windows = touchable()
        for (w in windows) collect(w) { idName(it) == id && it.isShown }.let { if (it.isNotEmpty()) return it }
        throw IllegalArgumentException("no view $id in ${windows.firstOrNull()?.let { kind(it) } ?: "any window"}")
    }

    private fun collect(view: View, pick: (View) -> Boolean): List<View> {
        val out = ArrayList<View>()
        if (pick(view)) out += view
        if (view is ViewGroup) for (i in 0 until view.childCount) out += collect(view.getChildAt(i), pick)
        return out
    }

    // ---- user actions ----

    /**
     * Taps (or long-presses) a view, or the nearest clickable view that holds it. After a list's id, a number taps that
     * row; after a repeated id, a number picks the Nth (from 0) match; after a text view's id, words tap the link with that text.
     */
    private fun tap(views: List<View>, extra: String?, long: Boolean) {
        val n = extra?.toIntOrNull()
        if (views.size > 1) return tap(listOf(views.getOrNull(n ?: 0) ?: throw IllegalArgumentException("${views.size} matches")), null, long)
        val found = views[0]
        if (n != null && (found is RecyclerView || found is AdapterView<*>)) return row(found, n, long)
        if (extra != null && found is TextView && found.text is Spanned) {
            val text = found.text as Spanned
            val link = text.getSpans(0, text.length, ClickableSpan::class.java)
                .firstOrNull { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() == extra }
                ?: throw IllegalArgumentException("no link \"$extra\" in ${idName(found)}")
            return link.onClick(found)
        }
        var v: View? = found
        while (v != null && !(if (long) v.isLongClickable else v.isClickable)) v = v.parent as? View
        val target = v ?: found
        if (!target.isEnabled) throw IllegalArgumentException("${idName(found)} is disabled")
        if (long) target.performLongClick() else target.performClick()
    }

    private fun row(list: View, position: Int, long: Boolean) {
        if (list is AdapterView<*>) {
            if (position >= list.count) throw IllegalArgumentException("list has ${list.count} rows")
            list.setSelection(position)
            relayout(list)
            val child = list.getChildAt(position - list.firstVisiblePosition)
            if (long) child.performLongClick() else list.performItemClick(child, position, list.getItemIdAtPosition(position))
            return
        }
        val rv = list as RecyclerView
        val count = rv.adapter?.itemCount ?: 0
        if (position >= count) throw IllegalArgumentException("list has $count rows")
        rv.scrollToPosition(position)
        relayout(rv)
        val item = rv.findViewHolderForAdapterPosition(position)?.itemView ?: throw IllegalArgumentException("row $position not shown")
        val target = hit(item, item.width / 2f, item.height / 2f, long) ?: throw IllegalArgumentException("row $position does not react")
        if (long) target.performLongClick() else target.performClick()
    }

    private fun relayout(v: View) {
        v.measure(View.MeasureSpec.makeMeasureSpec(v.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(v.height, View.MeasureSpec.EXACTLY))
        v.layout(v.left, v.top, v.right, v.bottom)
    }

    /** The view a finger at (x, y) reaches: the topmost shown clickable one under it. */
    private fun hit(v: View, x: Float, y: Float, long: Boolean): View? {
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
        val window = windows().firstOrNull { flags(it) and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE == 0 }
            ?: throw IllegalArgumentException("no screen")
        val activity = top()!!.activity
        if (window === activity.window.decorView) return activity.onBackPressed()
        for (action in listOf(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP)) {
            window.dispatchKeyEvent(android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK))
        }
    }

    // ---- device parts ----

    private fun put(path: String, bytes: Long) {
        val file = File(Environment.getExternalStorageDirectory(), path)
        file.parentFile?.mkdirs()
        val format = when (file.extension.lowercase()) {
            "jpg", "jpeg" -> Bitmap.CompressFormat.JPEG
            "png" -> Bitmap.CompressFormat.PNG
            else -> null
        }
        val head = format?.let { image(file.name, it) } ?: ByteArray(0)
        file.outputStream().use { out ->
            out.write(head, 0, minOf(head.size.toLong(), bytes).toInt())
            var left = bytes - head.size
            val block = ByteArray(8192)
            while (left > 0) { val k = minOf(left, block.size.toLong()).toInt(); out.write(block, 0, k); left -= k }
        }
        if (MediaIndex.mimeOf(file.name)?.startsWith("video/") == true) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.absolutePath), ShadowMediaPlayer.MediaInfo(MediaIndex.VIDEO_MS, 0))
        }
        say("put ${file.path} (${file.length()} bytes)")
    }

    /** A small real picture, its colour taken from the name, with the name written on it. */
    private fun image(name: String, format: Bitmap.CompressFormat): ByteArray {
        val bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.HSVToColor(floatArrayOf((name.hashCode() and 0xffff) % 360f, 0.5f, 0.9f)))
        canvas.drawText(name, 8f, 64f, Paint().apply { color = Color.BLACK; textSize = 16f; isAntiAlias = true })
        val out = java.io.ByteArrayOutputStream()
        bitmap.compress(format, 90, out)
        return out.toByteArray()
    }

    /** What a user grants in settings: every permission the manifest asks for, and all-files access. */
    private fun grant() {
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
        val permissions = info.requestedPermissions.orEmpty()
        shadowOf(app).grantPermissions(*permissions)
        allFilesAccess(AppOpsManager.MODE_ALLOWED)
        say("granted ${permissions.joinToString()} and all-files access")
    }

    private fun allFilesAccess(mode: Int) {
        val ops = shadowOf(app.getSystemService(AppOpsManager::class.java))
        for (uid in setOf(app.applicationInfo.uid, Process.myUid())) {
            ops.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.packageName, mode)
        }
    }

    // ---- show ----

    private fun show() {
        val top = top() ?: return say("no screen: the app has closed (start CLASS opens one)")
        say("activity: ${top.activity.javaClass.name}   (back stack: ${stack.joinToString(" > ") { it.activity.javaClass.simpleName }})")
        for (w in windows()) {
            say("window: ${kind(w)}" + if (flags(w) and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE != 0) " (not touchable)" else "")
            describeTree(w, "")
            if (modal(w)) break
        }
        shadowOf(top.activity).lastRequestedPermission?.let { say("permission request: ${it.requestedPermissions.joinToString()}") }
        if (outside.isNotEmpty()) {
            say("started for other apps since the last show:")
            outside.forEach { say("  ${describe(it)}") }
            outside.clear()
        }
        say("screenshot: ${screenshot()}")
    }

    private fun describeTree(v: View, row: String) {
        if (!v.isShown) return
        val id = idName(v)
        val marks = listOfNotNull(
            if (v.isClickable) "clickable" else null, if (v.isLongClickable) "long-clickable" else null,
            if (v.isSelected) "selected" else null, if (!v.isEnabled) "disabled" else null,
            (v as? CompoundButton)?.let { if (it.isChecked) "checked" else "unchecked" })
        val text = (v as? TextView)?.let { tv ->
            val t = tv.text?.toString().orEmpty()
            val links = (tv.text as? Spanned)?.let { s -> s.getSpans(0, s.length, ClickableSpan::class.java)
                .map { s.subSequence(s.getSpanStart(it), s.getSpanEnd(it)) } }.orEmpty()
            when {
                t.isNotEmpty() -> "\"${t.replace("\n", "\\n")}\"" + if (links.isEmpty()) "" else " links: ${links.joinToString()}"
                v is EditText -> "empty, hint \"${tv.hint ?: ""}\""
                else -> null
            }
        }
        val list = when (v) {
            is RecyclerView -> "list of ${v.adapter?.itemCount ?: 0} rows"
            is AdapterView<*> -> "list of ${v.count} rows"
            else -> null
        }
        if (text != null || list != null || (id != null && marks.isNotEmpty())) {
            say("  $row${id ?: "-"}: " + listOfNotNull(text, list, v.javaClass.simpleName.takeIf { text == null && list == null })
                .joinToString(" ") + if (marks.isEmpty()) "" else " (${marks.joinToString()})")
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) {
            val c = v.getChildAt(i)
            val r = when (v) {
                is RecyclerView -> "[row ${v.getChildAdapterPosition(c)}] "
                is AdapterView<*> -> "[row ${v.firstVisiblePosition + i}] "
                else -> row
            }
            describeTree(c, r)
        }
    }

    private fun texts(v: View): List<String> =
        collect(v) { it is TextView && it.isShown && !it.text.isNullOrEmpty() }.map { (it as TextView).text.toString() }

    /** Draws the top activity's windows bottom-up, each where its gravity puts it, dimming behind dialogs. */
    private fun screenshot(): String {
        val metrics = app.resources.displayMetrics
        val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        val screen = Rect(0, 0, metrics.widthPixels, metrics.heightPixels)
        for (w in windows().reversed()) {
            val lp = w.layoutParams as? WindowManager.LayoutParams
            if (lp != null && lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((lp.dimAmount * 255).toInt(), 0, 0, 0))
            }
            val at = Rect()
            if (lp == null || w === top()?.activity?.window?.decorView) at.set(0, 0, w.width, w.height)
            else Gravity.apply(if (lp.gravity == Gravity.NO_GRAVITY) Gravity.TOP or Gravity.START else lp.gravity,
                w.width, w.height, screen, lp.x, lp.y, at, w.layoutDirection)
            canvas.save()
            canvas.translate(at.left.toFloat(), at.top.toFloat())
            w.draw(canvas)
            canvas.restore()
        }
        outDir.mkdirs()
        val file = File(outDir, "shot-${++shots}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }
}
