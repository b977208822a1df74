/*
 * Shows tourist locations, fetched as JSON from the configured host, as markers on a Google map,
 * with a live clock and a scraped temperature in the toolbar. onCreate sets the host, starts the
 * weather fetch and the clock, then requests the data. The data callback fills listLocation and
 * only then asks for the map, whose onMapReady draws it through reloadMapData. Toolbar menu items
 * call reloadMapData again with filtered copies of listLocation. Each marker's info window opens a
 * detail dialog that steps through the list last drawn, using the index-aligned markers list to
 * open the matching marker.
 */
package com.talritor.travelmukdahan

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.text.HtmlCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.json.responseJson
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.talritor.travelmukdahan.adapter.ListImageAdapter
import com.talritor.travelmukdahan.listener.ListImageListener
import com.talritor.travelmukdahan.model.LocationModel
import com.squareup.picasso.Picasso
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class MapsActivity : AppCompatActivity(), OnMapReadyCallback, ListImageListener {
    /**
     * Loads the tapped image URL into the large image of the given dialog view, which is the view
     * that loadViewDialogView passes to ListImageAdapter together with this activity as listener.
     */
    override fun onClickListImage(imageUrl: String, dialog:View) {
        Picasso.get().load(imageUrl)
            .into(dialog.findViewById<ImageView>(R.id.mainImageView))
    }

    /**
     * Assigned only in onMapReady; reloadMapData and onRequestPermissionsResult can run earlier
     * and check isInitialized before touching it.
     */
    lateinit var mMap: GoogleMap
    var mHost:String?=null
    /**
     * The full parsed list, refilled by the data callback; the menu filters build new lists from
     * it and never change it.
     */
    private var listLocation: MutableList<LocationModel>?=null
    private var objectId = 0
    private var stop = false
    private var isBusy = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps)
        weatherTask(this).execute()
        val toolbar = findViewById<Toolbar>(R.id.mapToolbar)
        setSupportActionBar(toolbar)
        // "HH" is a 24-hour clock, and "M" is the month without zero padding.
        val currentDate = SimpleDateFormat("dd/M/yyyy HH:mm:ss").format(Date())
        // Non-null here because setSupportActionBar has just installed the toolbar.
        supportActionBar!!.title = "MUK ME"
        toolbar.subtitle = currentDate
        toolbar.setLogo(R.mipmap.logo_icon)
        startTimer(toolbar)

        // Must run before getDataService, which builds its URL from mHost; without it the URL
        // would start with "null".
        initView()

        getDataService()

        // The map item is selected before the listener is attached, so this call cannot trigger
        // the listener and restart the activity.
        findViewById<BottomNavigationView>(R.id.mapActivity_navigation).selectedItemId = R.id.navigation_map
        findViewById<BottomNavigationView>(R.id.mapActivity_navigation).setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.navigation_map -> {
                    // Either tab finishes this activity and starts a new one, so choosing the map
                    // tab again reloads the data from the server.
                    val mainIntent = Intent(this, MapsActivity::class.java)
                    this.finish()
                    startActivity(mainIntent)
                }
                R.id.navigation_list -> {
                    val mainIntent = Intent(this, ListActivity::class.java)
                    this.finish()
                    startActivity(mainIntent)
                }
            }
            // Returning false leaves the tapped item unselected, which does not matter because
            // this activity is being replaced.
            false
        }
    }

    // Refreshes the clock in the toolbar subtitle every second, until the activity is destroyed
    private val handler = Handler()
    private fun startTimer(toolbar: Toolbar) {
        val runnable: Runnable = object : Runnable {
            override fun run() {
                val currentDate = SimpleDateFormat("dd/M/yyyy HH:mm:ss").format(Date())
                toolbar.subtitle = currentDate
                // Each run reschedules itself, so the subtitle updates once a second until
                // onDestroy removes it.
                handler.postDelayed(this, 1000)
            }
        }
        handler.postDelayed(runnable, 1000)
    }

    override fun onDestroy() {
        // A null token removes every pending callback on this handler, which stops the
        // self-rescheduling clock.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun initView() {
        mHost = getString(R.string.host)
    }

    private val LOCATION_REQUEST_CODE = 101

    private fun getDataService() {
        // Created before the request starts, so listLocation is non-null while data loads and the
        // menu filters' !! calls do not fail.
        listLocation = arrayListOf<LocationModel>()
        val url = "${mHost}/api/data.json"
        try {
            Fuel.get(url).responseJson { request, response, result ->
                findViewById<ProgressBar>(R.id.mapProgressBar).visibility = View.GONE
                // Clearing first keeps entries from being duplicated if the callback runs more
                // than once.
                listLocation?.clear()
                val (json, error) = result
                // A failed request gives no json; the map then opens with no markers.
                val jsonArray = json?.array() ?: JSONArray()
                Log.i("zzz : ","json length : "+jsonArray.length())
                var objectJson: JSONObject
                var locJson: JSONObject
                var id:Int
                var group:String
                var name:String
                var detail:String
                var feature:String
                var history:String
                var open:String
                var address:String
                var lat:Double
                var lon:Double
                var imagesJson: JSONArray
                var images = arrayListOf<String>()

                // Each object must have all the keys read below; JSONObject's get, getJSONObject
                // and getJSONArray throw JSONException when a key is missing.
                for (i in 0..jsonArray.length()-1){
                    objectJson = jsonArray.getJSONObject(i)
                    // The id is parsed from its string form, so both 7 and "7" give 7.
                    id = Integer.parseInt(objectJson["id"].toString())
                    group = objectJson["group"].toString()
                    name = objectJson["name"].toString()
                    detail = objectJson["detail"].toString()
                    feature = objectJson["feature"].toString()
                    history = objectJson["history"].toString()
                    open = objectJson["open"].toString()
                    address = objectJson["address"].toString()
                    locJson = objectJson.getJSONObject("location")
                    lat = java.lang.Double.parseDouble(locJson["lat"].toString())
                    lon = java.lang.Double.parseDouble(locJson["lon"].toString())
                    imagesJson = objectJson.getJSONArray("images")

                    // A fresh list for each location, so no two models share one images list.
                    images = arrayListOf<String>()
                    for (j in 0..imagesJson.length()-1){
                        Log.i("zzz : ",mHost+"/"+imagesJson.getString(j))
                        // An entry "img/a.jpg" with host "h" becomes "h/api/img/a.jpg".
                        images.add("${mHost}/api/${imagesJson.getString(j)}")
                    }
                    // Coordinates are stored in a map under "lat" and "lon"; reloadMapData reads
                    // them back by those keys and casts them to Double.
                    listLocation?.add(LocationModel(
                        id,group,name,detail,feature,history,open,address,mapOf("lat" to lat,"lon" to lon),images
                    ))
                }

                // The map is requested only after parsing finishes, so onMapReady draws the full
                // list. Once the activity is destroyed, e.g. after a quick tab switch, it has no map.
                val mapFragment = supportFragmentManager
                    .findFragmentById(R.id.map) as SupportMapFragment?
                mapFragment?.getMapAsync(this)
            }
        } catch (e: Exception) {
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        // Turns on the my-location layer only when fine location is already granted; otherwise it
        // asks, and onRequestPermissionsResult enables the layer later.
        mMap = googleMap
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.isMyLocationEnabled = true
        } else {
            setupPermissions()
        }
        // Always draws the whole list, whatever filter was picked before the map was ready.
        reloadMapData(listLocation)
    }
    private fun setupPermissions() {
        val permission = ContextCompat.checkSelfPermission(this,
            android.Manifest.permission.ACCESS_FINE_LOCATION)
        if (permission != PackageManager.PERMISSION_GRANTED) {
            makeRequest()
        }
    }

    private fun makeRequest() {
        ActivityCompat.requestPermissions(this,
            arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
            LOCATION_REQUEST_CODE)
    }

    /**
     * Only LOCATION_REQUEST_CODE is handled. An empty grantResults array means the request was
     * interrupted, and nothing is changed.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            LOCATION_REQUEST_CODE -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // A new activity, e.g. after a rotation, may get the answer before its map;
                        // onMapReady then turns the location on.
                        if (::mMap.isInitialized) mMap.isMyLocationEnabled = true
                    } else {
                        setupPermissions()
                    }
                }
            }
        }
    }

    /**
     * After each reload, markers[i] is the marker for element i of the list drawn, because both
     * are filled in the same loop.
     */
    var markers = ArrayList<Marker>()
    fun reloadMapData(listLoc:MutableList<LocationModel>?){
        var addedMarker: Marker?=null
        // The menu can be used before the map is ready; onMapReady draws the list then.
        if (!::mMap.isInitialized) return
        // Clearing the map and the markers list together keeps their indexes aligned.
        mMap.clear()
        markers.clear()
        // Called with listLocation or a filtered copy of it; once the map exists, neither is null.
        listLoc!!.forEach {
            addedMarker = mMap.addMarker(
                MarkerOptions()
                    .position(LatLng(
                        (it.location["lat"]) as Double,
                        (it.location["lon"]) as Double
                    ))
                    .title(it.name))
            // Groups other than these three keep the default pin.
            when(it.group){
                "hostel" ->{
                    addedMarker?.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.hostel))
                }
                "place" ->{
                    addedMarker?.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.place))
                }
                "restaurant" ->{
                    addedMarker?.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.restaurant))
                }
            }
            markers.add(addedMarker!!)
        }
        // Every reload puts the camera back on this fixed point at zoom 8, whatever filter is
        // shown.
        val mukdahan = LatLng(16.5462008,104.2440624)
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
            mukdahan,8f
        ))
        // The listener is replaced on each reload and captures listLoc, so the dialog steps only
        // through the locations now drawn.
        mMap.setOnInfoWindowClickListener(object : GoogleMap.OnInfoWindowClickListener{
            override fun onInfoWindowClick(marker: Marker?) {
                // The marker is matched to its location by title, which equals the name; if two
                // locations share a name, the first one in the list is used.
                val checkResult = listLoc.filter { it.name == marker!!.title  }
                // indexSelected starts at that location's position and is changed by the back and
                // forward buttons below.
                var indexSelected:Int = listLoc.indexOf(checkResult[0])
                val inflater = LayoutInflater.from(this@MapsActivity)
                val dialogView:View = inflater.inflate(R.layout.detail_dialog,null)
                val builder = AlertDialog.Builder(this@MapsActivity)
                    .setView(dialogView)
                    .setTitle("")
                val mAlertDialog = builder.show()
                loadViewDialogView(dialogView,checkResult[0],indexSelected,listLoc.size)

                dialogView.findViewById<Button>(R.id.closeButton).setOnClickListener {
                    mAlertDialog.dismiss()
                }
                dialogView.findViewById<Button>(R.id.backButton).setOnClickListener {
                    // The guard keeps indexSelected within 0..size-1; at the first item, back does
                    // nothing.
                    if(indexSelected>0){
                        indexSelected--
                        val result = listLoc[indexSelected]
                        // Uses the same index in markers, which relies on markers and listLoc
                        // being aligned.
                        markers[indexSelected].showInfoWindow()
                        loadViewDialogView(dialogView,result,indexSelected,listLoc.size)
                        val selectedPlace = LatLng(
                            (result.location["lat"]) as Double,
                            (result.location["lon"]) as Double
                        )
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            selectedPlace,8f
                        ))
                    }
                }
                dialogView.findViewById<Button>(R.id.forwardButton).setOnClickListener {
                    // At the last item, forward does nothing; for five items, the highest index
                    // reached is 4.
                    if(indexSelected<listLoc.size-1){
                        indexSelected++
                        val result = listLoc[indexSelected]
                        markers[indexSelected].showInfoWindow()
                        loadViewDialogView(dialogView,result,indexSelected,listLoc.size)
                        val selectedPlace = LatLng(
                            (result.location["lat"]) as Double,
                            (result.location["lon"]) as Double
                        )
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            selectedPlace,8f
                        ))
                    }
                }
            }
        })
    }

    /**
     * Rebuilds every part of the dialog for one location, so the back and forward buttons can
     * reuse the same dialog view.
     */
    fun loadViewDialogView(dialog: View, location: LocationModel?, index:Int, count:Int){
        // A new horizontal list and adapter are made on each call, so the thumbnails always belong
        // to the current location.
        dialog.findViewById<RecyclerView>(R.id.listImageRecyclerview).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        dialog.findViewById<RecyclerView>(R.id.listImageRecyclerview).adapter =
            ListImageAdapter(location!!.images, this,dialog)
        // The large image starts as the location's first image; tapping a thumbnail replaces it
        // through onClickListImage.
        Picasso.get().load(location.images.firstOrNull())
            .into(dialog.findViewById<ImageView>(R.id.mainImageView))
        dialog.findViewById<TextView>(R.id.titleDetail)
            .setText(location.name)
        // The text fields are inserted into the HTML as they are, so any markup they contain is
        // rendered rather than shown.
        dialog.findViewById<EditText>(R.id.contentEditText)
            .setText(HtmlCompat.fromHtml("<b>รายละเอียด :</b><br> ${location.detail}" +
                    "<br><b>ลักษณะเด่น :</b><br> ${location.feature}" +
                    "<br><b>ประวัติ :</b><br> ${location.history}" +
                    "<br><b>เปิด :</b><br> ${location.open}" +
                    "<br><b>ที่อยู่ :</b><br> ${location.address}<br>",HtmlCompat.FROM_HTML_MODE_COMPACT))
        // The label shows the zero-based index over the last index: with 5 items, the first shows
        // "0 / 4" and the last "4 / 4".
        dialog.findViewById<TextView>(R.id.countTextView).setText("${index} / ${count-1}")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.toolbar_menu,menu)
        return true
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_all -> {
                // Shows the full list again after a filter or search.
                reloadMapData(listLocation)
                true
            }
            R.id.action_place -> {
                // The group strings here are the same ones reloadMapData uses to pick icons.
                reloadMapData(listLocation!!.filter {
                    it.group == "place"
                }.toMutableList())
                true
            }
            R.id.action_restaurant -> {
                reloadMapData(listLocation!!.filter {
                    it.group == "restaurant"
                }.toMutableList())
                true
            }
            R.id.action_hostel -> {
                reloadMapData(listLocation!!.filter {
                    it.group == "hostel"
                }.toMutableList())
                true
            }
            R.id.action_search -> {
                // Opens a search dialog; its OK button redraws the map with the matching
                // locations.
                val dialogView = LayoutInflater.from(this).inflate(R.layout.search_dialog,null)
                val builder = AlertDialog.Builder(this)
                    .setView(dialogView)
                    .setTitle("ค้นหาจากชื่อ")
                val mAlertDialog = builder.show()
                dialogView.findViewById<Button>(R.id.dialogCancelBtn).setOnClickListener(){
                    mAlertDialog.dismiss()
                }

                val inputText = dialogView.findViewById<EditText>(R.id.inputKeywordSearch)
                // This is the field's live Editable, so the text is read when OK is pressed, not
                // when the dialog opens.
                val filterText = inputText.text

                Log.i("zzz search: ",filterText.toString())
                dialogView.findViewById<Button>(R.id.dialogOkBtn).setOnClickListener(){
                    // The match is case-sensitive and on a substring: "Mu" matches a name that
                    // contains "Mu" but not one that contains only "mu".
                    val searchResult = listLocation!!.filter { it.name.contains(filterText) }
                    Log.i("zzz search: ",searchResult.size.toString())
                    reloadMapData(searchResult.toMutableList())
                    mAlertDialog.dismiss()
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun msgShow(msg:String){
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }

    /**
     * An inner class, so it can read resources and the activity's fields; doInBackground runs off
     * the main thread, and onPostExecute sets the label on the main thread.
     */
    inner class weatherTask(val mActivity: Activity) : AsyncTask<Void, Void, String>(){
        override fun doInBackground(vararg params: Void?): String? {
            isBusy = true
            // An unreachable page, or one with no "temp" element, gives null and leaves the label empty.
            val soup = try { Jsoup.connect(getString(R.string.host)+"/api/temp.html")
                .timeout(30000)
                .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                .referrer("http://www.google.com")
                .get() } catch (e: IOException) { return null }
            // Takes the text of the first element with class "temp", if there is one.
            return soup.select(".temp").first()?.text()
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            // On success the label reads the fixed prefix followed by the scraped text.
            if (result != null) mActivity.findViewById<TextView>(R.id.tempTextView).setText("อุณหภูมิ ${result}")
            isBusy = false
        }
    }
}
