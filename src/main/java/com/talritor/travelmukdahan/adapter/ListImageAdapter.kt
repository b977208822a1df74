/*
 * Shows a list of image URLs as clickable thumbnails in a RecyclerView. Binding loads each URL
 * with Picasso and sets a click handler. The handler passes that URL, along with the dialog view
 * given at construction, to the ListImageListener, so the caller decides what to do with the
 * chosen image.
 */
package com.talritor.travelmukdahan.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.talritor.travelmukdahan.R
import com.talritor.travelmukdahan.listener.ListImageListener
import com.squareup.picasso.Picasso

/**
 * The adapter reads these public vars at bind and click time, so the caller must notify the
 * adapter after it replaces the list.
 */
class ListImageAdapter(
    var images: ArrayList<String>,
    var listener: ListImageListener,
    var dialog: View
) : RecyclerView.Adapter<ListImageAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_image_detail_recyclerview, parent, false)
        return ListImageAdapter.ViewHolder(itemView = view)
    }

    override fun getItemCount(): Int = images.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Picasso.get().load(images[position]).into(holder.detailImageView)
        holder.detailImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener.onClickListImage(imageUrl = images[position], dialog = dialog)
            }

        })
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once per holder, so later binding does not search the view tree again.
         */
        var detailImageView = itemView.findViewById<ImageView>(R.id.placeDetailImageView)
    }

}
