/*
 * Plays one entry of the bundled channels.m3u playlist in a VideoView and chooses that entry from
 * the intent that started or reopened the activity. onCreate parses the playlist once into
 * channels, fills the list so each row position is an index into channels, and passes the same
 * list to the home-row update on the scope's main-thread coroutine. It then plays the requested
 * channel, or the first. onNewIntent repeats the choice for the running activity. The choice uses
 * channel_index when it is in range, and otherwise matches voice_query against the channel names.
 */
package com.syteno.tvplus

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.VideoView
import java.util.Locale
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class MainActivity : Activity() {

    /**
     * Internal so the test host can wait on this job's children until the home-row update ends;
     * onDestroy cancels it.
     */
    internal val scope = MainScope()
    private var channels: List<Channel> = emptyList()
    private lateinit var playerView: VideoView
    private lateinit var osdChannelName: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        playerView = findViewById(R.id.playerView)
        osdChannelName = findViewById(R.id.osdChannelName)

        channels = readPlaylist()
        val lvChannels = findViewById<ListView>(R.id.lvChannels)
        lvChannels.adapter = ArrayAdapter(this, R.layout.item_channel, R.id.tvItemName, channels.map { it.name })
        lvChannels.setOnItemClickListener { _, _, position, _ -> play(position) }

        // The home row gets the list in the order shown, so a card's channel_index names the same channel.
        scope.launch { TvRecommendationHelper.updateHomeRecommendations(this@MainActivity, channels) }

        // play indexes channels directly, so an empty playlist plays nothing; a missing or
        // unmatched request falls back to the first channel.
        if (channels.isNotEmpty()) play(requestedChannel(intent) ?: 0)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        requestedChannel(intent)?.let { play(it) }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    /** A home-screen card brings channel_index (which decides) and voice_query; the voice service brings voice_query. */
    private fun requestedChannel(intent: Intent): Int? {
        val index = intent.getIntExtra("channel_index", -1)
        // A missing extra gives -1, which like any out-of-range index falls through to the voice
        // query.
        if (index in channels.indices) return index
        return intent.getStringExtra("voice_query")?.let { findChannel(it) }
    }

    /** The channel a spoken query names: an exact name first, else the first name that contains it. */
    private fun findChannel(query: String): Int? {
        var spoken = query.lowercase(Locale.ROOT)
        // The spoken forms are replaced on the lowercased text before spaces go, e.g. "vờ tờ vờ 9"
        // becomes "vtv 9", then "vtv9", which equals the normalized "VTV9".
        SPOKEN_PREFIXES.forEach { (words, prefix) -> spoken = spoken.replace(words, prefix) }
        val wanted = spoken.replace(WHITESPACE, "")
        // Without this check, a blank query would match the first name, since every string
        // contains "".
        if (wanted.isEmpty()) return null
        val names = channels.map { it.name.lowercase(Locale.ROOT).replace(WHITESPACE, "") }
        // An exact match wins over an earlier name that merely contains the query; null when
        // neither exists.
        return names.indexOf(wanted).takeIf { it >= 0 } ?: names.indexOfFirst { it.contains(wanted) }.takeIf { it >= 0 }
    }

    private fun play(index: Int) {
        val channel = channels[index]
        playerView.setVideoURI(Uri.parse(channel.url))
        playerView.start()
        // The on-screen number is one-based: index 2 shows "3. VTV3".
        osdChannelName.text = "${index + 1}. ${channel.name}"
    }

    /** Reads the shipped M3U playlist: each `#EXTINF` line, then its stream URL. */
    private fun readPlaylist(): List<Channel> {
        val result = mutableListOf<Channel>()
        var info: String? = null
        // readLines runs inside use, so the asset stream is closed before parsing starts.
        for (raw in assets.open("channels.m3u").bufferedReader().use { it.readLines() }) {
            val line = raw.trim()
            if (line.startsWith("#EXTINF")) {
                // A later #EXTINF with no URL between replaces the earlier one.
                info = line
            } else if (line.isNotEmpty() && !line.startsWith("#") && info != null) {
                // The name is taken after the last comma, so commas inside quoted attributes do
                // not cut it.
                result.add(Channel(info.substringAfterLast(',').trim(), attribute(info, "group-title"),
                    attribute(info, "tvg-logo"), line))
                // Reset so a second URL line without its own #EXTINF is skipped.
                info = null
            }
        }
        return result
    }

    /**
     * Gives the first key="…" value, or "" when the attribute is absent.
     */
    private fun attribute(info: String, key: String) =
        Regex("$key=\"([^\"]*)\"").find(info)?.groupValues?.get(1) ?: ""

    companion object {
        /**
         * Applied to both query and names, so "VTV 1" and "vtv1" compare equal.
         */
        private val WHITESPACE = Regex("\\s+")

        // The spoken forms that VoiceInterceptorService.TV_KEYWORDS lists for a channel prefix.
        private val SPOKEN_PREFIXES = mapOf(
            "vê tê vê" to "vtv", "vờ tờ vờ" to "vtv", "h t v" to "htv", "hát tê vê" to "htv",
            "hát tề về" to "htv", "vê tê xê" to "vtc", "k cộng" to "k+"
        )
    }
}
