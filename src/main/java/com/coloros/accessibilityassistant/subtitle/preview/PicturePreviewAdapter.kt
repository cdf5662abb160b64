/*
 * Supplies the pages of a RecyclerView (here the pager in PicturePreviewDialog) with one picture
 * Uri each. Each image is loaded through Glide, and its events are reported to the
 * PlaybackListener passed in. setPictures replaces the whole list and redraws. onBindViewHolder
 * hands each page to bindPicture, which sends image state changes to onProgress(0) and taps to
 * toggle.
 */
package com.coloros.accessibilityassistant.subtitle.preview

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.view.custom.ScaleImageView

class PicturePreviewAdapter(private val dialog: PlaybackListener) :
    RecyclerView.Adapter<PicturePreviewAdapter.PreviewHolder>() {

    companion object

    class PreviewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Null when the inflated page has no R.id.img view; bindPicture then leaves that page
         * untouched.
         */
        val image: ScaleImageView? = itemView.findViewById(R.id.img)

    }

    /**
     * The adapter's own copy, so later changes to the caller's list are not seen.
     */
    private val pictures: MutableList<Uri> = ArrayList()

    fun setPictures(pictures: List<Uri>?) {
        this.pictures.clear()
        // A null argument throws here, after the old list has already been cleared.
        this.pictures.addAll(pictures!!)
        notifyDataSetChanged()
    }

    fun bindPicture(holder: PreviewHolder, position: Int) {
        holder.image?.let {
            Glide.with(it.context).load(pictures[position]).fitCenter().into(it)
            it.setOnStateChangedListener(object : ScaleImageView.OnStateChangedListener {
                override fun onStateChanged() {
                    dialog.onProgress(0)
                }
            })
            it.setOnClickListener { dialog.toggle() }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewHolder {
        val inflate =
            LayoutInflater.from(parent.context).inflate(R.layout.view_picture_preview, parent, false)
        return PreviewHolder(inflate)
    }

    override fun getItemCount(): Int {
        return pictures.size
    }

    override fun onBindViewHolder(holder: PreviewHolder, position: Int) {
        bindPicture(holder, position)
    }
}
