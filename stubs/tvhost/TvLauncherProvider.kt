/*
 * Stand-in for the TV launcher's provider (content://android.media.tv), which belongs to the TV
 * host and is absent under Robolectric. It keeps channel and preview-program rows in memory and
 * channel logos in files. The start and the tests register it with
 * Robolectric.setupContentProvider(TvLauncherProvider::class.java, TvContract.AUTHORITY).
 */
package tvhost

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.media.tv.TvContract.PreviewPrograms
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.BaseColumns
import java.io.File

class TvLauncherProvider : ContentProvider() {
    private val tables = mapOf("channel" to sortedMapOf<Long, ContentValues>(), "preview_program" to sortedMapOf())
    private var nextId = 1L

    override fun onCreate() = true

    override fun getType(uri: Uri): String? = null

    private fun table(uri: Uri) = tables[uri.pathSegments[0]] ?: throw IllegalArgumentException("Unknown URI $uri")

    /** The rows that a URI names: one by id (`table/<id>`), a channel's programs (`?channel=<id>`), or all. */
    private fun rows(uri: Uri): Map<Long, ContentValues> {
        val id = uri.pathSegments.getOrNull(1)?.toLong()
        val channel = uri.getQueryParameter("channel")
        return table(uri).filter { (rowId, values) ->
            (id == null || rowId == id) &&
                (channel == null || values.getAsString(PreviewPrograms.COLUMN_CHANNEL_ID) == channel)
        }
    }

    @Synchronized
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = nextId++
        table(uri)[id] = ContentValues(values ?: ContentValues())
        return ContentUris.withAppendedId(uri, id)
    }

    @Synchronized
    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor {
        val rows = rows(uri)
        val columns = projection ?: (listOf(BaseColumns._ID) + rows.values.flatMap { it.keySet() }).distinct().toTypedArray()
        return MatrixCursor(columns).apply {
            rows.forEach { (id, values) -> addRow(columns.map { if (it == BaseColumns._ID) id else values.get(it) }) }
        }
    }

    @Synchronized
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val ids = rows(uri).keys
        table(uri).keys.removeAll(ids)
        if (uri.pathSegments[0] == "channel") {
            tables.getValue("preview_program").values.removeAll { it.getAsLong(PreviewPrograms.COLUMN_CHANNEL_ID) in ids }
        }
        return ids.size
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    /** `channel/<id>/logo`: the logo's bytes, kept in a file of the provider's own. */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(context!!.cacheDir, "channel_logo_${uri.pathSegments[1]}"), ParcelFileDescriptor.parseMode(mode))
}
