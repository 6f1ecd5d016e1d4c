/*
 * Drives text-to-speech through a Flutter method channel and passes the channel's completion,
 * cancel and error callbacks on to registered listeners. The init block installs the handler when
 * the object is first used. speak stops any current speech and waits 200 ms, then sends the
 * language and the text, without checking the replies.
 */
package app.tts

import com.zalritor.wtradar.WTFlutterEngine
import kotlinx.coroutines.delay
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

object TtsHelper {
    interface TtsListener {
        fun onCompletion()
        fun onCancel()
        fun onError(message: String)
    }

    /**
     * Plain list without locking; a listener added twice is called twice. Events go to a copy, so
     * a listener may remove itself while it is told.
     */
    private val listeners = ArrayList<TtsListener>()

    init {
        // Method names other than the five matched are ignored, and the synth and speak variants
        // share the completion and error paths.
        WTFlutterEngine.flutterTtsPlugin.setHandler { method, arguments ->
            if (listeners.isNotEmpty()) {
                listeners.toList().forEach { listener ->
                    when (method) {
                        "synth.onComplete",
                        "speak.onComplete" -> {
                            listener.onCompletion()
                        }
                        "speak.onCancel" -> {
                            listener.onCancel()
                        }
                        "synth.onError",
                        "speak.onError" -> {
                            // The listener gets the raw arguments converted with toString, not a
                            // parsed message.
                            listener.onError(arguments.toString())
                        }
                    }
                }
            }
        }
    }

    fun addListener(listener: TtsListener) {
        listeners.add(listener)
    }

    suspend fun speak(text: String, lang: String) {
        stop()
        // Because of this delay, speak must run in a coroutine; the stop request is sent before
        // the pause.
        delay(200)
        val flutterTts = WTFlutterEngine.flutterTtsPlugin
        // setLanguage and speak are sent back to back, and their replies, errors included, are
        // discarded.
        flutterTts.invokeMethod(MethodCall("setLanguage", lang), object : MethodChannel.Result {
            override fun success(result: Any?) {}
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
            override fun notImplemented() {}
        })
        flutterTts.invokeMethod(MethodCall("speak", text), object :
            MethodChannel.Result {
            override fun success(result: Any?) {}
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
            override fun notImplemented() {}
        })
    }

    fun stop() {
        WTFlutterEngine.flutterTtsPlugin.invokeMethod(MethodCall("stop", null), object : MethodChannel.Result {
            override fun success(result: Any?) {}
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
            override fun notImplemented() {}
        })
    }

    fun removeListener(listener: TtsListener) {
        // Removes only the first occurrence, so a listener added twice stays registered once.
        listeners.remove(listener)
    }
}
