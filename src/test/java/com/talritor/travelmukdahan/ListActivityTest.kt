/*
 * Checks the location list against the test server's data. Each test begins from startList, which
 * starts the server and waits for four rows, and reads rows through forced layout and the detail
 * dialog through the dialog shown last. The detail counter is zero-based over the last index, so
 * with four locations the second row reads 1 / 3.
 */
package com.talritor.travelmukdahan

import android.graphics.drawable.BitmapDrawable
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.talritor.travelmukdahan.StandIn.dialogView
import com.talritor.travelmukdahan.StandIn.start
import com.talritor.travelmukdahan.StandIn.text
import com.talritor.travelmukdahan.StandIn.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ListActivityTest {
    private lateinit var activity: ListActivity

    @Before
    fun startList() {
        StandIn.startServer()
        activity = start(ListActivity::class.java)
        // Four is the number of locations the test server serves; the rows load asynchronously, so
        // the check polls the looper.
        waitUntil { rows().adapter?.itemCount == 4 }
    }

    private fun rows() = activity.findViewById<RecyclerView>(R.id.listLocRecyclerView)

    private fun row(parent: RecyclerView, position: Int): View {
        // A RecyclerView makes no view holders until it is measured and laid out; a 1080 by 1920
        // screen makes them for the visible positions, and !! fails the test for a position off
        // screen.
        parent.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        parent.layout(0, 0, 1080, 1920)
        return parent.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun openDetail(position: Int): View {
        row(rows(), position).findViewById<View>(R.id.listPageImageView).performClick()
        return dialogView()
    }

    @Test
    fun showsOneRowPerLocationWithItsGroup() {
        assertEquals("Mukdahan Tower", row(rows(), 0).text(R.id.nameListTextView))
        assertEquals("หมวดหมู่ : สถานที่ท่องเที่ยว", row(rows(), 0).text(R.id.groupListTextView))
        assertEquals("หมวดหมู่ : ร้านอาหาร", row(rows(), 1).text(R.id.groupListTextView))
        assertEquals("หมวดหมู่ : ที่พัก", row(rows(), 2).text(R.id.groupListTextView))
    }

    @Test
    fun listStaysEmptyWhenTheServerIsDown() {
        // The activity from startList stays; a second one is started with the server down and must
        // show no rows yet keep running.
        StandIn.stopServer()
        activity = start(ListActivity::class.java)
        waitUntil { rows().adapter?.itemCount == 0 }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun detailStepsThroughTheListAndStopsAtItsEnds() {
        val dialog = openDetail(1)
        assertEquals("Riverside Kitchen", dialog.text(R.id.titleDetail))
        assertEquals("1 / 3", dialog.text(R.id.countTextView))
        assertTrue(dialog.text(R.id.contentEditText).contains("Thai and Lao dishes."))
        // From index 1, three steps forward reach 2, then 3, then stay at 3, the last of four.
        repeat(3) { dialog.findViewById<View>(R.id.forwardButton).performClick() }
        assertEquals("3 / 3", dialog.text(R.id.countTextView))
        assertEquals("Phu Pha Thoep", dialog.text(R.id.titleDetail))
        // Five steps back from 3 reach 0 after three and stop there.
        repeat(5) { dialog.findViewById<View>(R.id.backButton).performClick() }
        assertEquals("0 / 3", dialog.text(R.id.countTextView))
        dialog.findViewById<View>(R.id.closeButton).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun thumbnailGoesIntoTheLargeView() {
        val dialog = openDetail(0)
        val large = dialog.findViewById<ImageView>(R.id.mainImageView)
        // Images load asynchronously, so the large view is told apart by bitmap width: 40 for the
        // first image, 60 for the second.
        val width = { (large.drawable as? BitmapDrawable)?.bitmap?.width }
        waitUntil { width() == 40 }
        row(dialog.findViewById(R.id.listImageRecyclerview), 1).performClick()
        waitUntil { width() == 60 }
    }

    @Test
    fun mapTabOpensTheMap() {
        val navigation = activity.findViewById<BottomNavigationView>(R.id.listActivity_navigation)
        assertEquals(R.id.navigation_list, navigation.selectedItemId)
        navigation.findViewById<View>(R.id.navigation_map).performClick()
        // The map tab starts MapsActivity and finishes the list.
        assertEquals(MapsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
