/*
 * Runs the app as the TV host would and prints what each step leaves, steered by system
 * properties, not assertions. It starts MainActivity and prints the channel list, the playing
 * channel and the home row. Optionally it then clicks row pick, opens card number card through
 * newIntent on the same controller, and shows the voice lines, split on "|", to a new
 * VoiceInterceptorService. An intent the service starts goes on to the activity.
 */
package com.syteno.tvplus

import android.content.Intent
import android.media.tv.TvContract.Channels
import android.media.tv.TvContract.PreviewPrograms
import android.widget.ListView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start (see README): `mvn -q test -Dtest=TvPlusExample [-Dpick=N] [-Dcard=N] [-Dvoice="line|line"]`.
 * It does the host's part and prints what each step left.
 */
@RunWith(RobolectricTestRunner::class)
class TvPlusExample {
    @Test
    fun run() {
        TvHost.registerTvProvider()
        val controller = TvHost.start()
        val activity = controller.get()
        val list = activity.findViewById<ListView>(R.id.lvChannels)
        println("Channel list:")
        // Numbers are one-based, matching the on-screen number.
        for (i in 0 until list.adapter.count) println("  ${i + 1}. ${list.adapter.getItem(i)}")
        println("Playing: ${TvHost.playing(activity)}")

        // Read once before any step, so card refers to the row as first written.
        val cards = TvHost.cards()
        println("Home row:")
        TvHost.homeChannels().forEach { println("  [${it.getAsString(Channels.COLUMN_DISPLAY_NAME)}]") }
        cards.forEachIndexed { i, card ->
            println("  card ${i + 1}: ${card.getAsString(PreviewPrograms.COLUMN_TITLE)} | " +
                "${card.getAsString(PreviewPrograms.COLUMN_SHORT_DESCRIPTION)} | ${card.getAsString(PreviewPrograms.COLUMN_POSTER_ART_URI)}")
        }

        // pick is one-based; a non-numeric value makes toInt throw.
        System.getProperty("pick")?.toInt()?.let { pick ->
            list.performItemClick(null, pick - 1, pick - 1L)
            println("Row $pick clicked; playing: ${TvHost.playing(activity)}")
        }

        // Also one-based; a number past the card count throws from the list index.
        System.getProperty("card")?.toInt()?.let { card ->
            val intent = Intent.parseUri(cards[card - 1].getAsString(PreviewPrograms.COLUMN_INTENT_URI), Intent.URI_INTENT_SCHEME)
            // Goes to the running activity's onNewIntent, not a new activity.
            controller.newIntent(intent)
            println("Card $card opened; playing: ${TvHost.playing(activity)}")
        }

        System.getProperty("voice")?.let { voice ->
            val service = Robolectric.setupService(VoiceInterceptorService::class.java)
            val lines = voice.split("|")
            TvHost.showToVoiceService(service, TvHost.screen(*lines.toTypedArray()))
            // The count of global actions is printed as the number of Back presses.
            println("Voice screen shows $lines; Back presses: ${shadowOf(service).globalActionsPerformed.size}")
            // Null when the service started nothing, so both fields print null.
            val started = shadowOf(TvHost.app).nextStartedActivity
            println("Service started: ${started?.component?.shortClassName} voice_query=${started?.getStringExtra("voice_query")}")
            started?.let { controller.newIntent(it) }
            println("Playing: ${TvHost.playing(activity)}")
        }
    }
}
