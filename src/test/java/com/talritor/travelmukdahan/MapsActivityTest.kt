/*
 * Checks the map screen against the test server, with the Google Maps stubs in place of a real
 * map, so markers, icons, camera and the my-location flag can be read back from activity.mMap.
 * startMap waits for all four markers; silentServer keeps requests hanging while its block runs,
 * so a test can act before any data arrives and let the requests fail afterwards. The detail
 * counter is zero-based over the last index of the markers shown, so two markers read 0 / 1 and
 * then 1 / 1.
 */
package com.talritor.travelmukdahan

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.talritor.travelmukdahan.StandIn.clock
import com.talritor.travelmukdahan.StandIn.dialogView
import com.talritor.travelmukdahan.StandIn.start
import com.talritor.travelmukdahan.StandIn.text
import com.talritor.travelmukdahan.StandIn.ticks
import com.talritor.travelmukdahan.StandIn.waitUntil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class MapsActivityTest {
    private lateinit var activity: MapsActivity

    @Before
    fun server() = StandIn.startServer()

    private fun startMap() {
        activity = start(MapsActivity::class.java)
        // Four markers, one for each location the test server serves.
        waitUntil { activity.markers.size == 4 }
    }

    /** Holds the server's port with a socket that never answers; on close, the requests fail. */
    private fun silentServer(block: () -> Unit) {
        // The server has to exit first so its port is free to bind.
        StandIn.stopServer()
        // Connections wait in the backlog of 50 with no answer until use closes the socket after
        // the block.
        ServerSocket(StandIn.host.port, 50, InetAddress.getByName(StandIn.host.host)).use { block() }
    }

    private fun titles() = activity.mMap.markers.map { it.title }

    @Test
    fun showsOneMarkerPerLocationWithItsGroupIcon() {
        startMap()
        assertEquals(listOf("Mukdahan Tower", "Riverside Kitchen", "Riverside Hostel", "Phu Pha Thoep"), titles())
        // Phu Pha Thoep is in the same group as Mukdahan Tower, so both carry the place icon.
        assertEquals(listOf(R.mipmap.place, R.mipmap.restaurant, R.mipmap.hostel, R.mipmap.place), activity.mMap.markers.map { it.icon.resourceId })
        assertEquals(16.5187, activity.mMap.markers[0].position.latitude, 0.0)
        val camera = activity.mMap.camera
        assertEquals(listOf(16.5462008, 104.2440624, 8.0), listOf(camera.target.latitude, camera.target.longitude, camera.zoom.toDouble()))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.mapProgressBar).visibility)
        val toolbar = activity.findViewById<Toolbar>(R.id.mapToolbar)
        assertEquals("MUK ME", toolbar.title)
        assertTrue(toolbar.subtitle.matches(clock))
    }

    @Test
    fun menuMapAndTemperatureStayEmptyWhileTheServerFails() {
        val weather = mutableListOf<Runnable>()
        // AsyncTasks are collected instead of run, so the temperature request goes out only after
        // the silent socket has closed, and then fails at once.
        ShadowPausedAsyncTask.overrideExecutor { weather.add(it) }
        silentServer {
            activity = start(MapsActivity::class.java)
            shadowOf(activity).clickMenuItem(R.id.action_place)
        }
        // Runs the held temperature request on the test thread, against a port that no longer
        // listens.
        weather.forEach { it.run() }
        waitUntil { activity.findViewById<View>(R.id.mapProgressBar).visibility == View.GONE }
        assertTrue(activity.mMap.markers.isEmpty())
        assertEquals("", activity.findViewById<TextView>(R.id.tempTextView).text.toString())
    }

    @Test
    fun menuFiltersMarkersByGroup() {
        startMap()
        shadowOf(activity).clickMenuItem(R.id.action_place)
        // Each group item replaces the shown markers with that group alone; the all item brings
        // back the four.
        assertEquals(listOf("Mukdahan Tower", "Phu Pha Thoep"), titles())
        shadowOf(activity).clickMenuItem(R.id.action_restaurant)
        assertEquals(listOf("Riverside Kitchen"), titles())
        shadowOf(activity).clickMenuItem(R.id.action_hostel)
        assertEquals(listOf("Riverside Hostel"), titles())
        shadowOf(activity).clickMenuItem(R.id.action_all)
        assertEquals(4, titles().size)
    }

    @Test
    fun searchKeepsMatchingNamesAndCancelKeepsMarkers() {
        startMap()
        shadowOf(activity).clickMenuItem(R.id.action_search)
        // Search keeps the markers whose name contains the keyword: Riverside matches two of the
        // four.
        dialogView().findViewById<EditText>(R.id.inputKeywordSearch).text.append("Riverside")
        dialogView().findViewById<View>(R.id.dialogOkBtn).performClick()
        assertEquals(listOf("Riverside Kitchen", "Riverside Hostel"), titles())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        shadowOf(activity).clickMenuItem(R.id.action_search)
        dialogView().findViewById<EditText>(R.id.inputKeywordSearch).text.append("Tower")
        // Cancel closes the dialog without applying Tower, so the earlier search result stays.
        dialogView().findViewById<View>(R.id.dialogCancelBtn).performClick()
        assertEquals(listOf("Riverside Kitchen", "Riverside Hostel"), titles())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun infoWindowOpensDetailThatStepsThroughShownMarkers() {
        startMap()
        shadowOf(activity).clickMenuItem(R.id.action_place)
        val map = activity.mMap
        // After the place filter the shown markers are Mukdahan Tower and Phu Pha Thoep, so the
        // detail starts at 0 of last index 1.
        map.clickInfoWindow(map.markers[0])
        val dialog = dialogView()
        assertEquals("Mukdahan Tower", dialog.text(R.id.titleDetail))
        assertEquals("0 / 1", dialog.text(R.id.countTextView))
        // Two steps forward stop at index 1, which opens that marker's info window and moves the
        // camera to its latitude, 16.44.
        repeat(2) { dialog.findViewById<View>(R.id.forwardButton).performClick() }
        assertEquals("Phu Pha Thoep", dialog.text(R.id.titleDetail))
        assertEquals("1 / 1", dialog.text(R.id.countTextView))
        assertTrue(map.markers[1].isInfoWindowShown)
        assertEquals(16.44, map.camera.target.latitude, 0.0)
        // Two steps back stop at 0 and bring the camera back to Mukdahan Tower at 16.5187.
        repeat(2) { dialog.findViewById<View>(R.id.backButton).performClick() }
        assertEquals("0 / 1", dialog.text(R.id.countTextView))
        assertEquals(16.5187, map.camera.target.latitude, 0.0)
        dialog.findViewById<View>(R.id.closeButton).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun myLocationIsOnOnceTheLocationPermissionIsGranted() {
        startMap()
        // Starting the map asks for fine location; my-location stays off until the answer comes.
        assertArrayEquals(arrayOf(ACCESS_FINE_LOCATION), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        assertFalse(activity.mMap.isMyLocationEnabled)
        val requestCode = shadowOf(activity).lastRequestedPermission.requestCode
        // Robolectric shows no permission dialog, so the grant is made on the shadow application
        // and the answer is delivered by hand, with the request code the activity used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION)
        activity.onRequestPermissionsResult(requestCode, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(PERMISSION_GRANTED))
        assertTrue(activity.mMap.isMyLocationEnabled)
        // A new activity, e.g. after a rotation, can get the answer before its map is ready.
        silentServer {
            activity = start(MapsActivity::class.java)
            // The answer reaches a fresh activity while its data request hangs; the check after
            // the load fails shows that my-location is still on.
            activity.onRequestPermissionsResult(requestCode, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(PERMISSION_GRANTED))
        }
        waitUntil { activity.findViewById<View>(R.id.mapProgressBar).visibility == View.GONE }
        assertTrue(activity.mMap.isMyLocationEnabled)
    }

    @Test
    fun labelShowsTheTemperature() {
        startMap()
        val label = activity.findViewById<TextView>(R.id.tempTextView)
        // The label is filled asynchronously, so the test polls before comparing.
        waitUntil { label.text.isNotEmpty() }
        assertEquals("อุณหภูมิ 31 °C", label.text.toString())
    }

    @Test
    fun listTabOpensTheListBeforeTheDataAndTheMapStops() {
        silentServer {
            // build takes the activity through to resumed while its data request hangs.
            val controller = StandIn.build(MapsActivity::class.java)
            activity = controller.get()
            val navigation = activity.findViewById<BottomNavigationView>(R.id.mapActivity_navigation)
            assertEquals(R.id.navigation_map, navigation.selectedItemId)
            // The list tab starts ListActivity and finishes the map before any data has come.
            navigation.findViewById<View>(R.id.navigation_list).performClick()
            assertEquals(ListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            assertTrue(activity.isFinishing)
            // Destroyed inside the block, so the request fails only after the activity is gone.
            controller.destroy()
        }
        // The data request fails after the map has gone, and its clock no longer ticks.
        assertFalse(ticks(activity.findViewById(R.id.mapToolbar)))
    }

    @Test
    fun msgShowShowsALongToast() {
        startMap()
        activity.msgShow("สวัสดี")
        assertEquals("สวัสดี", ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
    }
}
