/*
 * Runs a one-second Timer that counts elapsed time up to a duration in seconds. Each tick is
 * posted to the main thread as a count up or a count down. When elapsed passes the duration, it
 * posts the end to the main thread, where the object resets itself. Configure with the setters
 * before start().
 */
package countdown

import androidx.arch.core.executor.ArchTaskExecutor
import java.util.Timer
import java.util.TimerTask

class CountDown {

    var timer: Timer? = null
    var elapsed: Long = 0L

    var duration: Long = 0
    var delay: Long = 0
    var timerTask: TimerTask? = null
    var timerListener: CountDownTimerListener? = null
    var isCountDown: Boolean = false
    var endListener: CountDownEndListener? = null

    /**
     * Also clears both listeners and all settings, so a reused instance must be configured again
     * before start().
     */
    fun reset() {
        timer?.cancel()
        timer = null

        timerTask?.cancel()
        timerTask = null

        elapsed = 0L
        delay = 0L
        duration = 0L
        isCountDown = false
        timerListener = null
        endListener = null
    }

    fun dispatchEnd() {
        ArchTaskExecutor.getMainThreadExecutor().execute {
            // Reset first, so a listener that starts the count again keeps its new settings.
            val listener = endListener
            reset()
            listener?.onTheEnd()
        }
    }

    fun setDuration(duration: Long): CountDown {
        // Takes seconds and stores milliseconds.
        this.duration = duration * 1000
        return this
    }

    fun postTick(counter: Long) {
        ArchTaskExecutor.getMainThreadExecutor().execute {
            timerListener?.onTimer(counter)
        }
    }

    fun start() {
        // A second start() while running does nothing; only reset() clears timer.
        if (timer != null) {
            return
        }
        timer = Timer(CountDown::class.java.name)
        val task = object : TimerTask() {
            override fun run() {
                // Runs on the Timer thread. For a duration of 3, ticks fire at 1000, 2000 and 3000
                // ms, giving 1, 2, 3 counting up or 2, 1, 0 counting down. The end comes at 4000
                // ms.
                elapsed += 1000
                if (elapsed > duration) {
                    dispatchEnd()
                } else {
                    val counterValue = (if (isCountDown) (duration - elapsed) else elapsed) / 1000
                    postTick(counterValue)
                }
            }
        }
        timerTask = task
        // delay is in milliseconds and is never scaled, unlike duration.
        timer?.schedule(task, delay, 1000)
    }

    fun setCountDown(isCountDown: Boolean): CountDown {
        this.isCountDown = isCountDown
        return this
    }

    fun setOnTickListener(listener: CountDownTimerListener?): CountDown {
        timerListener = listener
        return this
    }

    fun setOnEndListener(listener: CountDownEndListener?): CountDown {
        endListener = listener
        return this
    }

    companion object {
        fun create(): CountDown {
            return CountDown()
        }
    }

}
