package com.syteno.tvplus

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.VideoView

class MainActivity : Activity() {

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

        if (channels.isNotEmpty()) play(0)
    }

    private fun play(index: Int) {
        val channel = channels[index]
        playerView.setVideoURI(Uri.parse(channel.url))
        playerView.start()
        osdChannelName.text = "${index + 1}. ${channel.name}"
    }

    /** Reads the shipped M3U playlist: each `#EXTINF` line, then its stream URL. */
    private fun readPlaylist(): List<Channel> {
        val result = mutableListOf<Channel>()
        var info: String? = null
        for (raw in assets.open("channels.m3u").bufferedReader().use { it.readLines() }) {
            val line = raw.trim()
            if (line.startsWith("#EXTINF")) {
                info = line
            } else if (line.isNotEmpty() && !line.startsWith("#") && info != null) {
                result.add(Channel(info.substringAfterLast(',').trim(), attribute(info, "group-title"),
                    attribute(info, "tvg-logo"), line))
                info = null
            }
        }
        return result
    }

    private fun attribute(info: String, key: String) =
        Regex("$key=\"([^\"]*)\"").find(info)?.groupValues?.get(1) ?: ""
}
