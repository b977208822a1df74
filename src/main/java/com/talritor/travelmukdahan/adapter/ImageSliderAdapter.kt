/*
 * Supplies ViewPager pages, one for each ImageSliderModel. Each page is inflated from
 * single_image_page, gets its picture loaded by Picasso and gets its content text set. The
 * inflated layout is itself the page key that instantiateItem returns, so isViewFromObject
 * compares by equality and destroyItem casts the key back to a View to remove it.
 */
package com.talritor.travelmukdahan.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.talritor.travelmukdahan.R
import com.talritor.travelmukdahan.model.ImageSliderModel
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.single_image_page.view.*

class ImageSliderAdapter(
    private var mContext: Context,
    private val imageSliders: List<ImageSliderModel>?
) : PagerAdapter() {
    override fun destroyItem(container: ViewGroup, position: Int, page: Any) {
        container.removeView(page as View)
    }

    override fun isViewFromObject(view: View, page: Any): Boolean = view.equals(page)

    // Assumes a non-null list, because null fails the assertion.
    override fun getCount(): Int = imageSliders!!.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(mContext)
        val layout = inflater.inflate(R.layout.single_image_page, container, false)
        Picasso.get().load(imageSliders?.get(position)?.imageUrl).into(layout.imageView)

        //setText
        layout.textViewContent.text = imageSliders?.get(position)?.content

        container.addView(layout, 0)
        return layout
    }
}
