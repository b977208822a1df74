/*
 * Checks the launcher activity, reached through StandIn.launch as a tap on the app icon would
 * reach it, against the test server: toolbar title and clock, the slide pager with one tab per
 * slide, an empty pager when the server is down, and the skip button. launch() casts the launched
 * activity, so it fails unless the manifest's launcher is MainActivity.
 */
package com.talritor.travelmukdahan

import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.View
import com.talritor.travelmukdahan.StandIn.clock
import com.talritor.travelmukdahan.StandIn.text
import com.talritor.travelmukdahan.StandIn.ticks
import com.talritor.travelmukdahan.StandIn.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun launch() = StandIn.launch().get() as MainActivity

    @Before
    fun server() = StandIn.startServer()

    @Test
    fun toolbarShowsTitleAndTicksEverySecondUntilDestroyed() {
        // The controller is kept so the activity can be destroyed and its clock seen to stop.
        val controller = StandIn.launch()
        val toolbar = controller.get().findViewById<Toolbar>(R.id.toolbar)
        assertEquals("MUK ME", toolbar.title)
        assertTrue(toolbar.subtitle.matches(clock))
        assertTrue(ticks(toolbar))
        controller.destroy()
        assertFalse(ticks(toolbar))
    }

    @Test
    fun slidesFillThePagerWithOneTabEach() {
        val activity = launch()
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        waitUntil { pager.adapter?.count == 2 }
        assertEquals(2, activity.findViewById<TabLayout>(R.id.tabLayout).tabCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)
        // Only pages the pager has created are its children, in no set order, so the texts are
        // compared as a set; with two slides, ViewPager's default of one page off screen creates
        // both.
        val texts = (0 until pager.childCount).map { pager.getChildAt(it).text(R.id.textViewContent) }
        assertEquals(setOf("Mekong riverside at dusk", "Indochina market by the river"), texts.toSet())
    }

    @Test
    fun sliderStaysEmptyWhenTheServerIsDown() {
        StandIn.stopServer()
        val activity = launch()
        waitUntil { activity.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        // After the failed load the progress bar hides but no adapter is set.
        assertNull(activity.findViewById<ViewPager>(R.id.viewPager).adapter)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun skipOpensTheListOnTop() {
        val activity = launch()
        activity.findViewById<View>(R.id.button_skip).performClick()
        assertEquals(ListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Unlike the map and list tabs, skip leaves this activity running beneath the list.
        assertFalse(activity.isFinishing)
    }
}
