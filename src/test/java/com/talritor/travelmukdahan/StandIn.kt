/*
 * Gives the tests one python3 http.server process serving stubs/server at the host and port of the
 * string resource host. Its build, start and launch helpers create activities through Robolectric
 * after setting up Picasso's provider, and waitUntil polls the paused main looper for asynchronous
 * results. Tests call startServer before starting an activity; stopServer followed by a later
 * startServer replaces the process, and a shutdown hook ends it with the JVM.
 */
package com.talritor.travelmukdahan

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.IOException
import java.net.Socket
import java.net.URL
import java.time.Duration

/**
 * Runs the server stand-in (stubs/server, served by python3's http.server) at the address of the
 * string resource host, and starts activities against it the way Android does.
 */
object StandIn {
    private var server: Process? = null

    /** The toolbar clock's format, dd/M/yyyy HH:mm:ss. */
    val clock = Regex("""\d\d/\d{1,2}/\d{4} \d\d:\d\d:\d\d""")

    init {
        Runtime.getRuntime().addShutdownHook(Thread { server?.destroy() })
    }

    /**
     * Read anew on each use; the URL must name a port, since URL.port is -1 without one.
     */
    val host get() = URL(RuntimeEnvironment.getApplication().getString(R.string.host))

    fun startServer() {
        // Repeated @Before calls reuse a running server.
        if (server?.isAlive == true) return
        // The directory is relative to the working directory, so tests run from the project root;
        // standard output is dropped and standard error goes to the test console.
        server = ProcessBuilder("python3", "-m", "http.server", host.port.toString(),
            "--bind", host.host, "--directory", "stubs/server")
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start()
        // The process starts before it listens, so this polls until a TCP connect succeeds, for up
        // to ten seconds.
        waitUntil { try { Socket(host.host, host.port).close(); true } catch (e: IOException) { false } }
    }

    fun stopServer() {
        server?.destroy()
        // Waits for the exit so the port is free for silentServer; both calls do nothing when no
        // server was started.
        server?.waitFor()
    }

    /** Android's part: creates the app's content providers, then the activity, and sets it going. */
    fun <T : Activity> build(activity: Class<T>, intent: Intent = Intent()): ActivityController<T> {
        // Set up before the activity, since Picasso takes its context from this provider.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        return Robolectric.buildActivity(activity, intent).setup()
    }

    fun <T : Activity> start(activity: Class<T>, intent: Intent = Intent()): T = build(activity, intent).get()

    /** What Android does when the app's icon is tapped: starts the manifest's launcher activity. */
    fun launch(): ActivityController<out Activity> {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return build(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
    }

    /** Whether the toolbar's clock changes within a second of wall and looper time. */
    fun ticks(toolbar: Toolbar): Boolean {
        val before = toolbar.subtitle.toString()
        // Sleeping 1.1 s covers a clock read from real time, and idling 1 s covers an update
        // posted on the looper.
        Thread.sleep(1100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return before != toolbar.subtitle.toString()
    }

    /** The content of the dialog shown last. */
    fun dialogView(): View = ShadowDialog.getLatestDialog().findViewById(android.R.id.content)

    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Lets the main looper run what is due until the check holds, for at most ten seconds. */
    fun waitUntil(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            // idle runs only what is already due and does not move the looper clock; the sleep
            // lets background threads post their results.
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }
}
