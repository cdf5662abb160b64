/*
 * Plain holder for the adapter's TYPE_RIGHT rows.
 */
package com.coloros.accessibilityassistant.floatpanel.widget

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RightItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
