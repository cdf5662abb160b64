/*
 * Shows a privacy policy page inside a preference-style fragment. It supplies its own
 * percent-width RecyclerView, clears the toolbar title, and attaches an adapter with exactly one
 * item: a COUIPrivacyPolicyView that a lazily created PrivacyPolicyPage fills in.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.coloros.accessibilityassistant.base.BasePreferenceFragment
import com.coloros.accessibilityassistant.common.R
import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView
import com.garberex.appcompat.privacypolicy.COUIPrivacyPolicyView
import com.coloros.accessibilityassistant.base.BaseViewModel

class WSTechPrivacyInfoFragment : BasePreferenceFragment<BaseViewModel>() {

    private var recyclerView: COUIPercentWidthRecyclerView? = null

    /**
     * Built on first use in onBindViewHolder, when the fragment is attached and requireContext can
     * succeed.
     */
    private val managerLazy = lazy { PrivacyPolicyPage(requireContext()) }

    private fun requireManager(): PrivacyPolicyPage = managerLazy.value

    override fun onCreateRecyclerView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): RecyclerView {

        // Pointer-down action is turned off for the list. The reference is kept so onCreateView
        // can attach the adapter after super has built the view.
        return (inflater.inflate(R.layout.custom_coui_preferce_percent, parent,false) as COUIPercentWidthRecyclerView).also {
            it.setEnablePointerDownAction(false)
            it.layoutManager = onCreateLayoutManager()
            recyclerView = it
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView: View? = super.onCreateView(inflater, container, savedInstanceState)
        getToolbar()?.title = ""
        // recyclerView is set only if super has called onCreateRecyclerView; otherwise no adapter
        // is attached.
        recyclerView?.apply {
            adapter = PolicyAdapter()
        }
        return contentView
    }

    inner class PolicyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemViewType(position: Int): Int {
            return 1
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Inflated with a null parent, so layout params from the root XML are not resolved
            // against the list.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_privacy_policy, null)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun getItemCount(): Int {
            return 1
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = with(holder.itemView) {
            // Binds only when the inflated root is a COUIPrivacyPolicyView; any other root is left
            // as inflated.
            if (this is COUIPrivacyPolicyView) {
                requireManager().bind(this)
            }
        }
    }
}
