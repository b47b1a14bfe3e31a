package com.syteno.tvplus

import android.widget.ListView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start (see README): run with `mvn -q test -Dtest=TvPlusExample [-Dpick=N]`.
 * It does the host's part and prints what each step left.
 */
@RunWith(RobolectricTestRunner::class)
class TvPlusExample {
    @Test
    fun run() {
        val activity = TvHost.start().get()
        val list = activity.findViewById<ListView>(R.id.lvChannels)
        println("Channel list:")
        for (i in 0 until list.adapter.count) println("  ${i + 1}. ${list.adapter.getItem(i)}")
        println("Playing: ${TvHost.playing(activity)}")

        System.getProperty("pick")?.toInt()?.let { pick ->
            list.performItemClick(null, pick - 1, pick - 1L)
            println("Row $pick clicked; playing: ${TvHost.playing(activity)}")
        }
    }
}
