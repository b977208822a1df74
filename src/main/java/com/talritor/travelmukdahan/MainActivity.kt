/*
 * Runs the start screen: a toolbar whose subtitle shows a clock that ticks every second, and an
 * image slider filled from the host's image_slide.json. onCreate must call initViews before
 * getDataService, because the request URL is built from mHost, which initViews sets. The clock
 * runnable posts itself again through handler, and onDestroy stops it. The skip button opens the
 * list screen.
 */
package com.talritor.travelmukdahan

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.json.responseJson
import com.talritor.travelmukdahan.adapter.ImageSliderAdapter
import com.talritor.travelmukdahan.model.ImageSliderModel

import java.text.SimpleDateFormat
import java.util.Date

class MainActivity : AppCompatActivity(), View.OnClickListener {
    private var listUrl: MutableList<ImageSliderModel> ?=null
    /**
     * Read when the slider URL is built; before initViews runs it is null, and the URL would then
     * begin with "null".
     */
    var mHost:String?=null

    override fun onClick(v: View?) {

        // Only the skip button is handled, and this screen is not finished, so going back returns
        // here.
        when (v?.id) {
            R.id.button_skip -> {
                startActivity(
                    Intent(this, ListActivity::class.java)
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val mToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(mToolbar)
        // Set Current Time as subtitle to the toolbar
        // It will digitally refresh the time every second
        val sdf = SimpleDateFormat("dd/M/yyyy HH:mm:ss")
        // The pattern does not zero-pad the month but does pad the day, hours, minutes and
        // seconds.
        val currentDateandTime = sdf.format(Date())

        supportActionBar!!.title = "MUK ME"
        mToolbar.subtitle = currentDateandTime
        mToolbar.setLogo(R.mipmap.logo_icon)
        startTimer(mToolbar)

        initViews()

        getDataService()

    }

    // Refresh time every second, until the activity is destroyed
    private val handler = Handler()
    private fun startTimer(mToolbar: Toolbar) {
        // Each run posts itself again after 1000 ms, which keeps the subtitle ticking until onDestroy.
        handler.postDelayed(object : Runnable {
            override fun run() {

                // Get Current Time
                val sdf = SimpleDateFormat("dd/M/yyyy HH:mm:ss")
                val currentDateandTime = sdf.format(Date())

                // Set the refreshed time as navigation subtitle
                mToolbar.subtitle = currentDateandTime
                // Posting itself again keeps the clock going until onDestroy removes it.
                handler.postDelayed(this, 1000) // Refresh time every second
            }
        }, 1000)
    }

    override fun onDestroy() {
        // Passing null removes every pending callback, so the clock stops updating the toolbar of
        // a destroyed activity.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun initViews() {
        mHost = getString(R.string.host)

        // Initialize the Button (Skip)
        val btnSkip = findViewById<Button>(R.id.button_skip)
        btnSkip.setOnClickListener(this) // Set a click listener on the button

    }


    fun getDataService(){
        listUrl = ArrayList<ImageSliderModel>()
        val url =  mHost+"/api/image_slide.json"
        Log.i("zzz : ",url)
        try {
            Fuel.get(url).responseJson { _, _, result ->
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

                listUrl?.clear()
                Log.i("zzz : ","" +result.component1()?.content)
                val (jsonResponse, ex) = result
                // A failed request gives a null value, and the slider is then left without an
                // adapter.
                if (jsonResponse != null) {
                    val array = jsonResponse.array()

                    for (i in 0..(array.length() - 1)) {
                        val jsonObject = array.getJSONObject(i)
                        // Each slide's image path is resolved under H/api/, in the same way as the
                        // list images.
                        val image = mHost+"/api/"+jsonObject.get("image").toString()
                        val content =  jsonObject.get("content").toString()
                        listUrl?.add(ImageSliderModel(image,content))

                        // The adapter and tabs are set up again in each pass, so after the last
                        // pass they hold the full list.
                        val adapter = ImageSliderAdapter(this@MainActivity, listUrl)
                        findViewById<ViewPager>(R.id.viewPager).adapter = adapter
                        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
                    }

                }
            }
        } catch (e: Exception) {
        }
    }
}
