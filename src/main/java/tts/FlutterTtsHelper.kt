package tts

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.Locale
import java.util.UUID

/**
 * The TTS plugin the engine attaches: Dart calls it on the "flutter_tts" channel and native code
 * through [invokeMethod]; utterance events go back to Dart and to the handler set here.
 */
class FlutterTtsHelper {
    private val mainHandler = Handler(Looper.getMainLooper())
    private lateinit var channel: MethodChannel
    private lateinit var tts: TextToSpeech

    // Calls made before the engine is bound run once it reports ready.
    private var initialized = false
    private val pendingCalls = ArrayList<Pair<MethodCall, MethodChannel.Result>>()

    private val progressListener = object : UtteranceProgressListener() {
        override fun onStart(utteranceId: String?) {}

        override fun onDone(utteranceId: String?) = report("speak.onComplete", true)

        override fun onStop(utteranceId: String?, interrupted: Boolean) = report("speak.onCancel", true)

        @Deprecated("Deprecated in Java")
        override fun onError(utteranceId: String?) = report("speak.onError", "Error from TextToSpeech (speak)")

        override fun onError(utteranceId: String?, errorCode: Int) =
            report("speak.onError", "Error from TextToSpeech (speak) - $errorCode")
    }

    fun attach(messenger: BinaryMessenger, context: Context) {
        channel = MethodChannel(messenger, "flutter_tts")
        channel.setMethodCallHandler { call, result -> invokeMethod(call, result) }
        tts = TextToSpeech(context) { status ->
            mainHandler.post {
                initialized = status == TextToSpeech.SUCCESS
                if (initialized) pendingCalls.forEach { invokeMethod(it.first, it.second) }
                pendingCalls.clear()
            }
        }
        tts.setOnUtteranceProgressListener(progressListener)
    }

    fun setHandler(handler: (method: String, arguments: Any?) -> Unit) {
        FlutterTtsHelper.handler = handler
    }

    fun invokeMethod(call: MethodCall, result: MethodChannel.Result) {
        if (!initialized) {
            pendingCalls.add(call to result)
            return
        }
        when (call.method) {
            "setLanguage" -> {
                val locale = Locale.forLanguageTag(call.arguments.toString())
                if (tts.isLanguageAvailable(locale) >= TextToSpeech.LANG_AVAILABLE) {
                    tts.setLanguage(locale)
                    result.success(1)
                } else {
                    result.success(0)
                }
            }
            "speak" -> {
                val status = tts.speak(call.arguments.toString(), TextToSpeech.QUEUE_FLUSH, null, UUID.randomUUID().toString())
                result.success(if (status == TextToSpeech.SUCCESS) 1 else 0)
            }
            "stop" -> {
                tts.stop()
                result.success(1)
            }
            else -> result.notImplemented()
        }
    }

    // Progress callbacks arrive on a binder thread; listeners touch views, so deliver on main.
    private fun report(method: String, arguments: Any?) {
        mainHandler.post {
            channel.invokeMethod(method, arguments)
            handler?.invoke(method, arguments)
        }
    }

    companion object {
        // TtsHelper sets its handler once per process, so it outlives a re-attached plugin.
        private var handler: ((method: String, arguments: Any?) -> Unit)? = null
    }
}
