/*
 * Shows a weather card at the bottom of the screen, over the lock screen, and fills it from a
 * string map that createIntent stores in a static field before the activity starts. From the card
 * the user can open the main screen (after the keyguard is dismissed), close it, or have text read
 * aloud through TtsHelper. Companion flags track whether the card is created or started and
 * whether the home key or screen-off has happened, and shouldExit combines them. ttsEnabled has
 * three states: null hides the speech controls, false is idle and true is playing. Auto-play
 * counts down its remaining rounds in ttsRemainingCount.
 */
package com.zalritor.wtradar.ui

import android.app.Activity
import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.tracker.Analytics
import app.tracker.WeatherIconMapper
import app.tts.TtsHelper
import app.util.DeviceUtils
import com.airbnb.lottie.LottieAnimationView
import com.daily.forecast.weather.radar.R
import com.zalritor.wtradar.MainActivity
import com.zalritor.wtradar.MyApplication
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.throttleClick

class SplashActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            // These window flags are set before super.onCreate so the card can appear over the
            // keyguard. Any failure is only printed and does not stop setup.
            this.window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                this.setShowWhenLocked(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Gravity at the bottom, full width and wrapped height make the window a card along the
        // bottom edge rather than a full screen.
        val wlp: WindowManager.LayoutParams = window.attributes
        wlp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.attributes = wlp
        // FLAG_NOT_TOUCH_MODAL passes touches outside this window to the windows behind it.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        )
        // Portrait is requested on every API level except 26 (O).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.notify_fixed_time_full)

        // The body is the screen width less 16dp. For example, if dpToPx(16f) gives 48 on a
        // 1080-pixel screen, the body is 1032 pixels wide.
        val bodyWidth = DeviceUtils.screenWidth - DeviceUtils.dpToPx(16f)
        val llyBody = findViewById<ViewGroup>(R.id.lly_body)
        val lp = llyBody.layoutParams
        lp.width = bodyWidth
        llyBody.layoutParams = lp

        bindData()

        // The static flags are reset for each new instance, so stale home or screen-off state from
        // an earlier card does not affect shouldExit.
        isCreate = true
        isHome = false
        isScreenOff = false

        // Actions are matched with contains, not equality. Only the "homekey" reason of a
        // close-system-dialogs broadcast marks home and closes the card; other reasons are
        // ignored.
        mReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent == null) return
                if (intent.action?.contains(
                        Intent.ACTION_CLOSE_SYSTEM_DIALOGS
                    ) == true
                ) {
                    val reason = intent.getStringExtra("reason")
                    if (!TextUtils.isEmpty(reason) && "homekey" == reason) {
                        setHome(true)
                        finish()
                    }
                }
                else if (intent.action?.contains(
                        Intent.ACTION_SCREEN_OFF
                    ) == true
                ) {
                    setScreenOff(true)
                }
                else if (intent.action?.contains(
                        Intent.ACTION_SCREEN_ON
                    ) == true
                ) {
                    setScreenOff(false)
                }
            }
        }
        // If registering with all three actions throws, the receiver is registered again for
        // screen on and off only, and home-key detection is lost.
        try {
            val homeFilter = IntentFilter()
            homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
            homeFilter.addAction(Intent.ACTION_SCREEN_OFF)
            homeFilter.addAction(Intent.ACTION_SCREEN_ON)
            DeviceUtils.registerReceiverCompat(
                this@SplashActivity,
                mReceiver!!,
                homeFilter
            )
        } catch (e: Exception) {
            DeviceUtils.registerReceiverCompat(
                this@SplashActivity,
                mReceiver!!,
                IntentFilter().apply {
                    addAction(Intent.ACTION_SCREEN_OFF)
                    addAction(Intent.ACTION_SCREEN_ON)
                }
            )
        }
    }

    /**
     * Clearing mReceiver after unregistering means the receiver is never unregistered twice.
     * releaseTts also stops any pending auto-play rounds.
     */
    override fun onDestroy() {
        super.onDestroy()
        isCreate = false
        isHome = false
        isScreenOff = false
        val receiver = mReceiver
        if (receiver != null) {
            unregisterReceiver(receiver)
            mReceiver = null
        }

        releaseTts()
    }

    /**
     * The back press is only logged; the default handling still runs and returns its result.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            Analytics.trackEvent("ac_close", mapOf("type" to "back"))
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * setIntent makes later getIntent calls in bindData and openMain see the new key_id and
     * key_lock. bindData then reads the static extras again.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        bindData()
    }

    /**
     * A started card makes shouldExit return true no matter what the home or screen-off flags say.
     */
    override fun onStart() {
        super.onStart()
        isStart = true
        isHome = false
        isScreenOff = false
    }

    override fun onStop() {
        super.onStop()
        isStart = false
    }

    private var mReceiver: BroadcastReceiver? = null
    /**
     * null means speech is unsupported and hidden, false means idle and true means playing.
     */
    private var ttsEnabled: Boolean? = null
    /**
     * The flag is set and cleared within a single playTts or stopTts call. It only blocks re-entry
     * while one of them is running.
     */
    private var ttsBusy: Boolean = false

    private var ttsPlayText: String = ""
    private var ttsStopText: String = ""
    private var ttsText: String = ""
    private var ttsLang: String = ""
    /**
     * -1 or 0 means no auto-play rounds are left.
     */
    private var ttsRemainingCount: Int = -1

    /**
     * Missing keys become empty strings, zero or false. A null extras map therefore gives an empty
     * card with the alarm row hidden and no speech controls.
     */
    private fun bindData() {
        val map = extras ?: mapOf()

        val todayStr = map["todayStr"] ?: ""
        val currentTime = map["currentTime"] ?: ""
        val currentTime1 = map["currentTime1"] ?: ""
        val cityName = map["cityName"] ?: ""
        val isLoc = map["cityIsLoc"] == "1"

        val isNight = map["isNight"] == "1"

        val curTemp = map["curTemp"] ?: ""
        val curTempUnit = map["curTempUnit"] ?: ""
        val curCode = map["curCode"] ?: ""
        val curIcon = try { map["curIcon"]?.toInt() ?: 0 } catch (e: Exception) { 0 }
        // The icon comes from the weather code together with day or night, not from curIcon.
        val iconRes = WeatherIconMapper.getIconRes(curCode, isNight)
        val weatherCodeDesc = map["weatherCodeDesc"] ?: ""

        val tempRange = map["tempRange"] ?: ""

        // A value that is not a number, such as "abc", parses to 0, which hides the alarm row.
        val size = try { map["size"]?.toInt() ?: 0 } catch (e: Exception) { 0 }
        val alertDetails = map["alert"]

        val windValue = map["windValue"] ?: ""
        val windUnit = map["windUnit"] ?: ""
        val windName = map["windName"] ?: ""

        val rainValue = map["rainValue"] ?: ""
        val rainName = map["rainName"] ?: ""

        val airValue = map["airValue"] ?: ""
        val airName = map["airName"] ?: ""

        val btnEntry = map["btnStr"] ?: ""

        ttsPlayText = map["ttsPlay"] ?: ""
        ttsStopText = map["ttsStop"] ?: ""
        val ttsSupport = map["ttsSupport"] == "1"
        // Auto play repeats the speech up to three rounds
        ttsRemainingCount = if (map["ttsAutoPlay"] == "1") 3 else -1
        ttsText = map["ttsText"] ?: ""
        ttsLang = map["ttsLan"] ?: ""

        // header bar
        findViewById<TextView>(R.id.tv_title).text = todayStr
        findViewById<ImageView>(R.id.iv_settings).setOnClickListener {
            onSettingsClick(it)
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            onCloseClick(it)
        }

        // lly_body
        findViewById<TextView>(R.id.tv_time).text = currentTime
        findViewById<TextView>(R.id.tv_time1).text = currentTime1
        if (isLoc) {
            findViewById<ImageView>(R.id.iv_loc).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_loc).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_city).text = cityName

        findViewById<ImageView>(R.id.iv_icon).setImageResource(iconRes)
        findViewById<TextView>(R.id.tv_temp_desc).text = weatherCodeDesc

        findViewById<TextView>(R.id.tv_temp).text = curTemp
        findViewById<TextView>(R.id.tv_temp_unit).text = curTempUnit

        findViewById<TextView>(R.id.tv_temp_range).text = tempRange

        if (size == 0) {
            findViewById<LinearLayout>(R.id.lly_alarm).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.lly_alarm).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_alarm).text = alertDetails
            findViewById<LinearLayout>(R.id.lly_alarm).setOnClickListener {
                onAlarmClick(it)
            }
        }

        findViewById<TextView>(R.id.tv_wind_speed_value).text = windValue
        findViewById<TextView>(R.id.tv_wind_speed_unit).text = windUnit
        findViewById<TextView>(R.id.tv_wind_speed_name).text = windName

        findViewById<TextView>(R.id.tv_rain_value).text = rainValue
        findViewById<TextView>(R.id.tv_rain_name).text = rainName

        findViewById<TextView>(R.id.tv_air_value).text = airValue
        findViewById<TextView>(R.id.tv_air_name).text = airName

        val tvDetails = findViewById<TextView>(R.id.tv_details)
        tvDetails.text = btnEntry
        tvDetails.setOnClickListener {
            onDetailsClick(it)
        }

        // Without ttsSupport the value stays null, so the speech controls are hidden and the click
        // handlers do nothing.
        ttsEnabled = if (ttsSupport) false else null
        // Removing the listener before adding it keeps it registered only once when bindData runs
        // again from onNewIntent.
        TtsHelper.removeListener(ttsEventListener)
        TtsHelper.addListener(ttsEventListener)

        findViewById<ImageView>(R.id.iv_tts).throttleClick {
            playTts(true)
        }
        findViewById<LottieAnimationView>(R.id.lottie_tts).setOnClickListener {
            onLottieTtsClick(it)
        }

        findViewById<TextView>(R.id.tv_tts).setOnClickListener {
            onTtsTextClick(it)
        }

        // One round is used up before the first play. Starting from 3, the count is 2 when speech
        // begins. Each completion then plays one more round (2→1, 1→0), and the completion at 0
        // resets the view, so three rounds play in total.
        if (ttsSupport && ttsRemainingCount > 0) {
            Analytics.track("notify_audiostart_auto")

            // The launch is dispatched on the main thread after bindData returns. playTts succeeds
            // here because ttsEnabled was just set to false.
            MainScope().launch {
                ttsRemainingCount -= 1
                playTts(false)
            }
        } else {
            updateTtsView(ttsEnabled)
        }

        // Click to open the main page
        findViewById<LinearLayout>(R.id.lly_body).setOnClickListener {
            onBodyClick(it)
        }

        // key_id 6 is logged as the tomorrow reminder; any other id, including a missing one (-1),
        // is logged as today.
        val type = if (6 == getIntent().getIntExtra(
                "key_id",
                -1
            )
        ) "tomorrow_remind" else "today_remind"
        Analytics.trackEvent("notify_ac_show", mapOf("type" to type))
    }

    /**
     * Option 0 opens the main screen with no target; settings uses 1 and the alarm row uses 2.
     */
    private fun onBodyClick(v: View) {
        openMainWithKeyguard(0)
    }

    private fun onAlarmClick(v: View) {
        openMainWithKeyguard(2)
    }

    private fun onSettingsClick(v: View) {
        openMainWithKeyguard(1)
    }

    private fun onCloseClick(v: View) {
        Analytics.trackEvent("ac_close", mapOf("type" to "btn"))
        this.finish()
    }

    /**
     * Acts as a toggle that stops while playing and plays while idle. When ttsEnabled is null it
     * does nothing.
     */
    private fun onTtsTextClick(v: View) {
        if (ttsEnabled == true) {
            stopTts(true)
        } else if (ttsEnabled == false) {
            playTts(true)
        }
    }

    /**
     * The animation is only visible while playing, so tapping it always means stop.
     */
    private fun onLottieTtsClick(v: View) {
        stopTts(true)
    }

    private fun onDetailsClick(v: View) {
        openMainWithKeyguard(0)
    }

    companion object {

        /**
         * These fields live in the companion, so they are shared across instances and read by
         * outside code through the accessors below.
         */
        private var isCreate = false
        private var isStart = false

        private var isHome = false
        private var isScreenOff = false

        fun setHome(value: Boolean) { isHome = value }
        fun setScreenOff(value: Boolean) { isScreenOff = value }

        fun isCreated(): Boolean { return isCreate }
        fun isStarted(): Boolean { return isStart }

        fun isHome(): Boolean { return isHome }
        fun isScreenOff(): Boolean { return isScreenOff }

        /**
         * The checks run in this order: not created gives false, started gives true, home gives
         * false, and screen-off gives true. For example, a created, stopped card with both home
         * and screen-off set returns false, because home is checked first.
         */
        fun shouldExit(): Boolean {
            return if (isCreated()) {
                when {
                    isStarted() -> true
                    isHome() -> false
                    isScreenOff() -> true
                    else -> false
                }
            } else {
                false
            }
        }

        /**
         * The intent carries only the id and lock flag. The display data stays here until the next
         * createIntent call, so the call must come before the activity is started.
         */
        private var extras: Map<String, String>? = null

        fun createIntent(id: Int, isLockScreen: Boolean, extra: Map<String, String>?): Intent {
            extras = extra

            return Intent(
                MyApplication.appContext, SplashActivity::class.java
            ).apply {
                putExtra("key_id", id)
                putExtra("key_lock", isLockScreen)
            }
        }
    }

    /**
     * From API 26 on, a locked keyguard is asked to dismiss, and the main screen opens only on
     * success. An error closes the card and a cancel leaves it showing. Below 26, dismiss flags
     * are added and the main screen opens at once.
     */
    private fun openMainWithKeyguard(opt: Int) {
        val km = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (km.isKeyguardLocked) {
                val cb = object : KeyguardManager.KeyguardDismissCallback() {
                    override fun onDismissCancelled() {
                        super.onDismissCancelled()
                    }

                    override fun onDismissError() {
                        super.onDismissError()
                        this@SplashActivity.finish()
                    }

                    override fun onDismissSucceeded() {
                        super.onDismissSucceeded()
                        openMain(opt)
                    }
                }
                km.requestDismissKeyguard(this@SplashActivity, cb)
            } else {
                openMain(opt)
            }
        } else {
            if (km.inKeyguardRestrictedInputMode()) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
                window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            }
            openMain(opt)
        }
    }

    private fun openMain(opt: Int) {
        val id = intent.getIntExtra("key_id", -1)
        val type = if (6 == id) "tomorrow_remind" else "today_remind"

        val isLockScreen = intent.getBooleanExtra("key_lock", false)

        // Options 1 and 2 pass through as targets; 0 and any other value give no target.
        val targetInt: Int? = when (opt) {
            1 -> 1
            2 -> 2
            else -> null
        }
        val buildIntent = MainActivity.buildNotifyIntent(id, isLockScreen, targetInt)
        // NEW_TASK is added because the card finishes right after launching the main screen.
        buildIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        this.startActivity(buildIntent)
        this.finish()

        Analytics.trackEvent("notify_ac_click", mapOf("type" to type))
    }

    /**
     * Besides the views, this is where ttsEnabled itself changes. Analytics fire only when the
     * label text actually changes, so repeated calls in the same state log nothing.
     */
    private fun updateTtsView(enabled: Boolean?) {
        this.ttsEnabled = enabled
        if (enabled == null) {
            // tts invalid
            findViewById<FrameLayout>(R.id.fly_tts).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_tts).visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.lottie_tts).apply {
                visibility = View.GONE
                cancelAnimation()
            }
            findViewById<TextView>(R.id.tv_tts).visibility = View.GONE
        } else {
            // tts valid
            findViewById<FrameLayout>(R.id.fly_tts).visibility = View.VISIBLE
            if (enabled) {
                // playing
                findViewById<ImageView>(R.id.iv_tts).visibility = View.GONE

                findViewById<LottieAnimationView>(R.id.lottie_tts).apply {
                    visibility = View.VISIBLE
                    playAnimation()
                }

                findViewById<TextView>(R.id.tv_tts).apply {
                    val oldText = text
                    visibility = View.VISIBLE
                    text = ttsStopText

                    if (oldText != ttsStopText) {
                        Analytics.track("notify_audiostop_show")
                    }
                }
            } else {
                // pause
                findViewById<ImageView>(R.id.iv_tts).visibility = View.VISIBLE

                findViewById<LottieAnimationView>(R.id.lottie_tts).apply {
                    visibility = View.GONE
                    cancelAnimation()
                }

                findViewById<TextView>(R.id.tv_tts).apply {
                    val oldText = text
                    visibility = View.VISIBLE
                    text = ttsPlayText

                    if (oldText != ttsPlayText) {
                        Analytics.track("notify_audiostart_show")
                    }
                }
            }
        }
    }

    /**
     * The repeat rounds are driven here. Cancel and error only return the view to idle.
     */
    private val ttsEventListener = object : TtsHelper.TtsListener {
        override fun onCompletion() {
            if (ttsRemainingCount > 0) {
                MainScope().launch {
                    // Wait three seconds before the next round
                    delay(3_000)

                    // The count is checked again after the wait because stopTts or releaseTts may
                    // have set it to -1 during the three seconds, and then no further round plays.
                    if (ttsRemainingCount > 0) {
                        ttsRemainingCount -= 1
                        TtsHelper.speak(ttsText, ttsLang)
                    } else {
                        updateTtsView(false)
                    }
                }
            } else {
                updateTtsView(false)
            }
        }

        override fun onCancel() {
            updateTtsView(false)
        }

        override fun onError(msg: String) {
            updateTtsView(false)
        }
    }

    /**
     * Setting the count to -1 stops a delayed round that is still waiting. Because the listener is
     * removed before stop, any callback that stop triggers no longer reaches this activity.
     */
    private fun releaseTts() {
        ttsRemainingCount = -1

        TtsHelper.removeListener(ttsEventListener)
        TtsHelper.stop()
    }

    /**
     * Only the idle state (false) starts speech. The view switches to playing before speak is
     * dispatched, so a second tap in the meantime sees true and does nothing.
     */
    private fun playTts(byUser: Boolean) {
        if (ttsBusy) return

        ttsBusy = true

        if (ttsEnabled == false) {
            updateTtsView(true)

            if (byUser) {
                Analytics.track("notify_audiostart_click")
            }

            MainScope().launch {
                // Play audio
                TtsHelper.speak(ttsText, ttsLang)
            }
        }

        ttsBusy = false
    }

    /**
     * Only the playing state (true) stops. The auto-play count is cleared along with the stop so
     * no later round restarts speech.
     */
    private fun stopTts(byUser: Boolean) {
        if (ttsBusy) return

        ttsBusy = true

        if (ttsEnabled == true) {
            updateTtsView(false)

            // Cancel any remaining auto-play rounds
            ttsRemainingCount = -1
            // Stop playing audio
            TtsHelper.stop()

            if (byUser) {
                Analytics.track("notify_audiostop_click")
            }
        }

        ttsBusy = false
    }
}
