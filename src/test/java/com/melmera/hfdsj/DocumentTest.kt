/*
 * Robolectric tests for the document screens: the scan list, row selection and locking, export to
 * OfficeBox, the exported list's tabs, sharing, the copy screen and the unzip viewer. Files are
 * written under the test's external storage root with put. A screen is then opened through scan,
 * export or open, and its RecyclerView is forced through layout with rows, so that row(i) can
 * reach the view holders. member must run before scan, because the rows read membership when they
 * are shown. Each started(...) call consumes one started intent, so a second call checks that
 * nothing else was launched.
 */
package com.melmera.hfdsj

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Process
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melmera.hfdsj.ui.activity.PlayVideoActivity
import com.melmera.hfdsj.ui.activity.VipActivity
import com.melmera.hfdsj.ui.activity.file.DocumentActivity
import com.melmera.hfdsj.ui.activity.file.DocumentCopyActivity
import com.melmera.hfdsj.ui.activity.file.DocumentFileActivity
import com.melmera.hfdsj.ui.activity.file.ZipShowActivity
import host.MediaIndex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

class DocumentTest : AppTest() {
    /**
     * This is a getter, so it follows the storage folder that AppTest registers anew for each
     * test.
     */
    private val root: File get() = Environment.getExternalStorageDirectory()

    /** As on a device: all-files access decided by the permission. */
    @Before
    fun storage() {
        // Because the mode is left at MODE_DEFAULT, a test that never grants
        // MANAGE_EXTERNAL_STORAGE has no storage access, which scanWithoutStorageAccessAsksForIt
        // depends on.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, AppOpsManager.MODE_DEFAULT)
    }

    /**
     * Creates the missing parent folders, then writes size zero bytes (10 by default), and returns
     * the File.
     */
    private fun put(rel: String, size: Int = 10) = File(root, rel).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }

    /** Opens the scan for [type] with storage access and the media index in place. */
    private fun scan(type: String): DocumentActivity {
        MediaIndex.register()
        // Permission is granted before the activity opens, because the screen checks access when
        // it is created (compare the denied case at scanWithoutStorageAccessAsksForIt).
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        return open(DocumentActivity::class.java, Intent(app, DocumentActivity::class.java).putExtra("file", type))
    }

    private fun Activity.rows(id: String): RecyclerView = (view(id) as RecyclerView).apply {
        // Without an exact measure and a layout the RecyclerView binds no holders, and row() would
        // fail on its !!. The 3000px height leaves room for the handful of rows these tests
        // create.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 3000)
    }

    private fun RecyclerView.row(i: Int): View = findViewHolderForAdapterPosition(i)!!.itemView

    private fun View.text(id: String) = (findViewById<TextView>(resources.getIdentifier(id, "id", context.packageName))).text.toString()

    private fun View.part(id: String): View = findViewById(resources.getIdentifier(id, "id", context.packageName))

    /** Logs in, gives the user [type]/[remain] on the server, and lets the app read it as HomeActivity does. */
    private fun member(type: Int, remain: Int = 0): String {
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        val token = login()
        server.setMembership(token, type, null, remain)
        // The activity is built without a "file" extra and only used to call requestMember.
        // settle() then lets the reply arrive, so that SaveUtil holds the new membership before
        // later screens read it.
        Robolectric.buildActivity(DocumentActivity::class.java).setup().get().requestMember()
        settle()
        return token
    }

    /** Selects the first [n] rows of a Word scan, taps "download", and returns the intent it sent. */
    private fun export(n: Int): Intent {
        val a = scan("word")
        val list = a.rows("recycler")
        // Clicking a row toggles its selection, so calling export(n) for a non-member with n above
        // 3 would reach locked rows.
        for (i in 0 until n) list.row(i).performClick()
        a.view("download").performClick()
        return started(a)!!
    }

    private fun assertView(sent: Intent?, path: String, type: String) {
        assertEquals(Intent.ACTION_VIEW, sent!!.action)
        // The URI must come from the app's FileProvider "external" root, plus the path relative to
        // the storage root.
        assertEquals(Uri.parse("content://com.melmera.hfdsj.fileprovider/external/$path"), sent.data)
        assertEquals(type, sent.type)
        assertTrue(sent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun scanListsTheTypesFilesWithNameSizeAndTime() {
        put("Documents/a.doc", 2048)
        // The uppercase DOCX still counts as Word, while c.pdf is left out, which gives the count
        // of 2.
        put("Download/b.DOCX")
        put("Download/c.pdf")
        val list = scan("word").rows("recycler")
        assertEquals(2, list.adapter!!.itemCount)
        // Sorted, because the test does not fix the order in which the scan lists rows.
        val names = (0..1).map { list.row(it).text("tv_content") }.sorted()
        assertEquals(listOf("a.doc", "b.DOCX"), names)
        val a = list.row((0..1).first { list.row(it).text("tv_content") == "a.doc" })
        // 2048 bytes divided by 1024 gives 2, shown with two decimals as "2.00KB".
        assertEquals("2.00KB", a.text("tv_size"))
        assertTrue(a.text("tv_time").matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")))
    }

    @Test
    fun scanWithoutStorageAccessAsksForIt() {
        // The media index is registered, but the permission is not granted, so the scan must
        // refuse and list nothing.
        MediaIndex.register()
        put("Documents/a.pdf")
        val a = open(DocumentActivity::class.java, Intent(app, DocumentActivity::class.java).putExtra("file", "pdf"))
        assertEquals("请打开存储权限", toast())
        assertEquals(0, a.rows("recycler").adapter!!.itemCount)
    }

    @Test
    fun nonMemberSelectsOnlyTheFirstThreeRows() {
        for (i in 1..4) put("Documents/$i.doc")
        val a = scan("word")
        val list = a.rows("recycler")
        // The four clicks try to select all rows. Only rows 0 to 2 take the selection, and the
        // click on row 3 opens VipActivity.
        for (i in 0..3) list.row(i).performClick()
        assertTrue((0..2).all { list.row(it).part("checkbox").isSelected })
        assertEquals(View.GONE, list.row(2).part("vip_img2").visibility)
        assertEquals(View.VISIBLE, list.row(3).part("vip_img2").visibility)
        assertEquals(View.INVISIBLE, list.row(3).part("checkbox").visibility)
        assertEquals(VipActivity::class.java.name, started(a)!!.component!!.className)
        // The VipActivity intent was consumed on the line above, so this proves the locked row
        // started exactly one screen.
        assertNull(started(a))
    }

    @Test
    fun memberSelectsAnyRow() {
        // Type 2 is stored and is not 1, so SaveUtil.member is true and the fourth row is
        // unlocked.
        member(2)
        for (i in 1..4) put("Documents/$i.doc")
        val a = scan("word")
        val list = a.rows("recycler")
        list.row(3).performClick()
        assertTrue(list.row(3).part("checkbox").isSelected)
        assertEquals(View.GONE, list.row(3).part("vip_img2").visibility)
        assertNull(started(a))
    }

    @Test
    fun longPressOpensAFreeRowInAViewerAndNotALockedOne() {
        for (i in 1..4) put("Documents/$i.doc")
        val a = scan("word")
        val list = a.rows("recycler")
        list.row(0).performLongClick()
        assertView(started(a), "Documents/" + list.row(0).text("tv_content"), "application/msword")
        // A long press opens the file in a viewer without changing the row's selection.
        assertTrue(!list.row(0).part("checkbox").isSelected)
        list.row(3).performLongClick()
        assertNull(started(a))
    }

    @Test
    fun downloadCopiesTheSelectionToOfficeBoxAndListsItByTabs() {
        put("Documents/a.doc")
        put("Documents/b.DOCX")
        // old.pdf is already in OfficeBox/File before the export, and it turns up only under the
        // "qq" tab.
        put("OfficeBox/File/old.pdf")
        val sent = export(2)
        assertEquals(DocumentFileActivity::class.java.name, sent.component!!.className)
        val f = open(DocumentFileActivity::class.java, sent)
        assertTrue(File(root, "OfficeBox/File/a.doc").exists() && File(root, "OfficeBox/File/b.DOCX").exists())
        val list = f.rows("recycler")
        assertEquals(listOf("a.doc", "b.DOCX"), (0..1).map { list.row(it).text("tv_content") }.sorted())
        f.view("qq").performClick()
        assertEquals("old.pdf", f.rows("recycler").row(0).text("tv_content"))
        f.view("wx").performClick()
        // list is the same RecyclerView as before, so after the "wx" tab its adapter reports no
        // rows.
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test
    fun downloadWithoutSelectionAsksToChoose() {
        put("Documents/a.doc")
        val a = scan("word")
        a.view("download").performClick()
        assertEquals("请选择文件", toast())
        assertNull(started(a))
    }

    @Test
    fun exportUsesOneRemainingTimeOnlyForTimesMembers() {
        put("Documents/a.doc")
        // Type 7 with 2 uses left. The use count is checked once the exported list screen has
        // opened and settled.
        val token = member(7, 2)
        open(DocumentFileActivity::class.java, export(1))
        assertEquals(1, server.user(token)!!.get("remain_num").asInt)
        // The type is switched to 3 and the count reset to 2, then membership is re-read, so the
        // second export must leave the count at 2.
        server.setMembership(token, 3, null, 2)
        open(DocumentActivity::class.java).requestMember()
        settle()
        open(DocumentFileActivity::class.java, export(1))
        assertEquals(2, server.user(token)!!.get("remain_num").asInt)
    }

    @Test
    fun exportedListOpensSharesAndLocksFromTheFourthRow() {
        // Three files already exist plus one exported file, which makes four rows, so row 3 is the
        // first locked one.
        for (i in 1..3) put("OfficeBox/File/$i.doc")
        put("Documents/4.doc")
        val f = open(DocumentFileActivity::class.java, export(1))
        val list = f.rows("recycler")
        // The name is read from the row, because the order of the four files is not fixed.
        val name = list.row(0).text("tv_content")
        list.row(0).performClick()
        assertView(started(f), "OfficeBox/File/$name", "application/msword")
        list.row(0).performLongClick()
        val chooser = started(f)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The share chooser wraps an ACTION_SEND intent whose EXTRA_STREAM is the file's
        // FileProvider URI.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(Uri.parse("content://com.melmera.hfdsj.fileprovider/external/OfficeBox/File/$name"),
            send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertEquals(View.VISIBLE, list.row(3).part("vip_img2").visibility)
        list.row(3).performLongClick()
        assertNull(started(f))
        list.row(3).performClick()
        assertEquals(VipActivity::class.java.name, started(f)!!.component!!.className)
    }

    @Test
    fun copyScreenCopiesTheExtraFilesAndListsItsFolder() {
        put("Documents/a.doc")
        // The copy screen gets the export intent's extras and copies the file into GanXin/File,
        // not OfficeBox/File.
        val c = open(DocumentCopyActivity::class.java, Intent(app, DocumentCopyActivity::class.java).putExtras(export(1)))
        assertTrue(File(root, "GanXin/File/a.doc").exists())
        assertEquals("a.doc", c.rows("recycler").row(0).text("tv_content"))
    }

    @Test
    fun zipShowListsThePathAndOpensOrPlaysATappedFile() {
        put("unzip/a.pdf")
        put("unzip/v.mp4")
        // The "path" extra holds the absolute folder path, and this screen's list id is
        // "recyList".
        val z = open(ZipShowActivity::class.java, Intent(app, ZipShowActivity::class.java).putExtra("path", File(root, "unzip").path))
        val list = z.rows("recyList")
        assertEquals(2, list.adapter!!.itemCount)
        val names = (0..1).map { list.row(it).text("tv_content") }
        // Positions are looked up by name, since the list order is not asserted.
        list.row(names.indexOf("a.pdf")).performClick()
        assertView(started(z), "unzip/a.pdf", "application/pdf")
        list.row(names.indexOf("v.mp4")).performClick()
        val play = started(z)!!
        assertEquals(PlayVideoActivity::class.java.name, play.component!!.className)
        // A video opens in PlayVideoActivity with its file path as "url", instead of going to an
        // outside viewer.
        assertEquals(File(root, "unzip/v.mp4").path, play.getStringExtra("url"))
        assertNull(started(z)) // and no outside viewer as well
    }
}
