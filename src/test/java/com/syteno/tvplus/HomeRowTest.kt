/*
 * Checks, under Robolectric, the channel rows and preview-program cards that
 * TvRecommendationHelper.updateHomeRecommendations leaves in the in-memory TV provider. The
 * provider is registered before each test. The first test starts MainActivity through
 * TvHost.start, which waits for the update. The others call the helper directly on a blocking
 * coroutine. Every test reads the provider's rows back through TvHost.homeChannels and
 * TvHost.cards.
 */
package com.syteno.tvplus

import android.content.ContentValues
import android.content.Intent
import android.media.tv.TvContract.Channels
import android.media.tv.TvContract.PreviewPrograms
import android.widget.ListView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeRowTest {
    /**
     * The display name that the single home channel must carry.
     */
    private val featured = "Kênh nổi bật"

    @Before
    fun registerProvider() = TvHost.registerTvProvider()

    private fun update(channels: List<Channel>) =
        runBlocking { TvRecommendationHelper.updateHomeRecommendations(TvHost.app, channels) }

    /**
     * Gives channels CH1…CHn, each with its own logo and stream URL.
     */
    private fun channels(count: Int) = (1..count).map { Channel("CH$it", "G", "https://logo.example/$it.png", "u$it") }

    private fun insertChannel(name: String) =
        TvHost.app.contentResolver.insert(Channels.CONTENT_URI, ContentValues().apply { put(Channels.COLUMN_DISPLAY_NAME, name) })!!

    @Test
    fun startWritesTwelveCardsIntoOneFeaturedChannelAndACardOpensItsChannel() {
        // Adapter items are the names in list order, compared with card titles and voice queries.
        val names = TvHost.start().get().findViewById<ListView>(R.id.lvChannels).adapter

        val home = TvHost.homeChannels()
        assertEquals(listOf(featured), home.map { it.getAsString(Channels.COLUMN_DISPLAY_NAME) })
        val cards = TvHost.cards()
        // Twelve cards are expected, while MainActivityTest counts fourteen playlist entries.
        assertEquals(12, cards.size)
        cards.forEachIndexed { i, card ->
            assertEquals(home[0].getAsString(Channels._ID), card.getAsString(PreviewPrograms.COLUMN_CHANNEL_ID))
            val intent = Intent.parseUri(card.getAsString(PreviewPrograms.COLUMN_INTENT_URI), Intent.URI_INTENT_SCHEME)
            assertEquals(i, intent.getIntExtra("channel_index", -1))
            assertEquals(names.getItem(i), intent.getStringExtra("voice_query"))
            assertEquals(names.getItem(i), card.getAsString(PreviewPrograms.COLUMN_TITLE))
        }

        // Card five holds channel_index 4, so a fresh activity started with it plays "5. VTV5".
        val card = Intent.parseUri(cards[4].getAsString(PreviewPrograms.COLUMN_INTENT_URI), Intent.URI_INTENT_SCHEME)
        assertEquals("5. VTV5", TvHost.playing(TvHost.start(card).get()))
    }

    @Test
    fun otherAppChannelsGoTheFeaturedOneIsReusedAndASecondCallLeavesNoDuplicates() {
        // A channel under another name must be removed, while the one already named featured must
        // survive with its id.
        insertChannel("Kênh cũ")
        val kept = insertChannel(featured).lastPathSegment

        update(channels(3))
        // Running the update twice must still leave exactly three cards.
        update(channels(3))

        assertEquals(listOf(kept), TvHost.homeChannels().map { it.getAsString(Channels._ID) })
        assertEquals(listOf("CH1", "CH2", "CH3"), TvHost.cards().map { it.getAsString(PreviewPrograms.COLUMN_TITLE) })
    }

    @Test
    fun anEmptyListLeavesTheRowAsItWas() {
        update(channels(2))
        val before = TvHost.cards()

        // An empty list must leave both the cards and the one home channel unchanged.
        update(emptyList())

        assertEquals(before, TvHost.cards())
        assertEquals(1, TvHost.homeChannels().size)
    }

    @Test
    fun logoIsEncodedIntoTheCardUrlAndAnEmptyLogoGivesNoPoster() {
        update(listOf(Channel("A", "G", "https://logo.example/a.png?w=1&h=2", "u"), Channel("B", "G", "", "u")))

        val (withLogo, withoutLogo) = TvHost.cards()
        // The logo goes percent-encoded into the logo parameter of the card URL; an empty logo
        // leaves the poster column null.
        assertEquals("https://cards.example/iptv/card.php?logo=https%3A%2F%2Flogo.example%2Fa.png%3Fw%3D1%26h%3D2",
            withLogo.getAsString(PreviewPrograms.COLUMN_POSTER_ART_URI))
        assertNull(withoutLogo.getAsString(PreviewPrograms.COLUMN_POSTER_ART_URI))
    }
}
