/*
 * Robolectric tests for the photo and video scan screens. They cover filling the grid from
 * external storage, opening and previewing cells, limits for non-members, export into MediaStore
 * and the video player's trial limit. put writes files under the emulated external storage, and
 * grant switches all-files access through AppOpsManager. scan opens a screen with a file extra
 * naming the source, waits for the scan thread to end and then lets time pass. Cells are reached
 * through cell, which scrolls first so the view holder exists.
 */
package com.melmera.hfdsj

import android.app.Activity
import android.app.AppOpsManager
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.google.gson.Gson
import com.melmera.hfdsj.bean.FileInfo
import com.melmera.hfdsj.ui.activity.PlayVideoActivity
import com.melmera.hfdsj.ui.activity.VipActivity
import com.melmera.hfdsj.ui.activity.file.*
import com.melmera.hfdsj.ui.adapter.ImgAdapter
import com.melmera.hfdsj.utils.FileUtil
import com.melmera.hfdsj.utils.SaveUtil
import host.MediaIndex
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

@GraphicsMode(GraphicsMode.Mode.NATIVE) // MediaStore's insertImage decodes the picture
class PhotoVideoTest : AppTest() {
    /**
     * A getter, so each use asks Environment again instead of keeping one File.
     */
    private val sd get() = Environment.getExternalStorageDirectory()

    @Before
    fun storage() {
        MediaIndex.register()
    }

    /** What the user grants in settings: all-files access. */
    private fun grant(mode: Int = AppOpsManager.MODE_ALLOWED) = shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, mode)

    /** A real small picture padded to [bytes], or [bytes] of zeros for other files. */
    private fun put(path: String, bytes: Int = 4096): File = File(sd, path).apply {
        // Creates parent folders so nested paths such as Pictures/WeiXin/a.jpg can be written
        // directly.
        parentFile!!.mkdirs()
        val out = java.io.ByteArrayOutputStream()
        // Only names ending in .jpg get an encoded 40x30 JPEG. Other names, .png included, leave
        // out empty, so those files are all zeros.
        if (name.endsWith(".jpg")) Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out)
        // copyOf pads with zeros up to bytes, or keeps the whole JPEG if it is longer. For
        // example, put("a.txt") gives 4096 zero bytes and put("p1.png", 1025) gives 1025.
        writeBytes(out.toByteArray().copyOf(maxOf(bytes, out.size())))
    }

    /** Opens a scan and lets [ms] pass once its walk, on the "scan" thread, is done. */
    private fun <T : Activity> scan(cls: Class<T>, file: String, ms: Long = 20_000): T =
        open(cls, Intent(app, cls).putExtra("file", file)).also { settle(300); walked(); settle(ms) }
    /**
     * getAllStackTraces lists only live threads, so a scan thread that has already ended is simply
     * not joined.
     */
    private fun walked() = Thread.getAllStackTraces().keys.filter { it.name == "scan" }.forEach { it.join() }

    private fun Activity.grid() = view("imgList") as RecyclerView
    private fun Activity.cell(pos: Int, id: String = "rl_main"): View {
        grid().scrollToPosition(pos); settle()
        // Scrolling first makes the holder for pos bound. The child with the named id is returned,
        // or the whole item view if that layout has no such id.
        return grid().findViewHolderForAdapterPosition(pos)!!.itemView.let { it.findViewById<View>(resources.getIdentifier(id, "id", packageName)) ?: it }
    }
    /**
     * Reads the message of the latest dialog; the cast fails if that dialog is not an AlertDialog.
     */
    private fun dialogText() = shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).message.toString()
    /**
     * Lists the DATA paths of videos whose RELATIVE_PATH is Movies/; use closes the cursor.
     */
    private fun galleryVideos() = app.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.MediaColumns.DATA),
        "${MediaStore.MediaColumns.RELATIVE_PATH} = ?", arrayOf("Movies/"), null)!!.use { c -> List(c.count) { c.moveToNext(); File(c.getString(0)) } }
    /**
     * Counts MediaStore images whose RELATIVE_PATH is Pictures/.
     */
    private fun albumCount() = app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
        "${MediaStore.MediaColumns.RELATIVE_PATH} = ?", arrayOf("Pictures/"), null)!!.use { it.count }

    @Test
    fun photoScanFillsGridWithSourceImagesOverOneKb() {
        grant()
        // For the wximg source, a.jpg under Pictures/WeiXin and b.jpg under tencent/MicroMsg are
        // the two expected hits. The 900-byte jpg, the txt and the DCIM picture are not.
        put("Pictures/WeiXin/a.jpg"); put("tencent/MicroMsg/x/b.jpg")
        put("Pictures/WeiXin/small.jpg", 900); put("Pictures/WeiXin/c.txt"); put("DCIM/Camera/d.jpg")
        val a = scan(PhotoActivity::class.java, "wximg")
        assertEquals(2, a.grid().adapter!!.itemCount)
        assertEquals("已为你扫描到2张图片", dialogText())
    }

    @Test
    fun scansWalkStorageOffTheMainThread() {
        grant()
        put("Pictures/WeiXin/a.jpg"); put("DingTalk/a.mp4")
        // Each pair is a screen class and the file extra that picks its source.
        for ((cls, file) in listOf(PhotoActivity::class.java to "wximg", VideoActivity::class.java to "ddVideo")) {
            // The screen is only created here, so the check below can be queued before start.
            val c = Robolectric.buildActivity(cls, Intent(app, cls).putExtra("file", file)).create()
            var duringWalk = -1
            // Queued for the same time as the step that starts the walk, so it runs just behind it, while the walk goes on.
            Handler(Looper.getMainLooper()).postDelayed({ duringWalk = c.get().grid().adapter!!.itemCount }, 300)
            // The 300 ms settle reaches the queued check while the walk still runs, then walked
            // waits for the thread to finish.
            c.start().postCreate(null).resume().visible(); settle(300); walked(); settle()
            // 0 during the walk and 1 after it show that results reach the adapter only once the
            // walk ends.
            assertEquals(0, duringWalk)
            assertEquals(1, c.get().grid().adapter!!.itemCount)
        }
    }

    @Test
    fun scanOfFiveThousandImagesStartsItsBarAtZero() {
        grant()
        // 1025 bytes puts each png just over one kB.
        for (i in 0 until 5000) put("Pictures/p$i.png", 1025)
        scan(PhotoActivity::class.java, "img", 0)
        // Scan progress is shown in the latest PopupWindow.
        val pop = shadowOf(app).latestPopupWindow.contentView
        assertEquals("0%", pop.findViewById<TextView>(R.id.numTV).text.toString())
        assertEquals("已扫描到0张图片", pop.findViewById<TextView>(R.id.content).text.toString())
    }

    @Test
    fun photoScanWithNothingFoundShowsEmptyViewAndWithoutAccessAsksForIt() {
        grant()
        // Nothing was written for qqimg, so the empty view must show and the bottom bar must be
        // hidden.
        val a = scan(PhotoActivity::class.java, "qqimg")
        assertEquals(View.VISIBLE, a.view("no_more").visibility)
        assertEquals(View.GONE, a.view("bottomLin").visibility)
        // Access is withdrawn before the second scan, so the DCIM picture must not be listed and a
        // toast asks for storage access.
        grant(AppOpsManager.MODE_ERRORED)
        put("DCIM/Camera/a.jpg")
        val b = scan(PhotoActivity::class.java, "img")
        assertEquals("请打开存储权限", toast())
        assertEquals(0, b.grid().adapter!!.itemCount)
    }

    @Test
    fun nonMemberOpensFirstSixCellsAndMemberOpensAll() {
        grant()
        // Seven pictures fill positions 0 to 6.
        for (i in 0..6) put("Pictures/p$i.jpg")
        val a = scan(PhotoActivity::class.java, "img")
        a.cell(0).performClick()
        // A non-member's preview is started with type false. The preview test below shows this
        // means no watermark.
        started(a)!!.let { assertEquals(PhotoShowActivity::class.java.name, it.component!!.className); assertFalse(it.getBooleanExtra("type", true)) }
        a.cell(5).performClick()
        assertEquals(PhotoShowActivity::class.java.name, started(a)!!.component!!.className)
        // The seventh cell, at position 6, sends a non-member to VipActivity.
        a.cell(6).performClick()
        assertEquals(VipActivity::class.java.name, started(a)!!.component!!.className)

        val token = login()
        // The server now reports member type 2, and requestMember reloads it on the same screen,
        // so the same cell opens the preview.
        server.setMembership(token, 2, null, 0)
        a.requestMember(); settle()
        a.cell(6).performClick()
        started(a)!!.let { assertEquals(PhotoShowActivity::class.java.name, it.component!!.className); assertTrue(it.hasExtra("file")) }
    }

    @Test
    fun exportPutsSelectedImagesInTheAlbum() {
        grant()
        put("Photo/a.jpg"); put("Photo/b.jpg")
        val a = scan(PhotoActivity::class.java, "img")
        a.view("download").performClick()
        assertEquals("请选择图片", toast())
        // checkLin is the tick area; tapping the cell body would open a preview instead.
        a.cell(1, "checkLin").performClick()
        a.view("download").performClick()
        assertEquals("已导出到相册", toast())
        // With nothing ticked the first export only toasts; after ticking one cell the album holds
        // one image.
        assertEquals(1, albumCount())
    }

    @Test
    fun tickFollowsItsItemWhenCellsAreRecycled() {
        grant()
        SaveUtil.setMember(2) // every cell shows its tick
        for (i in 0 until 30) put("Pictures/p$i.jpg")
        val a = scan(PhotoActivity::class.java, "img")
        a.cell(0, "checkLin").performClick()
        // One cell's height is the scroll step, so six steps move six rows down.
        val row = a.cell(0).height
        repeat(6) { a.grid().scrollBy(0, row); settle() } // the first rows' cells are reused further down
        // Every visible cell, including holders rebound from the first rows, must show unselected,
        // since ticked item 0 has scrolled away.
        val shown = (0 until a.grid().childCount).map { a.grid().getChildAt(it).findViewById<View>(R.id.checkbox).isSelected }
        assertEquals(listOf(false), shown.distinct())
    }

    @Test
    fun previewWatermarksUnlessTypeFalseAndExportOpensCopy() {
        // The FileInfo of the written picture, serialised with Gson, is the form the screens read
        // from their file extra.
        val info = Gson().toJson(FileUtil.getFileInfoFromFile(put("Pictures/a.jpg")))
        val content = { a: Activity -> a.findViewById<android.view.ViewGroup>(android.R.id.content).childCount }
        val plain = open(PhotoShowActivity::class.java, Intent(app, PhotoShowActivity::class.java).putExtra("file", info).putExtra("type", false))
        val marked = open(PhotoShowActivity::class.java, Intent(app, PhotoShowActivity::class.java).putExtra("file", info))
        // With no type extra, the watermark adds exactly one child to android.R.id.content.
        assertEquals(content(plain) + 1, content(marked))
        marked.view("allTV").performClick()
        started(marked)!!.let {
            assertEquals(PhotoCopyActivity::class.java.name, it.component!!.className)
            // The copy screen receives a JSON array holding only this picture's FileInfo.
            assertEquals("a.jpg", Gson().fromJson(it.getStringExtra("file"), Array<FileInfo>::class.java).single().fileName)
        }
    }

    @Test
    fun photoCopyCopiesToGanXinListsAllAndCountsAUse() {
        grant()
        // An earlier copy already sits in GanXin/Photo, so the list after copying has two entries.
        put("GanXin/Photo/old.jpg")
        val src = FileUtil.getFileInfoFromFile(put("DCIM/Camera/new.jpg"))
        val token = login()
        server.setMembership(token, 7, null, 2)
        // Local member state is set to match the server's: type 7 with 2 uses.
        SaveUtil.setMember(7); SaveUtil.setRemainNum(2)
        val a = open(PhotoCopyActivity::class.java, Intent(app, PhotoCopyActivity::class.java).putExtra("file", Gson().toJson(listOf(src))))
        settle()
        assertEquals(File(sd, "DCIM/Camera/new.jpg").readBytes().toList(), File(sd, "GanXin/Photo/new.jpg").readBytes().toList())
        assertEquals(2, a.grid().adapter!!.itemCount)
        // Copying uses one of the two server-side uses, leaving 1.
        assertEquals(1, server.user(token).get("remain_num").asInt)
        a.view("download").performClick()
        // Exporting both listed images brings the Pictures/ count to two.
        assertEquals(2, albumCount())
    }

    @Test
    fun videoScanListsVideosAndTapPlaysLongPressPreviews() {
        grant()
        // Only a.mp4 and b.mkv qualify for ddVideo. tiny.mp4 has 100 bytes and c.mp4 lies outside
        // DingTalk.
        put("DingTalk/a.mp4"); put("DingTalk/b.mkv"); put("DingTalk/tiny.mp4", 100); put("DCIM/c.mp4")
        val a = scan(VideoActivity::class.java, "ddVideo")
        assertEquals(2, a.grid().adapter!!.itemCount)
        assertEquals("已为你扫描到2个视频", dialogText())
        a.cell(0).performClick()
        started(a)!!.let { assertEquals(PlayVideoActivity::class.java.name, it.component!!.className)
            // The played url plus the other cell's path must equal both qualifying files, whatever
            // order the grid uses.
            assertEquals(File(sd, "DingTalk").listFiles()!!.map { f -> f.path }.filter { f -> !f.contains("tiny") }.sorted(),
                listOf(it.getStringExtra("url"), (a.grid().adapter as ImgAdapter).data[1].filePath).sorted()) }
        // A long press opens the preview screen instead of the player.
        a.cell(1).performLongClick()
        started(a)!!.let { assertEquals(VideoShowActivity::class.java.name, it.component!!.className); assertTrue(it.hasExtra("file")) }
    }

    @Test
    fun playerStopsNonMemberAfterThreeSecondsAndOffersVip() {
        login()
        val a = open(PlayVideoActivity::class.java, Intent(app, PlayVideoActivity::class.java).putExtra("url", put("DCIM/v.mp4").path))
        assertEquals(File(sd, "DCIM/v.mp4").path, (a.view("jz_video") as Jzvd).jzDataSource.currentUrl.toString())
        // No dialog at 2.9 s but one by 3.1 s places the non-member limit at three seconds.
        settle(2900)
        assertNull(ShadowDialog.getLatestDialog())
        settle(200)
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialogText().startsWith("您暂时只能查看3秒视频"))
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); settle()
        assertEquals(VipActivity::class.java.name, started(a)!!.component!!.className)
        a.onBackPressed()
        assertTrue(a.isFinishing)

        // After becoming a member, a new player runs four seconds without a new dialog. The latest
        // dialog is still d, and lin is hidden.
        server.setMembership(SaveUtil.getToken(), 2, null, 0)
        a.requestMember(); settle()
        val m = open(PlayVideoActivity::class.java, Intent(app, PlayVideoActivity::class.java).putExtra("url", put("DCIM/v.mp4").path))
        settle(4000)
        assertEquals(View.GONE, m.view("lin").visibility)
        assertSame(d, ShadowDialog.getLatestDialog())
    }

    @Test
    fun playerLeftAndResumedWithinThreeSecondsPromptsOnce() {
        login()
        val c = Robolectric.buildActivity(PlayVideoActivity::class.java, Intent(app, PlayVideoActivity::class.java).putExtra("url", put("DCIM/v.mp4").path)).setup()
        settle(1000)
        // The screen is stopped for one second and then brought back. Across this pause and
        // return, exactly one dialog may have been shown.
        c.pause().stop(); settle(1000)
        c.restart().start().resume(); settle(3100)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun videoExportCopiesTheSelectedVideosIntoTheGallery() {
        grant()
        val v = put("DingTalk/a.mp4")
        val a = scan(VideoActivity::class.java, "ddVideo")
        a.cell(0, "checkLin").performClick()
        a.view("download").performClick()
        assertEquals("已导出到相册", toast())
        // Exporting the same video again from VideoCopyActivity adds a second gallery entry, a
        // (1).mp4. Both copies must match the source bytes.
        val copy = open(VideoCopyActivity::class.java, Intent(app, VideoCopyActivity::class.java).putExtra("file", Gson().toJson(listOf(FileUtil.getFileInfoFromFile(v)))))
        copy.cell(0, "checkLin").performClick()
        copy.view("download").performClick()
        assertEquals(listOf("a (1).mp4", "a.mp4"), galleryVideos().map { it.name }.sorted())
        galleryVideos().forEach { assertArrayEquals(v.readBytes(), it.readBytes()) }
    }

    @Test
    fun videoCopyAndVideoShowOpenFromTheirExtras() {
        grant()
        val v = FileUtil.getFileInfoFromFile(put("DingTalk/a.mp4"))
        val copy = open(VideoCopyActivity::class.java, Intent(app, VideoCopyActivity::class.java).putExtra("file", Gson().toJson(listOf(v))))
        // Opening VideoCopyActivity copies the video into GanXin/Video straight away. The copy
        // must be more than 1024 bytes; the source has 4096.
        assertTrue(File(sd, "GanXin/Video/a.mp4").length() > 1024)
        assertEquals(1, copy.grid().adapter!!.itemCount)
        val show = open(VideoShowActivity::class.java, Intent(app, VideoShowActivity::class.java).putExtra("file", Gson().toJson(v)))
        assertEquals(2, show.findViewById<android.view.ViewGroup>(android.R.id.content).childCount) // page and watermark
    }
}
