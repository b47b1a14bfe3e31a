/*
 * Tests VoiceInterceptorService by showing it windows of text lines and reading which activity it
 * started and which global actions it performed. JUnit builds a fresh test instance, and with it a
 * fresh service, for each test. Two tests pass the started intent to a running MainActivity. The
 * last test sends voice_query and channel_index straight to the activity, with no service in
 * between.
 */
package com.syteno.tvplus

import android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK
import android.content.Intent
import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VoiceTest {
    private val service = Robolectric.setupService(VoiceInterceptorService::class.java)

    /** One event from [pkg] whose window holds [lines]; returns the intent that the service started. */
    private fun speak(vararg lines: String, pkg: String = "com.google.android.katniss", wait: Long = 2000): Intent? {
        TvHost.showToVoiceService(service, TvHost.screen(*lines), pkg, wait)
        // nextStartedActivity takes the intent off the queue; null when nothing was started.
        return shadowOf(TvHost.app).nextStartedActivity
    }

    @Test
    fun spokenChannelPlaysInTheRunningActivity() {
        TvHost.registerTvProvider()
        val controller = TvHost.start()

        // "vê tê vê" with the word "ba" must lead to the third entry, VTV3.
        controller.newIntent(speak("vê tê vê", "ba")!!)

        assertEquals("3. VTV3", TvHost.playing(controller.get()))
    }

    @Test
    fun anErrorLinePressesBackOnceAndStartsNothingAndOtherPackagesAreIgnored() {
        assertNull(speak("Xin lỗi, tôi không hiểu", pkg = "com.example.launcher"))
        assertEquals(emptyList<Int>(), shadowOf(service).globalActionsPerformed)

        assertNull(speak("Xin lỗi, tôi không hiểu"))
        assertEquals(listOf(GLOBAL_ACTION_BACK), shadowOf(service).globalActionsPerformed)
    }

    @Test
    fun aBarePrefixWaitsAndALaterEventWithTheNumberReplacesIt() {
        // 600 ms is shorter than the default wait, so the bare prefix has started nothing yet.
        assertNull(speak("vtv", wait = 600))

        assertEquals("vtv 5", speak("vtv", "năm")?.getStringExtra("voice_query"))
        // After two more seconds there is still no second start, so the number line replaced the
        // pending prefix rather than adding to it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(shadowOf(TvHost.app).nextStartedActivity)
    }

    @Test
    fun ignoredYoutubeLongAndListLinesGiveNoCommandAndANumberWordBecomesItsDigit() {
        // A hint line, a line naming a video, a line padded past 40 characters and a line inside a
        // ListView child must all yield no command.
        val root = TvHost.screen("hãy thử nói vtv 1", "video vtv 2", "vtv 3 " + "x".repeat(40))
        shadowOf(root).addChild(TvHost.screen("vtv 4").apply { className = "android.widget.ListView" })
        TvHost.showToVoiceService(service, root)
        assertNull(shadowOf(TvHost.app).nextStartedActivity)

        assertEquals("vtv 1", speak("vtv một")?.getStringExtra("voice_query"))
    }

    @Test
    fun onInterruptDropsAPendingCommand() {
        // With no wait the command is still pending when onInterrupt runs.
        assertNull(speak("htv 7", wait = 0))
        service.onInterrupt()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(shadowOf(TvHost.app).nextStartedActivity)
    }

    @Test
    fun spokenPrefixesReadAsTheirPrefixAnUnknownQueryKeepsTheChannelAndChannelIndexDecides() {
        TvHost.registerTvProvider()
        val controller = TvHost.start()
        fun play(query: String, index: Int = -1) = TvHost.playing(controller.newIntent(
            Intent().putExtra("voice_query", query).putExtra("channel_index", index)).get())

        assertEquals("9. VTV9", play("vờ tờ vờ 9"))
        assertEquals("10. HTV7", play("hát tề về 7"))
        assertEquals("13. VTC1", play("vê tê xê"))
        assertEquals("14. K+", play("k cộng"))
        // "mtv 5" matches nothing, so K+ from the previous intent keeps playing.
        assertEquals("14. K+", play("mtv 5"))
        // channel_index 4 is in range, so it wins over the query VTV1.
        assertEquals("5. VTV5", play("VTV1", index = 4))
    }
}
