/*
 * Shows the agreement text as a preference fragment whose list holds a single row.
 * onCreateRecyclerView keeps the custom recycler view in a field, and onCreateView installs
 * PolicyAdapter on it after the base view is built. The adapter inflates fragment_privacy_policy
 * for that row. When the row's root is a COUIPrivacyPolicyView, the adapter hands it to the lazily
 * created AgreementTextFragment presenter to bind.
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

/* 智能语音功能用户协议内容 */
class AccessibilityUserAgreementFragment : BasePreferenceFragment<BaseViewModel>() {
    /**
     * A plain holder, since the adapter needs nothing beyond itemView.
     */
    private class PolicyViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Created on first bind, because requireContext needs the fragment to be attached.
     */
    private val presenter by lazy { AgreementTextFragment(requireContext()) }
    private var recyclerView :COUIPercentWidthRecyclerView? = null
    override fun onCreateRecyclerView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?,
    ): RecyclerView {
        return (inflater.inflate(R.layout.custom_coui_preferce_percent, parent, false) as COUIPercentWidthRecyclerView)
            .apply {
                setEnablePointerDownAction(false)
                setLayoutManager(onCreateLayoutManager())
            }.also {
                recyclerView = it
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        getToolbar()?.setTitle("")
        // Relies on recyclerView having been stored by onCreateRecyclerView during
        // super.onCreateView. If it is still null, the ?. call skips setting the adapter.
        recyclerView?.setAdapter(PolicyAdapter())
        return view
    }

    /* 协议adapter */
    private inner class PolicyAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            // There is exactly one row, so position is always 0 and one view type is enough.
            return 1
        }

        override fun getItemViewType(position: Int): Int {
            return 1
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // A row whose root is not a COUIPrivacyPolicyView is left unbound.
            holder.itemView.run { this as? COUIPrivacyPolicyView }?.let {
                presenter.bindView(it)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_privacy_policy, null)
            return PolicyViewHolder(view)
        }
    }
}
