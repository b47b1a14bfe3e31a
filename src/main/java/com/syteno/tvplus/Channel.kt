package com.syteno.tvplus

/** One entry of the M3U playlist: its name, group-title, tvg-logo (may be empty) and stream URL. */
data class Channel(val name: String, val group: String, val logo: String, val url: String)
