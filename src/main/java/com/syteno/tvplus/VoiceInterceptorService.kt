package com.syteno.tvplus

import android.accessibilityservice.AccessibilityService
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import java.util.Locale

class VoiceInterceptorService : AccessibilityService() {

    private var pendingRunnable: Runnable? = null
    private val handler = Handler(Looper.getMainLooper())

    companion object {
        private const val TAG = "VOICE_DEBUG"
        private var isHandling = false
        private var lastTriggerTime = 0L

        // Từ khóa lỗi: gặp là bấm Back để thoát trợ lý
        private val ERROR_PHRASES = listOf(
            "xin lỗi", "không thể", "không hiểu", "không tìm", "âm lượng", "chưa hiểu"
        )

        // DANH SÁCH CÂU CẤM ĐEN: Thấy câu này là bỏ qua ngay
        private val IGNORE_PHRASES = listOf(
            "hãy thử nói", "tìm kiếm", "đang tìm", "đang nghe", "đây là",
            "nhấn vào nút", "hãy hỏi tôi", "thử một gợi ý",
            "thời tiết", "gửi ý kiến", "thay đổi"
        )

        // GIÁN ĐIỆP NHẠC / YOUTUBE
        private val YOUTUBE_PHRASES = listOf(
            "nhạc", "karaoke", "phim lẻ", "phim bộ", "youtube", "bài hát", "ca sĩ", "liên khúc", "hát", "hài", "video"
        )

        // KHUNG BẮT BUỘC: Phải chứa nội dung kênh/phim
        private val TV_KEYWORDS = listOf(
            "vtv", "vê tê vê", "vờ tờ vờ", "htv", "h t v", "hát tê vê", "hát tề về", "htvc", "ca nhạc",
            "du lịch", "cuộc sống", "gia đình", "thuần việt", "phụ nữ", "vĩnh long", "thvl", "sctv", "vtc",
            "vê tê xê", "today", "hbo", "cinemax", "fox", "star", "box", "discovery", "animal", "cartoon", "disney",
            "k+", "k cộng", "qpvn", "quốc phòng", "an ninh", "antv", "bóng đá", "thể thao", "phim tổng hợp", "phim việt", "giải trí",
            "on việt", "on phim", "an giang", "bà rịa", "vũng tàu", "bạc liêu", "bắc giang", "bắc kạn", "bắc ninh",
            "bến tre", "bình dương", "bình định", "bình phước", "bình thuận", "cà mau", "cao bằng", "cần thơ",
            "đà nẵng", "đắk lắk", "đắk nông", "điện biên", "đồng nai", "đồng tháp", "gia lai", "hà giang",
            "hà nam", "hà nội", "hà tĩnh", "hải dương", "hải phòng", "hậu giang", "hòa bình", "hưng yên",
            "khánh hòa", "kiên giang", "kon tum", "lai châu", "lâm đồng", "lạng sơn", "lào cai", "long an",
            "nam định", "nghệ an", "ninh bình", "ninh thuận", "phú thọ", "phú yên", "quảng bình", "quảng nam",
            "quảng ngãi", "quảng ninh", "quảng trị", "sóc trăng", "sơn la", "tây ninh", "thái bình", "thái nguyên",
            "thanh hóa", "thừa thiên", "huế", "tiền giang", "trà vinh", "tuyên quang", "vĩnh phúc", "yên bái"
        )

        // BẢN ĐỒ SỐ: Rất quan trọng để bắt lệnh nói tiếng Việt
        private val NUMBER_MAP = mapOf(
            "một" to "1", "hai" to "2", "ba" to "3", "bốn" to "4", "năm" to "5",
            "sáu" to "6", "bảy" to "7", "tám" to "8", "chín" to "9", "mười" to "10"
        )

        private var lastErrorTime = 0L
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        // onAccessibilityEvent bắn liên tục. Phải bọc try để service không chết.
        val ev = event ?: return
        try {
            val pkgName = ev.packageName?.toString()?.lowercase(Locale.ROOT) ?: ""
            val now = System.currentTimeMillis()

            // The lock lives in the companion object, so it is shared by every instance. It also
            // expires on its own 1000 ms after a trigger, even if the 1500 ms reset never runs.
            if (isHandling) {
                if (now - lastTriggerTime > 1000L) isHandling = false else return
            }

            // CHỈ QUÉT CÁC GÓI TÌM KIẾM CỦA GOOGLE (Assistant / Voice Interaction)
            val isGoogleVoice = pkgName.contains("katniss") || pkgName.contains("search") || pkgName.contains("assistant") || pkgName.contains("quicksearchbox")
            if (!isGoogleVoice) return

            // Lấy dữ liệu an toàn từ rootInActiveWindow, không có thì dùng source của event
            val rootNode: AccessibilityNodeInfo? = try {
                rootInActiveWindow ?: ev.source
            } catch (e: Throwable) { null }

            if (rootNode == null) return

            // Quét nội dung màn hình
            val textList = mutableListOf<String>()
            extractTextNodes(rootNode, textList)

            if (textList.isEmpty()) return

            // KIỂM TRA LỖI "XIN LỖI"
            for (msg in textList) {
                val lowerMsg = msg.lowercase(Locale.ROOT)
                val isError = ERROR_PHRASES.any { lowerMsg.contains(it) }

                if (isError) {
                    // Back is pressed at most once every 2 s. The return below still runs while
                    // throttled, so an error screen never yields a command.
                    if (now - lastErrorTime > 2000L) {
                        lastErrorTime = now
                        // Lambda chạy sau qua handler nên phải tự bọc try
                        handler.post {
                            try { performGlobalAction(GLOBAL_ACTION_BACK) } catch (_: Throwable) {}
                        }
                    }
                    return
                }
            }

            // QUÉT TỪ KHÓA HỢP LỆ (Kênh/Phim)
            var matchedText = ""
            var extractedDigits = ""

            for (rawMsg in textList) {
                var lowerMsg = rawMsg.lowercase(Locale.ROOT).trim()

                // Number words are replaced only as whole words, so "vtv một" becomes "vtv 1".
                // Entries run in map order, so "mười một" becomes "10 1".
                NUMBER_MAP.forEach { (word, digit) ->
                    val pattern = "(?<=\\s|^)$word(?=\\s|$)"
                    lowerMsg = lowerMsg.replace(pattern.toRegex(), digit)
                }

                // The length limit is checked after the number replacement, so it applies to the
                // digit form.
                if (lowerMsg.length > 40) continue
                if (lowerMsg.isEmpty()) continue
                if (IGNORE_PHRASES.any { lowerMsg.contains(it) }) continue
                // A YouTube word skips a line only when the line equals it or starts with it. "ca
                // nhạc" passes because it starts with "ca", and "hát tê vê" because it starts with a
                // TV keyword.
                if (YOUTUBE_PHRASES.any { lowerMsg == it || lowerMsg.startsWith("$it ") } &&
                    TV_KEYWORDS.none { lowerMsg.startsWith(it) }) continue

                // Only a first number of one or two digits counts. A later line overwrites an
                // earlier one, the same way matchedText does.
                val digitMatch = Regex("\\d+").find(lowerMsg)
                if (digitMatch != null && digitMatch.value.length <= 2) {
                    extractedDigits = digitMatch.value
                }

                val hasTVKeyword = TV_KEYWORDS.any { lowerMsg.contains(it) }
                if (hasTVKeyword) matchedText = lowerMsg
            }

            if (matchedText.isNotEmpty()) {
                var finalCmd = matchedText

                val hasNumberAlready = finalCmd.matches(Regex(".*\\d+.*"))
                // A number from a separate line is added only when the matched line has none. For
                // example, the lines "vtv" and "3" give "vtv 3".
                if (!hasNumberAlready && extractedDigits.isNotEmpty()) {
                    finalCmd = "$finalCmd $extractedDigits"
                }

                finalCmd = finalCmd.replace("\"", "").trim()
                val isPrefixOnly = finalCmd in listOf("htv", "vtv", "thvl", "sctv", "vtc", "kênh", "kenh")
                // A bare prefix waits 700 ms so that a later event carrying the number can replace
                // it.
                val delayTime = if (isPrefixOnly) 700L else 50L

                // Each new match cancels the pending command, so only the last one within the
                // delay runs.
                pendingRunnable?.let { handler.removeCallbacks(it) }

                val runnable = Runnable {
                    Log.d(TAG, "===> EXECUTING FINAL VOICE COMMAND: $finalCmd")
                    executeVoiceCommand(finalCmd)
                }
                pendingRunnable = runnable
                handler.postDelayed(runnable, delayTime)
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /** Lấy tất cả text trong cây node, bỏ qua bên trong RecyclerView/GridView/ListView/WebView/HorizontalScrollView */
    private fun extractTextNodes(node: AccessibilityNodeInfo?, list: MutableList<String>) {
        if (node == null) return
        try {
            // Skip toàn bộ subtree của RecyclerView/GridView/ListView — không phải text lệnh
            val cls = node.className?.toString() ?: ""
            // The whole subtree of a list-like container is skipped, not just its own text.
            if (cls.contains("RecyclerView") || cls.contains("GridView") ||
                cls.contains("ListView") || cls.contains("WebView") ||
                cls.contains("HorizontalScrollView")
            ) return

            val text = try { node.text?.toString()?.trim() } catch (_: Throwable) { null }
            // Duplicate texts are dropped and the first one seen keeps its place.
            if (!text.isNullOrEmpty() && !list.contains(text)) list.add(text)
        } catch (_: Throwable) { return }
        val count = try { node.childCount } catch (_: Throwable) { 0 }
        for (i in 0 until count) {
            // If one child fails, only that child is skipped and the loop moves on to the next.
            try { node.getChild(i)?.let { extractTextNodes(it, list) } } catch (_: Throwable) {}
        }
    }

    private fun executeVoiceCommand(cleanText: String) {
        // The lock is set when the command runs, not when it is scheduled.
        isHandling = true
        lastTriggerTime = System.currentTimeMillis()
        Log.d(TAG, "Executing (100% Exact VTTV Engine): $cleanText")

        // Lưu lệnh kèm timestamp vào SharedPreferences
        try {
            getSharedPreferences("VoiceCmdPrefs", Context.MODE_PRIVATE)
                .edit()
                .putString("cmd", cleanText)
                .putLong("ts", System.currentTimeMillis())
                .apply()
        } catch (_: Throwable) {}

        // Bước 1: Bấm Back ngay để ẩn Google Assistant
        try {
            // Back runs before the launch, and the launch waits 300 ms after it.
            performGlobalAction(GLOBAL_ACTION_BACK)
        } catch (_: Throwable) {}

        // Bước 2: Sau 300ms đưa TVPlus lên trước, kèm lệnh trong extra "voice_query"
        handler.postDelayed({
            try {
                val intent = packageManager.getLaunchIntentForPackage(packageName)
                if (intent != null) {
                    // NEW_TASK is needed to start an activity from a service. CLEAR_TOP with
                    // SINGLE_TOP reuses a running instance, which gets the query through
                    // onNewIntent.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    intent.putExtra("voice_query", cleanText)
                    startActivity(intent)
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }, 300L)

        // Bước 3: Giải phóng khóa sau 1.5s
        handler.postDelayed({ isHandling = false }, 1500L)
    }

    override fun onInterrupt() {
        // This also drops the delayed launch and the lock reset. After that, the lock can only
        // clear through its 1000 ms timeout.
        try { handler.removeCallbacksAndMessages(null) } catch (_: Throwable) {}
    }
}
