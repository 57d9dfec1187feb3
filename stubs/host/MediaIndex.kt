// Device part of the host (and tests): the media index (MediaStore, authority "media"), answered from the files on external storage.
package host

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.MediaStore.Files.FileColumns
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Every query walks external storage (Android/data and Android/obb are not indexed, as on Android 11+), so
 * files put or copied there show at once. Inserts (MediaStore.Images.Media.insertImage, ContentResolver.insert)
 * are recorded: the row gets a file under Pictures/, Movies/, Music/ or Download/, written through
 * openOutputStream, and shows in later queries once it is no longer pending.
 */
class MediaIndex : ContentProvider() {
    private val ids = HashMap<String, Long>()
    private val inserted = LinkedHashMap<String, ContentValues>()

    companion object {
        /** Registers a fresh index for MediaStore's authority and returns it. */
        fun register(): MediaIndex = Robolectric.setupContentProvider(MediaIndex::class.java, MediaStore.AUTHORITY)

        private val MIME = ("jpg image/jpeg jpeg image/jpeg png image/png gif image/gif bmp image/bmp webp image/webp " +
            "mp4 video/mp4 m4v video/mp4 3gp video/3gpp mkv video/x-matroska avi video/avi mov video/quicktime " +
            "wmv video/x-ms-wmv flv video/x-flv mp3 audio/mpeg m4a audio/mp4 doc application/msword " +
            "docx application/vnd.openxmlformats-officedocument.wordprocessingml.document ppt application/vnd.ms-powerpoint " +
            "pptx application/vnd.openxmlformats-officedocument.presentationml.presentation pdf application/pdf " +
            "xls application/vnd.ms-excel txt text/plain zip application/zip").split(' ').chunked(2).associate { it[0] to it[1] }

        fun mimeOf(name: String): String? = MIME[name.substringAfterLast('.', "").lowercase()]

        /** Played length, in ms, that the host gives a video file (the files hold no real stream). */
        const val VIDEO_MS = 10_000
    }

    override fun onCreate() = true

    private fun root(): File = Environment.getExternalStorageDirectory()

    /**
     * _ID numbers paths in the order first seen, from 1, and lasts only as long as this index,
     * unlike MediaStore's lasting ids.
     */
    private fun idOf(path: String) = ids.getOrPut(path) { ids.size + 1L }

    /** The table a MediaStore uri names: "file", "images", "video", "audio" or "downloads", plus a row id. */
    private fun table(uri: Uri): Pair<String, Long?> {
        val seg = uri.pathSegments
        return Pair(seg.getOrNull(1) ?: "file", seg.lastOrNull()?.toLongOrNull())
    }

    private fun inTable(row: ContentValues, table: String): Boolean {
        val mime = row.getAsString(FileColumns.MIME_TYPE) ?: ""
        return when (table) {
            "images", "video", "audio" -> mime.startsWith(table.removeSuffix("s") + "/")
            "downloads" -> row.getAsString(FileColumns.DATA).startsWith(File(root(), "Download").path + "/")
            else -> true
        }
    }

    private fun rowOf(file: File): ContentValues {
        val mime = mimeOf(file.name)
        val rel = file.parentFile!!.relativeTo(root()).path
        return ContentValues().apply {
            put(FileColumns._ID, idOf(file.absolutePath))
            put(FileColumns.DATA, file.absolutePath)
            put(FileColumns.DISPLAY_NAME, file.name)
            put(FileColumns.TITLE, file.nameWithoutExtension)
            put(FileColumns.MIME_TYPE, mime)
            put(FileColumns.SIZE, file.length())
            put(FileColumns.DATE_MODIFIED, file.lastModified() / 1000)
            put(FileColumns.DATE_ADDED, file.lastModified() / 1000)
            put(FileColumns.RELATIVE_PATH, if (rel.isEmpty()) "" else "$rel/")
            put(FileColumns.BUCKET_DISPLAY_NAME, file.parentFile!!.name)
            put(FileColumns.IS_PENDING, 0)
            // Position + 1 gives MEDIA_TYPE_IMAGE 1, AUDIO 2 and VIDEO 3; other known types become
            // MEDIA_TYPE_DOCUMENT.
            put(FileColumns.MEDIA_TYPE, listOf("image/", "audio/", "video/").indexOfFirst { mime?.startsWith(it) == true }
                .let { if (it >= 0) it + 1 else if (mime == null) FileColumns.MEDIA_TYPE_NONE else FileColumns.MEDIA_TYPE_DOCUMENT })
            if (mime?.startsWith("video/") == true) put(MediaStore.Video.VideoColumns.DURATION, VIDEO_MS)
        }
    }

    /** All rows, pending ones too: the walked files, with the recorded inserts laid over them. */
    private fun rows(): List<ContentValues> {
        val out = LinkedHashMap<String, ContentValues>()
        val skip = listOf(File(root(), "Android/data"), File(root(), "Android/obb"))
        root().walkTopDown().onEnter { it !in skip }.filter { it.isFile }.forEach { out[it.absolutePath] = rowOf(it) }
        for ((path, values) in inserted) out[path] = rowOf(File(path)).apply { putAll(values) }
        return out.values.toList()
    }

    /** The rows a uri and a selection name; pending rows only for update and delete, as for their owner. */
    private fun pick(uri: Uri, selection: String?, args: Array<out String>?, pending: Boolean): List<ContentValues> {
        val (table, id) = table(uri)
        val where = Selection(selection ?: "", args)
        return rows().filter {
            inTable(it, table) && (id == null || it.getAsLong(FileColumns._ID) == id) &&
                (pending || it.getAsInteger(FileColumns.IS_PENDING) != 1) && where.matches(it)
        }
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        var rows = pick(uri, selection, selectionArgs, false)
        for (term in (sortOrder ?: "").split(',').filter { it.isNotBlank() }.reversed()) {
            val (col, dir) = term.trim().split(Regex("\\s+")).let { Pair(it[0], it.getOrNull(1)) }
            val cmp = Comparator<ContentValues> { a, b -> compare(a.get(col), b.get(col)) }
            rows = rows.sortedWith(if (dir.equals("desc", true)) cmp.reversed() else cmp)
        }
        // With no projection the columns come from the first row, and an empty result has only _ID
        // and DATA; MediaStore would give every column.
        val columns = projection ?: rows.firstOrNull()?.keySet()?.toTypedArray() ?: arrayOf(FileColumns._ID, FileColumns.DATA)
        return MatrixCursor(columns).apply { rows.forEach { row -> addRow(columns.map { row.get(it) }) } }
    }

    /** Records the row, at DATA or at a free name in the usual folder, and takes its bytes through openOutputStream. */
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val v = ContentValues(values ?: ContentValues())
        val table = table(uri).first
        val dir = File(root(), v.getAsString(FileColumns.RELATIVE_PATH)
            ?: mapOf("images" to "Pictures", "video" to "Movies", "audio" to "Music")[table] ?: "Download")
        val name = (v.getAsString(FileColumns.DISPLAY_NAME) ?: "file").let {
            if (it.contains('.')) it else it + (mapOf("image/jpeg" to ".jpg", "image/png" to ".png")[v.getAsString(FileColumns.MIME_TYPE)] ?: "")
        }
        var file = File(v.getAsString(FileColumns.DATA) ?: File(dir, name).path)
        var n = 0
        while (v.getAsString(FileColumns.DATA) == null && (file.exists() || file.path in inserted)) {
            file = File(dir, name.substringBeforeLast('.') + " (${++n})" + name.removePrefix(name.substringBeforeLast('.')))
        }
        v.put(FileColumns.DATA, file.path)
        inserted[file.path] = v
        val row = ContentUris.withAppendedId(if (table == "file") MediaStore.Files.getContentUri("external") else uri, idOf(file.path))
        // Not through openFile: Robolectric's ParcelFileDescriptor needs java.io opened to it on Java 17.
        shadowOf(context!!.contentResolver).registerOutputStreamSupplier(row) { file.also { it.parentFile?.mkdirs() }.outputStream() }
        return row
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        val hit = pick(uri, selection, selectionArgs, true)
        hit.forEach { inserted.getOrPut(it.getAsString(FileColumns.DATA)) { ContentValues() }.putAll(values ?: ContentValues()) }
        return hit.size
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val hit = pick(uri, selection, selectionArgs, true)
        hit.forEach { inserted.remove(it.getAsString(FileColumns.DATA)); File(it.getAsString(FileColumns.DATA)).delete() }
        return hit.size
    }

    override fun getType(uri: Uri): String? = pick(uri, null, null, true).firstOrNull()?.getAsString(FileColumns.MIME_TYPE)
}

/**
 * Values that both parse as numbers compare as numbers, others as strings, and null sorts first;
 * SQLite instead puts every number before any text.
 */
private fun compare(a: Any?, b: Any?): Int {
    if (a == null || b == null) return (if (a == null) 0 else 1) - (if (b == null) 0 else 1)
    val x = a.toString().toDoubleOrNull()
    val y = b.toString().toDoubleOrNull()
    return if (x != null && y != null) x.compareTo(y) else a.toString().compareTo(b.toString())
}

/** A WHERE clause as SQLite reads it: =, !=, <>, <, >, <=, >=, [NOT] LIKE, IS [NOT] NULL, NOT, AND, OR, (), ? args. */
private class Selection(text: String, private val args: Array<out String>?) {
    private val tokens = Regex("""'(?:[^']|'')*'|[A-Za-z_][A-Za-z_0-9.]*|\d+(?:\.\d+)?|<=|>=|!=|<>|[=<>()?]""")
        .findAll(text).map { it.value }.toList()
    private var i = 0
    private var arg = 0

    fun matches(row: ContentValues): Boolean {
        i = 0; arg = 0
        return tokens.isEmpty() || or(row)
    }

    private fun peek() = tokens.getOrNull(i)?.uppercase()

    private fun accept(word: String) = (peek() == word).also { if (it) i++ }

    // Both sides are always read, so the position stays right whatever the left side gave.
    private fun or(row: ContentValues): Boolean {
        var v = and(row)
        while (accept("OR")) and(row).let { v = v || it }
        return v
    }

    private fun and(row: ContentValues): Boolean {
        var v = not(row)
        while (accept("AND")) not(row).let { v = v && it }
        return v
    }

    /**
     * NOT before a comparison with NULL gives true here; in SQLite it stays NULL and the row is
     * left out.
     */
    private fun not(row: ContentValues): Boolean = if (accept("NOT")) !not(row) else term(row)

    private fun term(row: ContentValues): Boolean {
        if (accept("(")) return or(row).also { i++ }
        val left = value(row)
        if (accept("IS")) return ((left == null) != accept("NOT")).also { i++ }
        val neg = accept("NOT")
        val op = tokens[i++].uppercase()
        val right = value(row)
        if (left == null || right == null) return false
        val c = compare(left, right)
        return neg != when (op) {
            "LIKE" -> Regex(right.toString().map { when (it) { '%' -> ".*"; '_' -> "."; else -> Regex.escape("$it") } }
                .joinToString(""), setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)).matches(left.toString())
            "=" -> c == 0
            "!=", "<>" -> c != 0
            "<" -> c < 0
            ">" -> c > 0
            "<=" -> c <= 0
            ">=" -> c >= 0
            else -> throw IllegalArgumentException("unsupported operator $op in selection")
        }
    }

    private fun value(row: ContentValues): Any? {
        val t = tokens[i++]
        return when {
            t.startsWith("'") -> t.substring(1, t.length - 1).replace("''", "'")
            t == "?" -> args!![arg++]
            t[0].isDigit() -> t
            t.equals("NULL", true) -> null
            else -> row.get(t)
        }
    }
}
