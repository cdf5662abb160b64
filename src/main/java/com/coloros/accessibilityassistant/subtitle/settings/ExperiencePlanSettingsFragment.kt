/*
 * Shows one static detail item under the toolbar title user_experience_title. onCreateRecyclerView
 * builds the percent-width list and keeps it. onCreateView then attaches an adapter with one item
 * inflated from item_eip_detail. The item needs no binding, so all of its content comes from the
 * layout.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.coloros.accessibilityassistant.base.BasePreferenceFragment
import com.coloros.accessibilityassistant.base.BaseViewModel
import com.coloros.accessibilityassistant.common.R
import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView

open class ExperiencePlanSettingsFragment : BasePreferenceFragment<BaseViewModel>() {
    companion object {
        private const val ITEM_TYPE = 1
    }

    /**
     * Set in onCreateRecyclerView; if that has not run, it stays null and no adapter is attached.
     */
    private var recyclerView: COUIPercentWidthRecyclerView? = null

    override fun onCreateRecyclerView(
        layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?
    ): RecyclerView {
        return (layoutInflater.inflate(
            R.layout.custom_coui_preferce_percent,
            viewGroup,
            false
        ) as COUIPercentWidthRecyclerView).apply {
            setEnablePointerDownAction(false)
            setLayoutManager(onCreateLayoutManager())
            recyclerView = this
        }
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?
    ): View? {
        return super.onCreateView(layoutInflater, viewGroup, bundle).apply {
            getToolbar()?.setTitle(R.string.user_experience_title)
            recyclerView?.adapter = PlanItemAdapter()
        }
    }

    private inner class PlanItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(
            viewGroup: ViewGroup, i: Int
        ): RecyclerView.ViewHolder {
            return PlanItemViewHolder(
                LayoutInflater.from(viewGroup.context).inflate(R.layout.item_eip_detail, null)
            )
        }

        /**
         * Empty because the item's content is fixed in its layout.
         */
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        }

        override fun getItemCount() = 1

        /**
         * One constant view type, since the list has only one kind of row.
         */
        override fun getItemViewType(position: Int) = ITEM_TYPE

        inner class PlanItemViewHolder(
            view: View?
        ) : RecyclerView.ViewHolder(view as View)
    }
}
