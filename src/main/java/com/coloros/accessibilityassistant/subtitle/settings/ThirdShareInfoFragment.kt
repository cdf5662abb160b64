/*
 * Shows a single privacy policy view in a percent-width RecyclerView in place of generated
 * preferences. onCreateRecyclerView keeps the list it builds. After the base onCreateView returns,
 * the toolbar title is cleared and PrivacyPolicyAdapter is installed on that list. The adapter
 * always has one item, and CallTypeHelper binds that item's view.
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

class ThirdShareInfoFragment : BasePreferenceFragment<BaseViewModel>() {
    companion object

    private var recyclerView: COUIPercentWidthRecyclerView? = null

    /**
     * Created on first use in onBindViewHolder, when the fragment has a context to pass.
     */
    private val presenter: CallTypeHelper by lazy {
        CallTypeHelper(requireContext())
    }

    override fun onCreateRecyclerView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): RecyclerView {
        val recyclerView = inflater.inflate(
            R.layout.custom_coui_preferce_percent,
            parent,
            false
        ) as COUIPercentWidthRecyclerView
        recyclerView.setEnablePointerDownAction(false)
        recyclerView.setLayoutManager(onCreateLayoutManager())
        // Kept so that onCreateView can attach the adapter after the base class has built the
        // list.
        this.recyclerView = recyclerView
        return recyclerView
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        getToolbar()?.setTitle("")
        // Relies on super.onCreateView having already called onCreateRecyclerView, which sets the
        // field used here.
        recyclerView?.setAdapter(PrivacyPolicyAdapter())
        return view
    }

    // Single-item adapter that shows the privacy policy view
    private inner class PrivacyPolicyAdapter :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // Inflating with a null parent means the layout's root layout params are not applied.
            val policyView = LayoutInflater.from(parent.context).inflate(
                R.layout.fragment_privacy_policy,
                null
            )
            return object : RecyclerView.ViewHolder(policyView) {}
        }

        override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int
        ) {
            // Binding is skipped when the inflated root is not a COUIPrivacyPolicyView.
            val view = holder.itemView as? COUIPrivacyPolicyView ?: return
            presenter.bind(view)
        }

        override fun getItemViewType(position: Int): Int {
            // One constant view type, since the list only ever holds the policy item.
            return 1
        }

        override fun getItemCount(): Int {
            return 1
        }
    }
}
