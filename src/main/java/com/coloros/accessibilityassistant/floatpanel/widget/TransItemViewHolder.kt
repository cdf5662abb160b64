/*
 * Plain holder for TYPE_LEFT and unmatched rows; TransContentAdapter sets their text.
 */
package com.coloros.accessibilityassistant.floatpanel.widget

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class TransItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
