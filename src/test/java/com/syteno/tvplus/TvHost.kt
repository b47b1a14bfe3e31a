package com.syteno.tvplus

import android.content.ContentValues
import android.content.Intent
import android.database.DatabaseUtils
import android.media.tv.TvContract
import android.net.Uri
import android.os.Looper
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView
import java.time.Duration
import kotlinx.coroutines.job
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import tvhost.TvLauncherProvider

/** The host's part for the tests and the start: the TV provider, and MainActivity started as the launcher does. */
object TvHost {
    val app get() = RuntimeEnvironment.getApplication()

    fun launchIntent(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    fun registerTvProvider() {
        Robolectric.setupContentProvider(TvLauncherProvider::class.java, TvContract.AUTHORITY)
    }

    /** Starts MainActivity and lets its home-row update finish. */
    fun start(intent: Intent = launchIntent()): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val work = controller.get().scope.coroutineContext.job
        while (work.children.any { it.isActive }) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return controller
    }

    /** What the activity shows as playing: the channel's number and name. */
    fun playing(activity: MainActivity) = activity.findViewById<TextView>(R.id.osdChannelName).text.toString()

    fun rows(uri: Uri): List<ContentValues> = app.contentResolver.query(uri, null, null, null, null)!!.use { cursor ->
        buildList { while (cursor.moveToNext()) add(ContentValues().also { DatabaseUtils.cursorRowToContentValues(cursor, it) }) }
    }

    fun homeChannels() = rows(TvContract.Channels.CONTENT_URI)

    fun cards() = rows(TvContract.PreviewPrograms.CONTENT_URI)

    /** A window whose nodes hold [lines]. */
    fun screen(vararg lines: String): AccessibilityNodeInfo = AccessibilityNodeInfo.obtain().also { root ->
        for (line in lines) shadowOf(root).addChild(AccessibilityNodeInfo.obtain().apply { text = line })
    }

    /**
     * Shows [root] to the voice service in one window-state event from [pkg], then runs the main
     * looper for [wait] ms (by default past the service's delays and its 1.5 s lock).
     */
    fun showToVoiceService(service: VoiceInterceptorService, root: AccessibilityNodeInfo,
                           pkg: String = "com.google.android.katniss", wait: Long = 2000) {
        shadowOf(service).setRootInActiveWindow(root)
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply {
            packageName = pkg
        })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait))
    }
}
