/*
 * Syncs a list of channels to the Android TV home screen as one preview channel row. Inside a
 * single IO coroutine it removes other rows owned by the app, finds or publishes the row named
 * "Kênh nổi bật", empties it, and then publishes one preview program per channel. Every failure is
 * logged or ignored, so the caller never gets an exception.
 */
package com.syteno.tvplus

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import androidx.tvprovider.media.tv.PreviewChannel
import androidx.tvprovider.media.tv.PreviewChannelHelper
import androidx.tvprovider.media.tv.PreviewProgram
import androidx.tvprovider.media.tv.TvContractCompat
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object TvRecommendationHelper {
    private const val PREF_KEY_CHANNEL_ID = "tv_home_channel_id"

    /**
     * Xoá các channels cũ của app trên TV Launcher, chỉ giữ lại (hoặc tạo mới) 1 channel duy nhất "Kênh nổi bật"
     * và ghi tối đa 12 kênh vào đó.
     */
    suspend fun updateHomeRecommendations(context: Context, channels: List<Channel>) {
        // Preview channels need API 26, so older devices return without touching the launcher.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        // An empty list returns before any deletion, so the existing rows stay as they are.
        if (channels.isEmpty()) return

        // Content-provider inserts and deletes block, so all of this work runs on the IO
        // dispatcher.
        withContext(Dispatchers.IO) {
            try {
                val helper = PreviewChannelHelper(context)

                // Xoá mọi channels của app, trừ channel "Kênh nổi bật"
                for (ch in helper.allChannels) {
                    // Rows are matched only by display name, and a failed delete is ignored so the
                    // loop goes on to the next row.
                    if (ch.displayName != "Kênh nổi bật") {
                        try {
                            context.contentResolver.delete(TvContractCompat.buildChannelUri(ch.id), null, null)
                        } catch (ignored: Exception) {}
                    }
                }

                // Tạo hoặc lấy channel cố định "Kênh nổi bật"
                val currentChannel = helper.allChannels.find { it.displayName == "Kênh nổi bật" }
                
                // The channel list is queried again after the deletions, and `find` returns the
                // first row with a matching name.
                val channelId = if (currentChannel == null) {
                    val appLogo: Bitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
                    val channelBuilder = PreviewChannel.Builder()
                        .setDisplayName("Kênh nổi bật")
                        .setDescription("Truyền hình trực tuyến chất lượng cao TVPlus")
                        .setLogo(appLogo)
                        .setAppLinkIntentUri(Uri.parse("tdstv://play/0"))
                    
                    val uri = helper.publishChannel(channelBuilder.build())
                    // `requestChannelBrowsable` receives the id returned by `publishChannel`, so a
                    // newly created row is asked to be shown.
                    TvContractCompat.requestChannelBrowsable(context, uri)
                    uri
                } else {
                    currentChannel.id
                }

                // An id of -1 stops the update before any programs are deleted or written.
                if (channelId == -1L) return@withContext

                // Xóa hết chương trình nội bộ của channel để ghi sạch mới toàn bộ
                try {
                    // Clearing the row first keeps programs from earlier calls from piling up, and
                    // if the clear fails, publishing still goes ahead.
                    context.contentResolver.delete(TvContractCompat.buildPreviewProgramsUriForChannel(channelId), null, null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Ghi tối đa 12 kênh hiện tại vào channel duy nhất này
                val topChannels = channels.take(12)
                // The index is the position in the given list and serves as both the extra and the
                // weight, so the third channel gets `channel_index` 2 and weight 2.
                for ((index, channel) in topChannels.withIndex()) {
                    val playIntent = Intent(context, MainActivity::class.java).apply {
                        action = Intent.ACTION_VIEW
                        putExtra("channel_index", index)
                        putExtra("voice_query", channel.name)
                    }

                    val programBuilder = PreviewProgram.Builder()
                        .setChannelId(channelId)
                        .setTitle(channel.name)
                        .setDescription("Nhóm: ${channel.group} | TVPlus")
                        .setIntent(playIntent)
                        .setType(TvContractCompat.PreviewProgramColumns.TYPE_CHANNEL)
                        .setPosterArtAspectRatio(TvContractCompat.PreviewProgramColumns.ASPECT_RATIO_16_9)
                        .setWeight(index)

                    if (channel.logo.isNotEmpty()) {
                        // Encoding keeps characters such as `&` or `?` in the logo URL inside the
                        // single `logo` query parameter.
                        val encodedLogo = URLEncoder.encode(channel.logo, "UTF-8")
                        val cardUrl = "https://cards.example/iptv/card.php?logo=$encodedLogo"
                        programBuilder.setPosterArtUri(Uri.parse(cardUrl))
                    }

                    // A failed program is logged, and the remaining programs are still published.
                    try {
                        helper.publishPreviewProgram(programBuilder.build())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
