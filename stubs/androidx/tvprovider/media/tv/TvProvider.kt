/*
 * Stand-in for androidx.tvprovider, which the registries do not serve: just the members that
 * TvRecommendationHelper calls, doing their work through the ContentResolver on the TV provider's
 * URIs from the framework's android.media.tv.TvContract.
 */
package androidx.tvprovider.media.tv

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.tv.TvContract
import android.media.tv.TvContract.Channels
import android.media.tv.TvContract.PreviewPrograms
import android.net.Uri

class PreviewChannel internal constructor(
    val id: Long,
    val displayName: String?,
    internal val description: String? = null,
    internal val logo: Bitmap? = null,
    internal val appLinkIntentUri: Uri? = null
) {
    class Builder {
        private var displayName: String? = null
        private var description: String? = null
        private var logo: Bitmap? = null
        private var appLinkIntentUri: Uri? = null

        fun setDisplayName(displayName: String) = apply { this.displayName = displayName }
        fun setDescription(description: String) = apply { this.description = description }
        fun setLogo(logo: Bitmap) = apply { this.logo = logo }
        fun setAppLinkIntentUri(uri: Uri) = apply { appLinkIntentUri = uri }
        fun build() = PreviewChannel(-1L, displayName, description, logo, appLinkIntentUri)
    }
}

class PreviewProgram internal constructor(internal val values: ContentValues) {
    class Builder {
        private val values = ContentValues()

        fun setChannelId(channelId: Long) = apply { values.put(PreviewPrograms.COLUMN_CHANNEL_ID, channelId) }
        fun setTitle(title: String) = apply { values.put(PreviewPrograms.COLUMN_TITLE, title) }
        fun setDescription(description: String) =
            apply { values.put(PreviewPrograms.COLUMN_SHORT_DESCRIPTION, description) }
        fun setIntent(intent: Intent) =
            apply { values.put(PreviewPrograms.COLUMN_INTENT_URI, intent.toUri(Intent.URI_INTENT_SCHEME)) }
        fun setType(type: Int) = apply { values.put(PreviewPrograms.COLUMN_TYPE, type) }
        fun setPosterArtAspectRatio(ratio: Int) =
            apply { values.put(PreviewPrograms.COLUMN_POSTER_ART_ASPECT_RATIO, ratio) }
        fun setPosterArtUri(uri: Uri) = apply { values.put(PreviewPrograms.COLUMN_POSTER_ART_URI, uri.toString()) }
        fun setWeight(weight: Int) = apply { values.put(PreviewPrograms.COLUMN_WEIGHT, weight) }
        fun build() = PreviewProgram(ContentValues(values))
    }
}

class PreviewChannelHelper(private val context: Context) {

    /**
     * This stub reads only the id and display name, so the other fields come back null; the
     * library's helper builds each channel from a full projection.
     */
    val allChannels: List<PreviewChannel>
        get() = context.contentResolver.query(
            Channels.CONTENT_URI, arrayOf(Channels._ID, Channels.COLUMN_DISPLAY_NAME), null, null, null
        )?.use { cursor ->
            buildList { while (cursor.moveToNext()) add(PreviewChannel(cursor.getLong(0), cursor.getString(1))) }
        } ?: emptyList()

    /** Inserts the channel row and writes its logo; returns the new channel id, or -1. */
    fun publishChannel(channel: PreviewChannel): Long {
        val values = ContentValues().apply {
            put(Channels.COLUMN_TYPE, Channels.TYPE_PREVIEW)
            put(Channels.COLUMN_DISPLAY_NAME, channel.displayName)
            put(Channels.COLUMN_DESCRIPTION, channel.description)
            put(Channels.COLUMN_APP_LINK_INTENT_URI, channel.appLinkIntentUri?.toString())
        }
        val uri = context.contentResolver.insert(Channels.CONTENT_URI, values) ?: return -1L
        val id = ContentUris.parseId(uri)
        // When no stream opens, this stub skips the logo and keeps the channel; the library's
        // helper deletes the channel and throws an IOException.
        channel.logo?.let { logo ->
            context.contentResolver.openOutputStream(TvContract.buildChannelLogoUri(id))?.use {
                logo.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        }
        return id
    }

    fun publishPreviewProgram(program: PreviewProgram): Long =
        context.contentResolver.insert(PreviewPrograms.CONTENT_URI, program.values)?.let(ContentUris::parseId) ?: -1L
}

object TvContractCompat {
    fun buildChannelUri(channelId: Long): Uri = TvContract.buildChannelUri(channelId)

    fun buildPreviewProgramsUriForChannel(channelId: Long): Uri =
        TvContract.buildPreviewProgramsUriForChannel(channelId)

    fun requestChannelBrowsable(context: Context, channelId: Long) =
        TvContract.requestChannelBrowsable(context, channelId)

    object PreviewProgramColumns {
        const val TYPE_CHANNEL = PreviewPrograms.TYPE_CHANNEL
        const val ASPECT_RATIO_16_9 = PreviewPrograms.ASPECT_RATIO_16_9
    }
}
