/*
 * Plain holder for the header row; TransContentAdapter binds nothing to it.
 */
package com.coloros.accessibilityassistant.floatpanel.widget

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class TopViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
