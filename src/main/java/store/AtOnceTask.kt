/*
 * Uploads one event on its own, outside the batch path, and reschedules itself when the upload
 * fails. run stops early when offline or when no device id is available. It builds the request
 * once and caches it, so every retry resends the same payload. The send runs on an IO coroutine: a
 * result of 0 removes the event from the processor's immediateFutures map and from its store. Any
 * other result except -2 reschedules this same instance on the processor's executor, and the new
 * future replaces both the map entry and this task's own future so a later cancellation reaches
 * the pending retry.
 */
package store

import com.google.gson.JsonArray
import app.ads2.UpOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import analytics.ReportEvent
import analytics.RequestPayload
import p4.Uploader
import u4.RetryPolicy
import v4.Utils
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

class AtOnceTask(
	private val processor: TrackEventProcessor,
	val event: ReportEvent
) : Runnable {

	/**
	 * Passed to RetryPolicy.delayFor as the attempt index and incremented after use, so the first
	 * retry asks for index 0.
	 */
	private var retryCount: Int = 0
	/**
	 * Stays null until the first run that gets past the online and device id checks, then is
	 * reused by every retry.
	 */
	private var request: RequestPayload? = null
	private val eventId: String = event.getEventId()
	/**
	 * Set by whoever schedules this task; while it is null, isCancelled reports false.
	 */
	var future: Future<*>? = null

	fun isCancelled(): Boolean {
		if (future != null && future?.isCancelled == true) {
			return true
		}
		return false
	}

	override fun run() {
		if (!Uploader.isOnline(processor.context)) {
			UpOptions.instance.isDebug()
			return
		}
		if (processor.isDeviceIdMissing()) {
			UpOptions.instance.isDebug()
			return
		}

		if (request == null) {
			val payload = event.getPayload(processor.context)
			// A single JSON value is wrapped in a one-element array so transformArray always
			// receives an array.
			val array = if (payload is JsonArray) payload else JsonArray(1).apply {
				try { add(payload) } catch (t: Throwable) { t.printStackTrace() }
			}
			val outArray = UpOptions.instance.transformArray(array)
			if (UpOptions.instance.isDebug()) {
				val jsonString = outArray.toString()
				val content = StringBuilder()
				content.append("ImmediatelyTask[Run]: ").append(jsonString)
				content.append("ImmediatelyTask[Run]: taskFuture = @0x").append(Integer.toHexString(future?.hashCode() ?: 0))
			}
			request = RequestPayload(outArray, Utils.cachedDeviceInfo(processor.context))
		}

		// Checked after the request is built, so a cancelImmediately that arrived before this
		// point stops the upload.
		if (isCancelled()) {
			UpOptions.instance.isDebug()
			return
		}

		CoroutineScope(Dispatchers.IO).launch {
			val res = Uploader.send(processor.context, request!!)
			if (res == 0) {
				processor.immediateFutures.remove(eventId)
				processor.store.remove(eventId)
			} else if (res != -2) {
				val delay = RetryPolicy.delayFor(retryCount++)
				if (UpOptions.instance.isDebug()) {
					StringBuilder().append("ImmediatelyTask[Error] -> retry = ").append(delay)
				}
				// A non-positive delay from RetryPolicy ends the retries, and the map entry is
				// dropped while the event stays in the store.
				if (delay > 0 && !isCancelled()) {
					val retryFuture = processor.executor.schedule(this@AtOnceTask, delay.toLong(), TimeUnit.MILLISECONDS)
					processor.immediateFutures[eventId] = retryFuture
					this@AtOnceTask.future = retryFuture
				} else {
					if (UpOptions.instance.isDebug()) {
						isCancelled()
					}
					processor.immediateFutures.remove(eventId)
				}
			} else {
				processor.immediateFutures.remove(eventId)
			}
		}
	}
}
