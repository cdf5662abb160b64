/*
 * Shows one privacy policy view inside a percent-width list. onCreate reads the int extra "from"
 * from the hosting activity's intent, and onCreateRecyclerView builds and keeps the list.
 * onCreateView gives the list an adapter that passes that value to CountryInfoHelper at bind time.
 * The order matters: mFromType must be read before onCreateView builds the adapter, and
 * recyclerView must be set before the adapter is attached.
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
import com.coloros.accessibilityassistant.utils.AppLog
import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView
import com.garberex.appcompat.privacypolicy.COUIPrivacyPolicyView

class SupportedCountryInfoFragment : BasePreferenceFragment<BaseViewModel>() {

    companion object {
        private const val TAG = "SupportedCountryInfoFragment"
    }

    /**
     * Lazy, so requireContext runs only on first use, at bind time. Using it before the fragment
     * is attached would throw.
     */
    private val helperLazy = lazy { CountryInfoHelper(requireContext()) }

    private val helper: CountryInfoHelper
        get() = helperLazy.value

    private var recyclerView: COUIPercentWidthRecyclerView? = null

    /**
     * Stays 0 when the activity, its intent or the extra is missing.
     */
    private var mFromType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mFromType = activity?.intent?.getIntExtra("from", 0) ?: 0
        AppLog.d(TAG, "onCreate: mFromType = $mFromType")
    }

    override fun onCreateRecyclerView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): RecyclerView {
        return (inflater.inflate(
            R.layout.custom_coui_preferce_percent,
            parent,
            false
        ) as COUIPercentWidthRecyclerView).apply {
            setEnablePointerDownAction(false)
            layoutManager = onCreateLayoutManager()
            // Kept so that onCreateView can attach the adapter after the super call returns.
            recyclerView = this
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The adapter is set after this call because recyclerView is filled only by
        // onCreateRecyclerView. If it is still null, the ?. call leaves the list with no adapter.
        val view = super.onCreateView(inflater, parent, savedInstanceState)
        getToolbar()?.apply {
            title = ""
        }
        recyclerView?.adapter = CountryInfoAdapter(mFromType)
        return view
    }


    /**
     * fromType is captured when the adapter is built, so later changes to mFromType are not seen.
     */
    private inner class CountryInfoAdapter(private val fromType :Int) :
        RecyclerView.Adapter<PrivacyPolicyViewHolder>() {

        override fun onBindViewHolder(holder: PrivacyPolicyViewHolder, position: Int) {
            (holder.itemView as? COUIPrivacyPolicyView)?.let {
                // An item view that is not a COUIPrivacyPolicyView is left unbound.
                helper.bindPrivacyPolicyView(it, fromType)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrivacyPolicyViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_privacy_policy, null)
            return PrivacyPolicyViewHolder(view)
        }

        override fun getItemCount(): Int {
            // Exactly one item, the policy view.
            return 1
        }

        override fun getItemViewType(position: Int): Int {
            return 1
        }
    }

    private class PrivacyPolicyViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
