/*
 * Tracks whether a view has been on screen for at least one second and reports displayed, resumed
 * and viewed events to an optional callback. trackView registers an attach listener, and attaching
 * the view to a window starts a polling coroutine and sends the displayed notification once. The
 * coroutine measures how much of the view's height is on screen every 70 ms and adds to a
 * visible-time total. When the total reaches 1000 ms it reports onViewed and calls stop2, after
 * which no polling can be started again.
 */
package com.calldorado.base

import android.graphics.Rect
import android.view.View
import com.calldorado.base.listeners.DisplayedListenerHandler
import com.calldorado.base.logging.CLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VisibilityTracker(val seenInterface: OnSeenInterface?) {
    private val tag = "7.0_VisibilityTracker"
    /**
     * A view counts as visible only when strictly more than this percent of its height is on
     * screen, so exactly 50 does not count.
     */
    private val visibilityThreshold = 50
    private var view: View? = null
    private var visibleRect: Rect? = null
    private val checkIntervalMs: Long = 70
    /**
     * Sums the time from every visible tick and is never reset, so the second of visibility does
     * not have to be continuous.
     */
    private var visibleTime: Long = 0
    private var trackerJob: Job? = null
    /**
     * Only stop2 sets this and nothing clears it, so after stop2 startTrackerThread returns at
     * once and the tracker cannot be restarted.
     */
    private var stopped = false
    private var displayedNotified = false
    private var seenReported = false
    private val attachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            try {
                resume()
                // Re-attaching the view restarts polling, but this flag keeps the displayed
                // notification to one per tracker.
                if (!displayedNotified) {
                    displayedNotified = true
                    DisplayedListenerHandler.a.a()
                    seenInterface?.onDisplayed()
                }
            } catch (e: Exception) {
                CLog.log(tag, "onAttachStateChangeListener.onViewAttachedToWindow Exception ${e.message}")
            }
        }

        override fun onViewDetachedFromWindow(v: View) {
        }
    }

    /**
     * Attach view event listeners
     *
     * @param view - view to track visibility on
     */
    fun trackView(view: View?) {
        try {
            if (view == null) {
                CLog.error(tag, "attach: View cannot be null")
                return
            }
            // isViewVisible returns false while this rect is null, so nothing counts as visible
            // until trackView has run with a non-null view.
            visibleRect = Rect()
            this.view = view
            view.addOnAttachStateChangeListener(attachListener)
        } catch (e: java.lang.Exception) {
            CLog.log(tag, "convertMatrixStringToArray Exception ${e.message}")
        }
    }

    /**
     * Checks whether the attached view is visible or not by getting the global visible rectangle of the view
     *
     * @return true if the view is visible otherwise returns false
     */
    private fun isViewVisible(): Boolean {
        return try {
            val view = this.view ?: return false
            if (!view.isShown) {
                return false
            }
            if (view.height == 0) {
                return false
            }
            val scrollBounds = IntArray(2)
            view.getLocationOnScreen(scrollBounds)
            val viewTop = scrollBounds[1]
            val viewBottom = viewTop + view.height
            view.getGlobalVisibleRect(this.visibleRect)
            val visibleRect = this.visibleRect ?: return false
            // Example: a view of height 200 whose top is at screen y 900 and whose visible rect
            // ends at 1000 has a bottom of 1100 >= 1000, so it is 100 * 100 / 200 = 50 percent
            // visible, which is not over the threshold.
            val positionY: Int = if (viewBottom >= visibleRect.bottom) {
                val visibleHeight = visibleRect.bottom - viewTop
                visibleHeight * 100 / view.height
            } else {
                val visibleHeight: Int = viewBottom - visibleRect.top
                visibleHeight * 100 / view.height
            }
            val percent = positionY.coerceIn(0, 100)
            CLog.log(tag, "percent $percent")
            (percent > visibilityThreshold)
        } catch (e: java.lang.Exception) {
            CLog.log(tag, "isVisible Exception ${e.message}")
            false
        }
    }


    /**
     * Resume visibility checker thread
     */
    fun resume() {
        try {
            // A new job starts only when there is none or the last one has ended, so repeated
            // attaches do not run several pollers at once.
            if (trackerJob == null || !trackerJob!!.isActive) {
                startTrackerThread()
                seenInterface?.onResumed()
            }
        } catch (e: java.lang.Exception) {
            CLog.log(tag, "resume Exception ${e.message}")
        }
    }

    /**
     * Thread that checks visibility every N milliseconds, if the view is visible the visibleTime variable will increase by N milliseconds until visibleTime >= 1000
     * when visibleTime >= 1000 the thread will stop since the view has already been seen for at least 1 second.
     */
    fun startTrackerThread() {
        try {
            if (stopped) return
            CLog.log(tag, "startTrackerThread: ")
            trackerJob = CoroutineScope(Dispatchers.Default).launch {
                try {
                    while (true) {
                        if (isViewVisible()) {
                            CLog.log(tag, "run: VISIBLE")
                            visibleTime += checkIntervalMs
                            // With 70 ms ticks the report comes on the 15th visible tick, at 1050
                            // ms, because 14 ticks give only 980 ms.
                            if (!seenReported && visibleTime >= 1000) {
                                seenInterface?.onViewed(visibleTime)
                                seenReported = true
                                // stop2 cancels this same job. The cancellation takes effect at
                                // the next delay, which throws CancellationException, and the
                                // catch below handles it.
                                stop2()
                            }
                        } else {
                            CLog.log(tag, "run: NOT VISIBLE")
                        }
                        delay(checkIntervalMs)
                    }
                } catch (e: Exception) {
                    CLog.log(tag, "startTrackerThread.CoroutineScope.launch Exception ${e.message}")
                }
            }
        } catch (e: Exception) {
            CLog.log(tag, "startTrackerThread Exception ${e.message}")
        }
    }

    /**
     * Stops tracking: cancels the checker job and removes the attach listener from the view.
     */
    fun stop2() {
        try {
            CLog.log(tag, "stop()")
            stopped = true
            trackerJob?.cancel()
            view?.removeOnAttachStateChangeListener(attachListener)
        } catch (e: java.lang.Exception) {
            CLog.log(tag, "stop Exception ${e.message}")
        }
    }
}
