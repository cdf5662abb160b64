/*
 * Shows a single privacy-policy view inside the preference fragment's list instead of preferences.
 * onCreateRecyclerView keeps the inflated percent-width list. onCreateView then gives that list an
 * adapter with exactly one item, and binding the item hands its view to a PrivacyPolicyPage, which
 * fills it.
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
import com.garberex.appcompat.privacypolicy.COUIPrivacyPolicyView

class CollectPersonalInfoFragmentEx : BasePreferenceFragment<BaseViewModel>() {

    companion object {
        private const val ITEM_TYPE = 1
    }

    private var recyclerView: COUIPercentWidthRecyclerView? = null

    /**
     * Lazy, so requireContext runs at the first bind, when the fragment is attached, rather than
     * at construction, where it would throw.
     */
    private val collectInfoHelper by lazy {
        PrivacyPolicyPage(requireContext())
    }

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
            // Kept so onCreateView can set the adapter; if the list has not been created by then,
            // the safe call leaves it without an adapter.
            recyclerView = this
        }
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?
    ): View? {
        return super.onCreateView(layoutInflater, viewGroup, bundle).apply {
            // Empty title, so the toolbar shows no text above the policy view.
            getToolbar()?.title = ""
            recyclerView?.adapter = PrivacyPolicyAdapter()
        }
    }

    private inner class PrivacyPolicyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(
            viewGroup: ViewGroup, i: Int
        ): RecyclerView.ViewHolder {
            return PrivacyPolicyViewHolder(
                LayoutInflater.from(viewGroup.context).inflate(R.layout.fragment_privacy_policy, null)
            )
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
            (viewHolder.itemView as? COUIPrivacyPolicyView)?.let {
                collectInfoHelper.bind(it)
            }
        }

        /**
         * One item, so onBindViewHolder runs only for position 0.
         */
        override fun getItemCount() = 1

        override fun getItemViewType(position: Int) = ITEM_TYPE

        inner class PrivacyPolicyViewHolder(
            view: View?
        ) : RecyclerView.ViewHolder(view as View)
    }
}
