/*
 * Shows the list of places fetched from the host's data.json and a dialog with the details of each
 * place. getDataService fills listLocation from the JSON array once the request completes, and
 * then puts the list into a one-column RecyclerView. Tapping a row calls onClickListImage(index),
 * which opens the detail dialog. The dialog's back and forward buttons move selectedIndex within
 * the list, and tapping a thumbnail swaps the large picture. The bottom navigation restarts this
 * screen or switches to the map by finishing this activity first.
 */
package com.talritor.travelmukdahan

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.text.HtmlCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.json.responseJson
import com.talritor.travelmukdahan.adapter.ListImageAdapter
import com.talritor.travelmukdahan.adapter.ListLocPageAdapter
import com.talritor.travelmukdahan.listener.ListImageListener
import com.talritor.travelmukdahan.listener.ListLocImageListener
import com.talritor.travelmukdahan.model.LocationModel
import com.squareup.picasso.Picasso
import org.json.JSONArray

class ListActivity : AppCompatActivity(), ListLocImageListener , ListImageListener{
    /**
     * Null until getDataService sets an empty list, then filled by the response callback; the
     * dialog code reads it with !!, so it needs that call to have run first.
     */
    private var listLocation: MutableList<LocationModel> ?=null
    /**
     * The place shown in the open dialog; the back and forward buttons keep it within 0..size-1.
     */
    var selectedIndex: Int=0

    override fun onClickListImage(imageUrl: String, dialog: View) {
        // Loads the tapped thumbnail into the large image of the given dialog, not into any other
        // view.
        Picasso.get().load(imageUrl).into(dialog.findViewById<ImageView>(R.id.mainImageView))
    }

    override fun onClickListImage(indexSelected: Int) {
        selectedIndex=indexSelected
        val dialogView = LayoutInflater.from(this).inflate(R.layout.detail_dialog, null)
        val builder = AlertDialog.Builder(this)
            .setView(dialogView)
            .setTitle("")

        // show() returns the dialog, which the close button needs in order to dismiss it.
        val  alertDialog = builder.show()
        val model = listLocation!![selectedIndex]
        loadViewDialogView(dialogView,model,selectedIndex,listLocation!!.size)

        dialogView.findViewById<Button>(R.id.closeButton).setOnClickListener {
            alertDialog.dismiss()
        }
        dialogView.findViewById<Button>(R.id.backButton).setOnClickListener { // show the previous location
            // At the first place (index 0) back does nothing rather than wrapping around.
            if(selectedIndex>0){
                selectedIndex-=1
                val model = listLocation!![selectedIndex]
                loadViewDialogView(dialogView,model,selectedIndex,listLocation!!.size)
            }

        }

        dialogView.findViewById<Button>(R.id.forwardButton).setOnClickListener { // show the next location
            // With 5 places, forward stops once selectedIndex reaches 4.
            if(selectedIndex<listLocation!!.size-1){
                selectedIndex+=1
                val model = listLocation!![selectedIndex]
                loadViewDialogView(dialogView,model,selectedIndex,listLocation!!.size)
            }

        }
    }

    // Fills the detail dialog with the given location
    fun loadViewDialogView(dialog:View, location: LocationModel?, index:Int, count:Int) {
        dialog.findViewById<RecyclerView>(R.id.listImageRecyclerview)
            .apply {
                // The thumbnail strip scrolls sideways; the manager is set again on each reload of
                // the same dialog.
                layoutManager = LinearLayoutManager(this@ListActivity, LinearLayoutManager.HORIZONTAL, false)
            }
        // The adapter gets this activity and the dialog view, which matches the
        // onClickListImage(url, dialog) overload.
        dialog.findViewById<RecyclerView>(R.id.listImageRecyclerview).adapter = ListImageAdapter(location!!.images,this,dialog)

        // A location with no images leaves the large picture empty.
        Picasso.get().load(location.images.firstOrNull()).into(dialog.findViewById<ImageView>(R.id.mainImageView)) //หาค่าโดย findViewById

        dialog.findViewById<TextView>(R.id.titleDetail).text =location.name

        // Joins the five text fields into HTML with a bold heading before each, so one EditText
        // shows them all as styled text.
        dialog.findViewById<EditText>(R.id.contentEditText).setText(
            HtmlCompat.fromHtml(
                "<b>รายละเอียด :</b><br> " + location.detail
                        + "<br><b>ลักษณะเด่น :</b><br> " + location.feature
                        + "<br><b>ประวัติ :</b><br> " + location.history
                        + "<br><b>เปิด :</b><br> " + location.open
                        + "<br><b>ที่อยู่ :</b><br> " + location.address + "<br>"
                , HtmlCompat.FROM_HTML_MODE_COMPACT
            )
        )
        // Shows index against count-1, so the first of 5 places reads "0 / 4" and the last reads
        // "4 / 4".
        dialog.findViewById<TextView>(R.id.countTextView).text =index.toString()+ " / "+(count-1).toString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        // Starts the fetch before the navigation is set up; the list appears only when the
        // response arrives.
        getDataService()

        // Marks the list tab as the current one.
        findViewById<BottomNavigationView>(R.id.listActivity_navigation).selectedItemId = R.id.navigation_list

        // Set action to perform when any menu-item is selected.
        findViewById<BottomNavigationView>(R.id.listActivity_navigation).setOnNavigationItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                // Choosing the list tab again finishes and restarts this activity, so the data is
                // fetched again.
                R.id.navigation_list -> {
                    val intent = Intent(this, ListActivity::class.java)
                    finish()
                    startActivity(intent)
                }
                R.id.navigation_map -> {
                    val intent = Intent(this, MapsActivity::class.java)
                    finish()
                    startActivity(intent)
                }
            }
            // Returning false leaves the tapped item unselected in the bar; this activity finishes
            // in either case.
            false
        }

    }


    private fun getDataService(){
        // Gives listLocation a non-null empty list before the request, so later !! reads do not
        // fail while waiting.
        listLocation = ArrayList<LocationModel>()
        val mHost = getString(R.string.host)
        val url =  mHost+"/api/data.json"
        try {
            Fuel.get(url).responseJson { _, _, result ->
                listLocation?.clear()
                val (jsonResponse, ex) = result
                // The body must be a JSON array; when the request fails, jsonResponse is null and
                // the list is shown empty.
                val array = jsonResponse?.array() ?: JSONArray()
                Log.i("zzz : ", "json length : " + array.length())

                // For an empty array the range is 0..-1, so the loop is skipped and the list stays
                // empty.
                for (i in 0..(array.length() - 1)) {
                    val jsonObject = array.getJSONObject(i)
                    // The id is read as text and then parsed, so a value that is not numeric
                    // throws NumberFormatException.
                    val id = jsonObject.get("id").toString().toInt()
                    val group = jsonObject.get("group").toString()
                    val name = jsonObject.get("name").toString()
                    val detail = jsonObject.get("detail").toString()
                    val feature = jsonObject.get("feature").toString()
                    val history = jsonObject.get("history").toString()
                    val open = jsonObject.get("open").toString()
                    val address = jsonObject.get("address").toString()
                    val locObj = jsonObject.getJSONObject("location")
                    val lat =    locObj.get("lat").toString().toDouble() //latitude
                    val lon =    locObj.get("lon").toString().toDouble() //longtitude
                    //itemArrayRead
                    val imagesArray = jsonObject.getJSONArray("images")
                    val imagesList: ArrayList<String> = ArrayList()
                    for (j in 0 until imagesArray.length()) {
                        val imagePath = imagesArray.getString(j)
                        Log.i("zzz : ",mHost+"/"+imagePath)
                        // An image path "img/a.jpg" with host H becomes "H/api/img/a.jpg".
                        imagesList.add(mHost+"/api/"+imagePath)
                    }
                    // Coordinates go into LocationModel as a map keyed "lat" and "lon".
                    val location = mapOf("lat" to lat, "lon" to lon)

                    listLocation?.add(LocationModel(id, group,name, detail, feature,history,open,address,location,imagesList))
                }
                findViewById<RecyclerView>(R.id.listLocRecyclerView).apply {

                    layoutManager = LinearLayoutManager(this@ListActivity)

                }

                findViewById<RecyclerView>(R.id.listLocRecyclerView).apply {
                    // This one-column grid replaces the linear manager set just above, so each
                    // place takes a full row.
                    layoutManager = GridLayoutManager(this@ListActivity, 1)
                    adapter = ListLocPageAdapter(listLocation!!, this@ListActivity)
                }

            }
        } catch (ex: Exception) {
        }
    }


}
