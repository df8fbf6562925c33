/*
 * Watches one view and tells a listener when it becomes visible, when it hides again, and once
 * when it has been visible long enough. attachToView must be called first; the tracker starts
 * polling when the view is attached to a window and stops on detach. While running, a main-thread
 * coroutine checks every 70 ms whether more than half the view's height is on screen and adds 70
 * ms of visible time on each visible tick. Visible time is reset on each start but keeps adding up
 * across hidden spells, and onSeen fires at most once per tracker.
 */
package ads

import android.graphics.Rect
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VisibilityTracker2(private val listener: VisibilityListener?, private val timeToSeeMs: Long) {
    private lateinit var trackedView: View
    private lateinit var containerRect: Rect
    private var running = false
    private var hasBeenSeen = false
    private var visibilityState = HIDDEN
    private var visibleTimeMs = 0L
    lateinit var trackerJob: Job


    /**
     * Each window attach launches a new loop; the loop ends within one delay after running turns
     * false.
     */
    private fun startTracker() {
        running = true
        visibleTimeMs = 0L
        trackerJob = CoroutineScope(Dispatchers.Main).launch {

            while (running) {
                if (checkVisibility()) {
                    if (visibilityState == HIDDEN) {
                        AdLog.log(tag = "VisibilityTracker", "run: VISIBLE")
                        visibilityState = VISIBLE
                        listener?.onVisible()
                    }
                    visibleTimeMs += DELAY_MS
                } else {
                    if (visibilityState == VISIBLE) {
                        AdLog.log(tag = "VisibilityTracker", "run: HIDDEN")
                        visibilityState = HIDDEN
                        listener?.onHidden()
                    }
                }

                // Strictly greater, e.g. with timeToSeeMs 1000 the 14th visible tick gives 980 and
                // the 15th gives 1050, which fires onSeen.
                if (visibleTimeMs > timeToSeeMs) {
                    notifySeen()
                }
                delay(DELAY_MS)
            }
        }

    }

    private fun notifySeen() {
        if (!hasBeenSeen) {
            hasBeenSeen = true
            listener?.onSeen()
        }
    }

    /**
     * Also removes the attach listener, so a later reattach does not restart tracking unless
     * attachToView is called again; calling this before attachToView throws.
     */
    fun stopTracker() {
        running = false
        trackedView.removeOnAttachStateChangeListener(attachListener)
    }


    // returns 'true' if over 50% of this view is in screen
    private fun checkVisibility(): Boolean {
        try {
            if (!trackedView.isShown) return false
            if (trackedView.height == 0) return false


            val topRelative = intArrayOf(0, 0)
            trackedView.getLocationOnScreen(topRelative)
            val viewTop = topRelative[1]
            val viewBottom = viewTop + trackedView.height

            // visibleRect is the same Rect object as containerRect, so it holds the values filled
            // in by getGlobalVisibleRect on the next line.
            val visibleRect = containerRect
            trackedView.getGlobalVisibleRect(containerRect)

            val visibleTop = visibleRect.top
            val visibleBottom = visibleRect.bottom

            val percentOfViewInContainer = if (viewBottom >= visibleBottom) {
                (visibleBottom - viewTop) * 100 / trackedView.height
            } else {
                (viewBottom - visibleTop) * 100 / trackedView.height
            }

            val visibilityPercent = percentOfViewInContainer.coerceIn(0, 100)

            return visibilityPercent > VISIBILITY_MIN_PERCENTAGE

        } catch (e: Exception) {

        }
        // Any exception during the check counts as not visible.
        return false
    }

    interface VisibilityListener {
        fun onVisible()
        fun onSeen()
        fun onHidden()
    }


    private val attachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            AdLog.log(tag = "VisibilityTracker", "onViewAttachedToWindow")
            startTracker()
        }

        override fun onViewDetachedFromWindow(v: View) {
            AdLog.log(tag = "VisibilityTracker", "onViewDetachedFromWindow")
            stopTracker()
        }
    }

    fun attachToView(trackedView: View) {
        containerRect = Rect()
        this.trackedView = trackedView
        trackedView.addOnAttachStateChangeListener(attachListener)
    }

    companion object {
        const val HIDDEN = 0
        const val VISIBLE = 1

        // percentage for a view to be considered visible
        const val VISIBILITY_MIN_PERCENTAGE = 50
        const val DELAY_MS = 70L

    }

}
