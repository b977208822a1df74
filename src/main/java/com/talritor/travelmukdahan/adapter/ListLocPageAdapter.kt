/*
 * Fills a RecyclerView with location cards, each showing the name, a category label and the first
 * image of a LocationModel. Binding maps the model's group code to a display label. Tapping the
 * image reports the row's position through ListLocImageListener, so the caller can look the
 * location up in its own list.
 */
package com.talritor.travelmukdahan.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.talritor.travelmukdahan.R
import com.talritor.travelmukdahan.listener.ListLocImageListener
import com.talritor.travelmukdahan.model.LocationModel
import com.squareup.picasso.Picasso

class ListLocPageAdapter(var listLocation: List<LocationModel>, var listener: ListLocImageListener) : RecyclerView.Adapter<ListLocPageAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        //bind data
        holder.name.text = listLocation[position].name
        // Starts empty, so a group other than the three known codes shows only the prefix; for
        // example, group "museum" shows the prefix followed by nothing.
        var groupText = ""
        when(listLocation[position].group){
            "restaurant" -> {
                groupText = "ร้านอาหาร"
            }
            "hostel" -> {
                groupText = "ที่พัก"
            }
            "place" -> {
                groupText = "สถานที่ท่องเที่ยว"
            }
        }
        holder.group.text = "หมวดหมู่ : $groupText"
        // Every location needs at least one image, because an empty images list throws here.
        Picasso.get().load(listLocation[position].images[0]).into(holder.detailImageView)
        holder.detailImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener.onClickListImage(indexSelected = position)
            }

        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_list_page_recyclerview, parent, false)
        return ViewHolder(v)
    }


    override fun getItemCount(): Int = listLocation.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var detailImageView = itemView.findViewById<ImageView>(R.id.listPageImageView)
        var name = itemView.findViewById<TextView>(R.id.nameListTextView)
        var group = itemView.findViewById<TextView>(R.id.groupListTextView)
    }
}
