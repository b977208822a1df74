/*
 * Runs the app's launcher activity under Robolectric, stepping the paused main looper and real
 * time together so that work posted to the main thread and work on network threads both go on.
 */
package com.talritor.travelmukdahan

import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * Starts the app as Android does, with Robolectric as the host and the server stand-in up, and
 * lets it run for a minute with its log on the console: mvn test -Dtest=Launcher. It checks nothing.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun run() {
        ShadowLog.stream = System.out
        StandIn.startServer()
        StandIn.launch()
        // 600 steps, each of 100 ms of looper time and 100 ms of sleep, make the minute on both
        // clocks.
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
    }
}
