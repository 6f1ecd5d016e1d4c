/*
 * Reads notification text aloud through TtsHelper and switches the notification's second action
 * between a play button and a stop button. register installs one dynamic receiver for the play,
 * stop and cancel actions, plus a TTS listener. The create*Intent functions build the broadcast
 * PendingIntents that those buttons carry back to onReceive. The companion state is shared by all
 * of them: info is the notification being rebuilt, busy drops taps while a rebuild coroutine runs,
 * and active marks speech that a TTS listener callback should answer by restoring the play button.
 */
package app.notify2

import android.app.Notification
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.app.NotificationCompat
import notification.NotifyMediaConstructor
import app.notify.NotifyUtil
import app.notify.PendingIntentFlags
import app.tracker.Analytics
import app.tts.TtsHelper
import app.util.DeviceUtils
import com.daily.forecast.weather.radar.R
import com.zalritor.wtradar.MyApplication
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class NotifyFixedTimeMediaReceiver: BroadcastReceiver() {
    companion object{

        /**
         * Makes register work only on its first call, so that a second receiver and a second TTS
         * listener are never added.
         */
        private var registered = false

        /**
         * Holds the builder and parameters of the notification that the actions rebuild. Null
         * means there is nothing to update, and the cancel action sets it to null.
         */
        var info: NotifyMediaInfo? = null

        private var busy = false

        /**
         * Set by a play tap once speech has been requested. showPlayNotification checks it and
         * clears it, and the stop and cancel taps also clear it, so a later TTS callback leaves
         * the notification unchanged.
         */
        private var active = false

        fun register(context: Context) {
            if (registered) return

            registered = true

            val intentFilter = IntentFilter()
            intentFilter.addAction("NOTIFY_FIXED_TIME_MEDIA_PLAY_ACTION")
            intentFilter.addAction("NOTIFY_FIXED_TIME_MEDIA_STOP_ACTION")
            intentFilter.addAction("NOTIFY_FIXED_TIME_MEDIA_CANCEL_ACTION")

            DeviceUtils.registerReceiverCompat(context, NotifyFixedTimeMediaReceiver(), intentFilter)

            // Whether speech ends by cancel, completion or error, the listener takes the same
            // route back to the play button.
            TtsHelper.addListener(object : TtsHelper.TtsListener{
                override fun onCancel() {
                    showPlayNotification()
                }

                override fun onCompletion() {
                    showPlayNotification()
                }

                override fun onError(msg: String) {
                    showPlayNotification()
                }

            })
        }

        /**
         * Request codes are offset per action: play uses 1 + clickCode, stop uses 2 + clickCode
         * and cancel uses 50 + clickCode. With clickCode 10 these are 11, 12 and 60.
         * FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent.
         */
        fun createPlayIntent(
            id: Int, clickCode: Int, ttsText: String, ttsLan: String
        ): PendingIntent {
            val context: Context = MyApplication.appContext
            val intent = Intent("NOTIFY_FIXED_TIME_MEDIA_PLAY_ACTION")
            intent.putExtra("param_id", id)
            intent.putExtra("param_click_code", clickCode)
            intent.putExtra("param_tts_txt", ttsText)
            intent.putExtra("param_tts_lan", ttsLan)
            return PendingIntent.getBroadcast(
                context,
                1 + clickCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntentFlags.FLAG_IMMUTABLE
            )
        }

        fun createStopIntent(
            id: Int, clickCode: Int, ttsText: String, ttsLan: String
        ): PendingIntent {
            val context: Context = MyApplication.appContext
            val intent = Intent("NOTIFY_FIXED_TIME_MEDIA_STOP_ACTION")
            intent.putExtra("param_id", id)
            intent.putExtra("param_click_code", clickCode)
            intent.putExtra("param_tts_txt", ttsText)
            intent.putExtra("param_tts_lan", ttsLan)
            return PendingIntent.getBroadcast(
                context,
                2 + clickCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntentFlags.FLAG_IMMUTABLE
            )
        }

        /**
         * Carries only the id and clickCode, since the cancel branch of onReceive reads nothing
         * but param_id.
         */
        fun createCancelIntent(
            id: Int, clickCode: Int
        ): PendingIntent {
            val context: Context = MyApplication.appContext
            val intent = Intent("NOTIFY_FIXED_TIME_MEDIA_CANCEL_ACTION")
            intent.putExtra("param_id", id)
            intent.putExtra("param_click_code", clickCode)
            return PendingIntent.getBroadcast(
                context,
                50 + clickCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntentFlags.FLAG_IMMUTABLE
            )
        }

        /**
         * Builds the play button from the values stored in info rather than from intent extras,
         * because it runs from TTS callbacks that have no intent. Clearing active before anything
         * else means repeated callbacks for one playback rebuild the notification at most once.
         */
        private fun showPlayNotification() {
            if (!active) return
            active = false

            val infoReal = info ?: return
            infoReal.builder.action2 =
                NotificationCompat.Action(R.drawable.svg_ic_play, "play", createPlayIntent(
                    infoReal.id, infoReal.clickCode, infoReal.ttsText, infoReal.ttsLan
                ))
            // Building and posting happen in a new MainScope coroutine, the same way the tap
            // handlers do it.
            MainScope().launch {
                val notification: Notification = infoReal.builder.build()
                NotifyUtil.pushNotificationNoCancel(infoReal.id, notification)
            }
        }

    }

    /**
     * Intents with no action are ignored. Each branch reads its own extras, because the
     * PendingIntents above put different extras into each action.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action ?: return

        when (action) {
            "NOTIFY_FIXED_TIME_MEDIA_PLAY_ACTION" -> {
                // busy drops play or stop taps until the coroutine started by the previous tap has
                // pushed its updated notification, so it is set only where that coroutine starts.
                if (busy) return

                // Missing extras default to -1 or null. The check below then fails, so the tap
                // does nothing: there is no speech, no rebuild and no analytics event.
                val id = intent.getIntExtra("param_id", -1)
                val clickCode = intent.getIntExtra("param_click_code", -1)
                val ttsText = intent.getStringExtra("param_tts_txt")
                val ttsLan = intent.getStringExtra("param_tts_lan")

                if (id > 0 && clickCode > 0 && ttsText != null && ttsText.isNotEmpty() && ttsLan != null && ttsLan.isNotEmpty()) {
                    busy = true
                    MainScope().launch {
                        //repeat it twice
                        val text = ttsText + "\n" + ttsText
                        TtsHelper.speak(text, ttsLan)

                        //info was cleared, nothing to update
                        val infoReal = info ?: let {
                            // When info is null, active is still set. A later showPlayNotification
                            // call then clears it and stops at its own null check on info.
                            active = true
                            busy = false
                            return@launch
                        }

                        // The stop button carries the same id, clickCode, text and language, so a
                        // stop tap can rebuild the play button with them.
                        infoReal.builder.action2 =
                            NotificationCompat.Action(R.drawable.svg_ic_pause, "stop", createStopIntent(
                                id, clickCode, ttsText, ttsLan
                            ))
                        val notification: Notification = infoReal.builder.build()
                        NotifyUtil.pushNotificationNoCancel(id, notification)

                        // Arms showPlayNotification for the end of this speech, and releases busy
                        // only after the stop button has been posted.
                        active = true
                        busy = false
                    }

                    Analytics.track("media_audiostart_click")
                }
            }

            "NOTIFY_FIXED_TIME_MEDIA_STOP_ACTION" -> {
                if (busy) return
                // Speech is stopped before the extras are checked, so a stop tap with invalid
                // extras still silences playback but leaves the notification as it is.
                TtsHelper.stop()

                val id = intent.getIntExtra("param_id", -1)
                val clickCode = intent.getIntExtra("param_click_code", -1)
                val ttsText = intent.getStringExtra("param_tts_txt")
                val ttsLan = intent.getStringExtra("param_tts_lan")

                if (id > 0 && clickCode > 0 && ttsText != null && ttsText.isNotEmpty() && ttsLan != null && ttsLan.isNotEmpty()) {
                    busy = true
                    MainScope().launch {
                        //info was cleared, nothing to update
                        val infoReal = info ?: let {
                            busy = false
                            return@launch
                        }

                        infoReal.builder.action2 =
                            NotificationCompat.Action(R.drawable.svg_ic_play, "play", createPlayIntent(
                                id, clickCode, ttsText, ttsLan
                            ))
                        val notification: Notification = infoReal.builder.build()
                        NotifyUtil.pushNotificationNoCancel(id, notification)

                        busy = false
                    }
                }

                // Cleared whatever the extras hold, so TTS callbacks that follow the stop do not
                // post another play button on top of the one built above.
                active = false
            }

            "NOTIFY_FIXED_TIME_MEDIA_CANCEL_ACTION" -> {
                //permanently mute this notification
                TtsHelper.stop()

                val id = intent.getIntExtra("param_id", -1)
                // Only a positive id leads to clearing info and removing the notification. Speech
                // is stopped in either case.
                if (id > 0) {
                    // Once info is null, the play and stop coroutines and showPlayNotification all
                    // return before rebuilding, so a cancelled notification is never posted again.
                    info = null //wipe builder info to mute it
                    MainScope().launch {
                        NotifyUtil.cancelNotification(id)
                    }
                }

                active = false
                Analytics.track("media_audioclose_click")
            }
        }
    }

    /**
     * Holds the builder together with the values that showPlayNotification needs to recreate the
     * play intent. The fields are fixed once constructed, but the builder's action2 is reassigned
     * on every play or stop toggle.
     */
    class NotifyMediaInfo {
        val id: Int
        val clickCode: Int
        val builder: NotifyMediaConstructor
        val ttsText: String
        val ttsLan: String

        constructor(
            builder: NotifyMediaConstructor,
            id: Int,
            clickCode: Int,
            ttsText: String,
            ttsLan: String
        ) {
            this.builder = builder
            this.id = id
            this.clickCode = clickCode
            this.ttsText = ttsText
            this.ttsLan = ttsLan
        }
    }
}
