/*
 * Plain holder for the live row, whose text, style and animation TransContentAdapter sets.
 */
package com.coloros.accessibilityassistant.floatpanel.widget

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class UpdatingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
