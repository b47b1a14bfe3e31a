package com.syteno.tvplus

import android.content.Intent
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/** The host's part for the tests and the start: MainActivity started from the app's launch intent. */
object TvHost {
    val app get() = RuntimeEnvironment.getApplication()

    fun launchIntent(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    fun start(intent: Intent = launchIntent()): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    /** What the activity shows as playing: the channel's number and name. */
    fun playing(activity: MainActivity) = activity.findViewById<TextView>(R.id.osdChannelName).text.toString()
}
