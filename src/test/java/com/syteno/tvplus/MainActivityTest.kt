/*
 * Starts MainActivity with the playlist and TV provider, then checks that the list holds all
 * fourteen names, that the first channel plays, and that clicking a row plays the channel at that
 * position.
 */
package com.syteno.tvplus

import android.widget.ListView
import android.widget.VideoView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startListsThePlaylistAndPlaysTheFirstChannelThenARowClickPlaysItsChannel() {
        TvHost.registerTvProvider()
        val activity = TvHost.start().get()
        val list = activity.findViewById<ListView>(R.id.lvChannels)
        val player = shadowOf(activity.findViewById<VideoView>(R.id.playerView))

        assertEquals(14, list.adapter.count)
        assertEquals("VTV1", list.adapter.getItem(0))
        assertEquals("K+", list.adapter.getItem(13))
        assertEquals("1. VTV1", TvHost.playing(activity))
        assertEquals("https://stream.example/live/vtv1.m3u8", player.videoURIString)

        // Position 2 is the third row, so the display reads "3. VTV3".
        list.performItemClick(null, 2, 2L)
        assertEquals("3. VTV3", TvHost.playing(activity))
        assertEquals("https://stream.example/live/vtv3.m3u8", player.videoURIString)
    }
}
