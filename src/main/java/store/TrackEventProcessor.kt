/*
 * Queues tracked events in an event store and uploads them in batches, with a per-event immediate
 * path through AtOnceTask. Most work is queued on the single-threaded executor. track builds a
 * JSON object, and handleSentElement saves it and then either sends now or arms a randomized
 * delayed send. sendData claims the sending flag, fetches a batch and cancels immediate uploads
 * for events in that batch before uploading on an IO coroutine. onSendResponse deletes the sent
 * records, clears the flag and schedules a follow-up or retry send. start must be called first,
 * because it sets context and opens the store.
 */
package store

import android.content.Context
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import app.ads2.EventKeys
import app.ads2.UpOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import analytics.RegisterEvent
import analytics.ReportEvent
import analytics.RequestPayload
import p4.Uploader
import u4.DbEventStore
import v4.DeviceUtils
import v4.ExecutorUtils
import v4.TimeUtils
import v4.Utils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class TrackEventProcessor {

	companion object {
		/**
		 * Process-wide instance; the started flag makes repeated start calls no-ops.
		 */
		@JvmField val shared: TrackEventProcessor = TrackEventProcessor()

		// Reason codes double as minSize; negative values mean no minimum batch size.
		private fun describeCode(minSize: Int): String = when (minSize) {
			-100 -> "INIT"
			-102 -> "REPORT"
			-103 -> "NET"
			-105 -> "NEXT"
			-106 -> "RETRY"
			-108 -> "RAND_SEND"
			-109 -> "DEVICE_ID"
			-201 -> "FLUSH"
			else -> minSize.toString()
		}

		/**
		 * Uniform in 1000 to 4999 ms, used to spread follow-up and retry sends.
		 */
		private fun randomDelayMillis(): Int = 1000 + DeviceUtils.random.nextInt(4000)
		private fun eventExists(event: ReportEvent?): Boolean = event != null
		/**
		 * Events for which isReturning is true are stored but never trigger an immediate upload or
		 * a batch send from handleSentElement.
		 */
		private fun isSilent(event: ReportEvent?): Boolean = event?.isReturning() == true
	}

	/**
	 * One thread serializes store access and the delayed-send fields delayFuture, pendingReason
	 * and delayMillis, which have no other synchronization.
	 */
	val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
	private val cleaner: CacheCleaner = CacheCleaner()
	val store: EventStore = DbEventStore()

	/**
	 * Claimed by compareAndSet in sendData and cleared on each exit path, including in
	 * onSendResponse.
	 */
	private val sending: AtomicBoolean = AtomicBoolean(false)
	var context: Context? = null
		private set

	/**
	 * Batch fetched but not yet confirmed as sent; later sends reuse it instead of refetching. It
	 * is cleared on success and whenever a new event is saved.
	 */
	@Volatile private var cachedBatch: EventBatch? = null
	private var lastSendTime: Long = 0
	private var delayFuture: Future<*>? = null
	/**
	 * Reason code of the pending delayed send, 0 when there is none; -108 marks the random auto
	 * send.
	 */
	private var pendingReason: Int = 0
	private var delayMillis: Int = 0
	/**
	 * Counts failed uploads; retries stop after 5 until a saved event or retryAsync resets it.
	 */
	private var failCount: Int = 0
	/**
	 * Holds the result of the last isDeviceIdMissing check, so onAppResumed knows whether to
	 * retry.
	 */
	private var deviceIdMissing: Boolean = false
	var started: Boolean = false
		private set

	// Immediate futures keyed by eventId
	val immediateFutures: ConcurrentHashMap<String, Future<*>> = ConcurrentHashMap()

	/**
	 * Store opening, cleanup and the first send (-100) are queued together on the executor, so
	 * later executor tasks find the store open.
	 */
	fun start(context: Context) {
		if (started) return
		started = true
		val appCtx = Utils.getAppContext(context)
		this.context = appCtx
		executor.submit {
			store.open(appCtx)
			cleaner.cleanUp(appCtx)
			sendData(-100, false)
		}
	}

	fun isSending(): Boolean = sending.get()

	/**
	 * Re-reads the device id on each call and records the result for onAppResumed.
	 */
	fun isDeviceIdMissing(): Boolean {
		deviceIdMissing = android.text.TextUtils.isEmpty(DeviceUtils.getDeviceId())
		UpOptions.instance.isDebug()
		return deviceIdMissing
	}

	fun getCachedCount(): Int = cachedBatch?.count() ?: 0

	/**
	 * Called from the upload coroutine and moves the handling onto the executor. On failure the
	 * records stay in cachedBatch, so the next send retries the same batch.
	 */
	fun onSendResponse(batch: EventBatch?, success: Boolean) {
		if (EventBatch.isEmpty(batch)) {
			sending.set(false)
			return
		}

		try {

			executor.submit {
				try {
					if (UpOptions.instance.isDebug()) {
						StringBuilder().append("onSendResponse: ").append(if (success) "success" else "failure")
							.append(" size = ").append(batch!!.count())
					}
					if (success) {
						clearCachedBatch()
						store.deleteRecords(batch!!.records())
						cancelDuplicateFutures(batch)
					}
				} catch (e: Exception) {
					e.printStackTrace()
				} finally {
					sending.set(false)
				}
				// Runs after the finally block has cleared sending. A success with events left
				// schedules the next batch in 1 to 5 s (-105); a failure schedules a retry (-106)
				// while fewer than five have failed.
				if (success) {
					if (hasPendingEvents()) {
						delaySend(randomDelayMillis(), -105)
					}
				} else if (failCount < 5) {
					failCount++
					delaySend(randomDelayMillis(), -106)
				}
				UpOptions.instance.isDebug()
			}
		} catch (_: Throwable) {
			sending.set(false)
		}
	}

	fun onAppResumed(context: Context?) {
		// Acts only when the last check found no device id, and retries with no delay and reason
		// -109.
		if (deviceIdMissing) {
			deviceIdMissing = false
			retryAsync(context, 0, -109)
			return
		}
	}

	fun scheduleAtFixedRate(runnable: Runnable, initialDelayMs: Long, periodMs: Long): ScheduledFuture<*> {
		return DeviceUtils.scheduleFixedRate(runnable, initialDelayMs, periodMs, executor)
	}

	/**
	 * Cancels any earlier immediate upload for the same id, so at most one stays tracked per
	 * event. The stored future is what cancelDuplicateFutures cancels once a batch contains the
	 * event.
	 */
	fun sendImmediately(event: ReportEvent) {
		val eventId = event.getEventId()
		cancelImmediately(eventId)
		val task = AtOnceTask(this, event)
		val future = ExecutorUtils.submit(task)
		task.future = future
		if (UpOptions.instance.isDebug()) {
			StringBuilder().append("ImmediatelyEvent send = ").append(eventId).append("@0x")
				.append(Integer.toHexString(future.hashCode()))
		}
		immediateFutures[eventId] = future
	}

	fun handleSentElement(element: JsonElement, event: ReportEvent?) {
		// store then trigger send logic
		store.save(context, element, event)
		clearCachedBatch()
		// A newly saved event resets the failure count, which allows retries again.
		failCount = 0
		val silent = isSilent(event)
		// With a real event, shouldSend always returns true, so every non-silent event triggers a
		// batch send now (-102). A pending random auto send is cancelled first because this send
		// supersedes it.
		if (!silent && shouldSend(UpOptions.retryLimit, eventExists(event))) {
			if (pendingReason == -108) {
				cancelDelayedSend()
				UpOptions.instance.isDebug()
			}
			sendData(-102, false)
			return
		}
		scheduleAutoSend()
	}

	/**
	 * minSize doubles as the reason code, and a negative value skips the batch-size check. Returns
	 * true only when an upload was launched.
	 */
	fun sendData(minSize: Int, allowUnregistered: Boolean): Boolean {
		if (UpOptions.instance.isDebug()) {
			StringBuilder().append("sendData: minSize = ").append(describeCode(minSize))
		}
		if (isSending()) {
			UpOptions.instance.isDebug()
			return false
		}
		// Until registration has happened or a RegisterEvent has been reported, sends are refused
		// unless allowUnregistered is set.
		if (!RegisterEvent.isRegistered() && !allowUnregistered && !ReportEvent.reportedEvents.contains(RegisterEvent::class.java.name)) {
			UpOptions.instance.isDebug()
			return false
		}
		if (!Uploader.isOnline(context)) {
			UpOptions.instance.isDebug()
			return false
		}
		// The isSending check above is only an early exit; this compareAndSet is the real claim,
		// so two callers that both passed that check cannot both upload.
		if (!sending.compareAndSet(false, true)) {
			UpOptions.instance.isDebug()
			return false
		}
		if (isDeviceIdMissing()) {
			sending.set(false)
			return false
		}
		try {
			val batch = fetchBatch()
			if (EventBatch.isEmpty(batch)) {
				sending.set(false)
				UpOptions.instance.isDebug()
				return false
			}
			// Example: minSize 20 with 12 records returns false and keeps the batch cached for a
			// later send.
			if (minSize > -1 && batch!!.count() < minSize) {
				sending.set(false)
				UpOptions.instance.isDebug()
				return false
			}

			// Events in this batch no longer need their own immediate uploads.
			cancelDuplicateFutures(batch)
			val payload = batch!!.toJson()
			val data = UpOptions.instance.transformArray(payload)
			val request = RequestPayload(data, batch.deviceInfo())

			CoroutineScope(Dispatchers.IO).launch {
				val res = Uploader.send(context, request)
				if (res == 0) {
					onSendResponse(batch, true)
				} else {
					onSendResponse(batch, false)
				}
			}

			return true
		} catch (_: Throwable) {
			sending.set(false)
			return false
		}
	}

	/**
	 * The save is queued on the executor, but while a batch upload is in flight the event also
	 * gets its own immediate upload, so it does not have to wait for that batch.
	 */
	fun sendElement(element: JsonElement?, event: ReportEvent) {
		if (element == null) return
		executor.submit { handleSentElement(element, event) }
		if (isSending() && eventExists(event) && !isSilent(event)) {
			sendImmediately(event)
		}
	}

	@JvmOverloads
	fun track(eventId: String?, data: JsonObject?, timestamp: Long, isCore: Boolean = false) {
		if (UpOptions.instance.isDebug()) {
			StringBuilder().append("eventId = ").append(eventId).append(": ").append(data)
				.append(if (isCore) "   @[core]" else "")
		}
		// A timestamp of 0 means the current time.
		val ts = if (timestamp == 0L) TimeUtils.now() else timestamp
		executor.submit {
			val type = if (isCore) EventKeys.errorKey else EventKeys.CLIENT_BEHAVIOR
			buildEventObject(type, eventId, data, ts)?.let { handleSentElement(it, null) }
		}
	}

	fun track(eventId: String?, data: JsonObject?, isCore: Boolean) {
		track(eventId, data, 0L, isCore)
	}

	/**
	 * Copies each field of data except empty keys and "timestamp", whose value comes from
	 * addFieldsWithTime using the timestamp argument. Returns null on any exception, so nothing is
	 * saved.
	 */
	private fun buildEventObject(type: String, eventId: String?, data: JsonObject?, timestamp: Long): JsonObject? {
		return try {
			val obj = JsonObject().apply { addProperty(EventKeys.eventKey, type) }
			if (!android.text.TextUtils.isEmpty(eventId)) obj.addProperty(EventKeys.formatKey, eventId)
			data?.let { fields ->
				for (key in fields.keySet()) {
					if (android.text.TextUtils.isEmpty(key)) continue
					if ("timestamp" == key) continue
					fields.get(key)?.let { value -> obj.add(key, value) }
				}
			}
			ReportEvent.addFieldsWithTime(context, obj, timestamp)
			obj
		} catch (t: Throwable) {
			t.printStackTrace(); null
		}
	}

	/**
	 * Returns the cached batch while it is non-empty; otherwise it reads from the store and caches
	 * a non-empty result.
	 */
	fun fetchBatch(): EventBatch? {
		val cached = getCachedCount()
		if (cached > 0) return cachedBatch
		val batch = store.fetch()
		if (!EventBatch.isEmpty(batch)) {
			cachedBatch = batch
		}
		return batch
	}

	/**
	 * Without an event, this sends only when the store count reaches the limit and at least 5000
	 * ms have passed since the last send. Example: the count is at the limit and the last send was
	 * 3000 ms ago, so it returns false. Math.abs keeps the gap positive if the clock moved
	 * backwards.
	 */
	private fun shouldSend(minSize: Int, hasEvent: Boolean): Boolean {
		if (hasEvent) { lastSendTime = System.currentTimeMillis(); return true }
		val count = store.count()
		if (count >= UpOptions.getRetryLimit(minSize)) {
			val now = System.currentTimeMillis()
			val elapsed = Math.abs(now - lastSendTime)
			if (elapsed >= 5000) { lastSendTime = now; return true }
		}
		return false
	}

	private fun scheduleAutoSend() {
		var scheduled = false
		if (pendingReason != -108) {
			// Whole seconds from 30 to 119, converted to milliseconds.
			val randomDelay = (30 + DeviceUtils.random.nextInt(90)) * 1000
			// A pending send with another reason is replaced only when its delay is unknown (0) or
			// longer. Example: a pending 150000 ms send is replaced by a new 45000 ms auto send.
			if (delayMillis <= 0 || delayMillis > randomDelay) {
				if (UpOptions.instance.isDebug()) {
					StringBuilder().append("auto delay: ").append(randomDelay)
				}
				delaySend(randomDelay, -108)
				scheduled = true
			}
		}
		if (UpOptions.instance.isDebug() && !scheduled) {
			StringBuilder().append("auto delay, exist: ").append(delayMillis)
		}
	}

	fun cancelImmediately(eventId: String?) {
		eventId?.let {
			val future = immediateFutures.remove(it)
			if (future != null) {
				if (UpOptions.instance.isDebug()) {
					StringBuilder().append("cancelImmediately = ").append(it).append("@0x")
						.append(Integer.toHexString(future.hashCode()))
				}
				future.cancel(true)
			}
		}
	}

	fun cancelDuplicateFutures(batch: EventBatch?) {
		if (EventBatch.isEmpty(batch)) return
		for (record in batch!!.records()) {
			val idStr = record.eventId.orEmpty()
			if (android.text.TextUtils.isEmpty(idStr)) continue
			cancelImmediately(idStr)
		}
	}

	/**
	 * cancel(false) lets a send that is already running finish.
	 */
	fun cancelDelayedSend() {
		delayFuture?.let { if (!it.isDone) it.cancel(false) }
		delayFuture = null
		pendingReason = 0
		delayMillis = 0
	}

	private fun clearCachedBatch() {
		cachedBatch = null
	}

	fun hasPendingEvents(): Boolean {
		if (getCachedCount() > 0) return true
		val count = store.count()
		if (UpOptions.instance.isDebug()) {
			StringBuilder().append("hasEvents: database count: ").append(count)
		}
		return count > 0
	}

	private fun delaySend(delay: Int, reason: Int) {
		val delayMs = Math.max(0, delay).toLong()
		// A pending send is kept when the new reason is non-negative or the new delay is not
		// shorter. Example: with 60000 ms pending, -105 at 3000 ms replaces it, while reason 3
		// leaves it in place.
		if (delayFuture != null && !(delayFuture!!.isDone) && (reason > -1 || delayMs >= delayMillis)) {
			UpOptions.instance.isDebug()
			return
		}
		if (UpOptions.instance.isDebug()) {
			StringBuilder().append("delaySend: delay ").append(delayMs).append(" ms")
		}
		// The runnable clears the pending fields after sending, so the next delaySend starts from
		// no pending send.
		delayFuture = submitDelayed(Runnable {
			if (sendData(reason, false)) {
				UpOptions.instance.isDebug()
			}
			delayFuture = null
			pendingReason = 0
			delayMillis = 0
		}, delayMs)
		// Set after submitDelayed, because submitDelayed resets these fields through
		// cancelDelayedSend.
		pendingReason = reason
		this.delayMillis = delayMs.toInt()
	}

	private fun submitDelayed(runnable: Runnable, delayMs: Long): Future<*> {
		cancelDelayedSend()
		return if (delayMs == 0L) executor.submit(runnable) else executor.schedule(runnable, delayMs, TimeUnit.MILLISECONDS)
	}

	/**
	 * Does nothing when offline. Otherwise it resets failCount and arms a delayed send on the
	 * executor, unless a batch upload is running.
	 */
	fun retryAsync(context: Context?, delayMs: Int, reason: Int) {
		if (Uploader.isOnline(context)) {
			executor.execute {
				failCount = 0
				UpOptions.instance.isDebug()
				if (isSending()) {
					UpOptions.instance.isDebug()
					return@execute
				}
				delaySend(delayMs, reason)
			}
		}
	}

	/**
	 * Reason 3 is non-negative, so it never replaces a pending delayed send, and sendData treats
	 * it as a minimum batch size of 3.
	 */
	fun delaySendWithType(delayMs: Int) { delaySend(delayMs, 3) }
	/**
	 * A negative delayMs becomes a 15000 ms delay.
	 */
	fun delaySendWithTimeout(delayMs: Int, reason: Int) { delaySend(if (delayMs < 0) 15000 else delayMs, reason) }
}
