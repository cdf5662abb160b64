/*
 * Shows the agreement as a one-row list whose row is a privacy policy view bound by a
 * PrivacyLinkHelper, and answers that helper's callbacks. writeDocument saves the text through a
 * file provider. If that throws, it hands the fragment to a media store write instead. After a
 * successful write it either scans the file in the public Documents folder, or directly schedules
 * a "saved" snackbar. Scan results and save picker results both end in scheduleSaveTip. That
 * method posts to the list view and shows a snackbar whose action opens the saved file. onDestroy
 * dismisses the snackbar, clears the helper's text buffer and disconnects the scanner.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.media.MediaScannerConnection.MediaScannerConnectionClient
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.coloros.accessibilityassistant.base.BasePreferenceFragment
import com.coloros.accessibilityassistant.base.BaseViewModel
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.FileManagerHelper
import com.coloros.accessibilityassistant.utils.ResourceUtils
import com.coloros.accessibilityassistant.utils.VersionUtils
import com.coloros.accessibilityassistant.utils.putThemeType
import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView
import com.garberex.appcompat.privacypolicy.COUIPrivacyPolicyView
import com.garberex.appcompat.snackbar.COUISnackBar
import java.io.File

/**
 * 使用协议详情 setting fragment
 *
 */
class UserAgreementFragment : BasePreferenceFragment<BaseViewModel>(), PrivacyLinkHelper.PrivacyPolicyListener {
    companion object {
        private const val TAG = "UserAgreementFragment"
        private const val INTENT_ACTION_BOOT_REG_STATEMENTPAGE = "com.oplus.bootreg.activity.statementpage"
        /**
         * Sent as the "statement_intent_flag" extra when opening the boot wizard statement page.
         */
        private const val SHOW_TYPE_IN_SETTING = 2
        private const val BOOT_WIZARD_PACKAGE = "com.coloros.bootreg"
        private const val FILE_SUFFIX_TXT = ".txt"
        /**
         * Request codes matched in onActivityResult to tell a save result from an open result.
         */
        private const val REQUEST_SAVE_FILE_WITH_FILEPROVIDER = 255
        private const val REQUEST_OPEN_NOTE = 65535

        /**
         * 跳转到开机向导【个人信息保护指引】隐私政策
         *
         * @param context 上下文
         */
        fun jumpToBootWizardPrivacyPolicy(context: Context) {
            // runCatching turns a failed start, for example when the boot wizard package has no
            // matching activity, into a logged error.
            runCatching {
                val intent = Intent(INTENT_ACTION_BOOT_REG_STATEMENTPAGE).apply {
                    putExtra("statement_intent_flag", SHOW_TYPE_IN_SETTING)
                    // Restricting the intent to the boot wizard package means no other app can
                    // resolve the action.
                    setPackage(BOOT_WIZARD_PACKAGE)
                }
                context.startActivity(intent)
            }.onFailure {
                AppLog.error(TAG, "jumpToBootWizardPrivacyPolicy: start bootreg error ${it.message}")
            }
        }
    }

    /**
     * Assigned in onCreateRecyclerView and used as the snackbar anchor. While it is null, save
     * tips are silently dropped.
     */
    private var recyclerView: COUIPercentWidthRecyclerView? = null
    /**
     * At most one scanner connection is held; a new scan disconnects the previous one first.
     */
    private var mMediaScannerClient: MediaScannerConnection? = null
    private var jumpToNoteSnackBar: COUISnackBar? = null

    /**
     * Lazy, so requireContext() runs on first use. The first access must therefore happen while
     * the fragment is attached, including the access from onDestroy.
     */
    private val presenter : PrivacyLinkHelper by lazy {
        PrivacyLinkHelper(requireContext(), this)
    }

    /**
     * An existing file is scanned, and the Uri from the scanner is passed on to the tip. A missing
     * file still gets a tip, but with a null Uri, so its action falls back to opening a document
     * with no Uri.
     */
    private fun scanFile(file: File) {
        val fileExists = file.exists()
        AppLog.debug(TAG, "scanFile: $fileExists")
        if (fileExists) {
            mMediaScannerClient?.disconnect()
            mMediaScannerClient = MediaScannerConnection(
                requireContext(), object : MediaScannerConnectionClient {
                    override fun onMediaScannerConnected() {
                        AppLog.debug(TAG, "onMediaScannerConnected")
                        // This reads the field, so it scans through whichever connection the field
                        // holds when the connect callback fires.
                        mMediaScannerClient?.scanFile(file.absolutePath, "text/plain")
                    }

                    override fun onScanCompleted(path: String?, uri: Uri?) {
                        AppLog.debug(TAG, "onScanCompleted")
                        // The scanner callback may arrive off the main thread; scheduleSaveTip
                        // posts through the view before any UI work.
                        scheduleSaveTip(uri)
                    }
                })
            mMediaScannerClient?.connect()
        } else {
            scheduleSaveTip(null)
        }
    }

    /**
     * 显示保存成功提示并提供跳转到便签按钮（COUISnackBar）
     */
    private fun showSaveSnackBar(view: View, uri: Uri?) {
        // Dismissing the previous snackbar keeps a single save tip on screen when saves happen in
        // quick succession.
        jumpToNoteSnackBar?.dismiss()
        jumpToNoteSnackBar = COUISnackBar.make(view, getString(R.string.global_toast_save_finish), 2000)
            .apply {
            // The action uses the Uri captured at creation time, so each snackbar opens the file
            // from its own save.
            setOnAction(R.string.jump_to_note) {
                openSavedFile(uri, it)
            }
            show()
        }
    }

    private fun openSavedFile(uri: Uri?, view: View) {
        // A known Uri is opened through the media store; without one, the document helper is
        // called with null.
        if (uri != null) {
            FileManagerHelper.openWithMediaStore(requireActivity(), uri)
        } else {
            FileManagerHelper.openDocument(requireActivity(), null)
        }
    }

    private fun scheduleSaveTip(uri: Uri?) {
        // No list view means no anchor, so the tip is skipped.
        val view = recyclerView ?: return
        // The tip is delayed by 200 and then posted through the view's own handler.
        view.postDelayed({
            showSaveSnackBarOnMain(view, uri)
        }, 200)
    }

    private fun showSaveSnackBarOnMain(view: COUIPercentWidthRecyclerView, uri: Uri?) {
        // This shows the snackbar on the main looper, posting to it when called from another
        // thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post {
                showSaveSnackBar(view, uri)
            }
        } else {
            showSaveSnackBar(view, uri)
        }
    }

    override fun writeDocument(content: String) {
        // The file name is a localized string plus ".txt", so it differs by device language.
        val fileName = ResourceUtils.getString(R.string.common_ai_audio_protect_policy) + FILE_SUFFIX_TXT
        val result = runCatching {
            FileManagerHelper.writeWithFileProvider(
                requireActivity(),
                fileName,
                content
            )
        }
        // On failure the media store route is tried with the same name. No tip is scheduled on
        // this path here, because result stays failed.
        result.onFailure { throwable ->
            AppLog.debug(TAG, "write document failed: ${throwable.message}")
            FileManagerHelper.writeWithMediaStore(this, fileName)
        }
        if (result.isSuccess) {
            AppLog.debug(TAG, "save document success then show tips")
            // The tip's Uri comes from scanning a file in public Documents. If that directory path
            // is null, File treats fileName as a path on its own.
            if (VersionUtils.isFeatureDisabled()) {
                // 显示保存成功tip
                val fileNameWithSuffix = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOCUMENTS
                )?.absolutePath
                val targetFile = File(fileNameWithSuffix, fileName)
                scanFile(targetFile)
            } else {
                // The tip is shown without a Uri, so its action opens a document with no Uri.
                scheduleSaveTip(null)
            }
        }
    }

    /**
     * Both detail screens are started with the hosting activity's theme type and an explicit
     * package.
     */
    override fun openPersonalInfoDetail() {
        startActivity(
            Intent(requireActivity(), CollectPersonalInfoDetailActivity::class.java)
                .putThemeType(activity = this.activity)
                .setPackage("com.coloros.accessibilityassistant")
        )
    }

    override fun openThirdShareInfoDetail() {
        startActivity(
            Intent(requireActivity(), ThirdShareInfoDetailActivity::class.java)
                .putThemeType(activity = this.activity)
                .setPackage("com.coloros.accessibilityassistant")
        )
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picker results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_SAVE_FILE_WITH_FILEPROVIDER -> {
                    // The helper's buffered text is written to the Uri the user picked, and that
                    // same Uri feeds the tip so its action opens the new file.
                    data?.data?.run {
                        val textBuffer = presenter.textBuffer.toString()
                        FileManagerHelper.writeFileWithUri(requireActivity(), this, textBuffer)
                        scheduleSaveTip(this)
                    }
                }
                REQUEST_OPEN_NOTE -> {
                    data?.data?.run {
                        // The returned Uri is opened directly; a result with no data does nothing.
                        FileManagerHelper.openDocument(requireActivity(), this)
                    }
                }
            }
        }
    }

    /**
     * Create the PercentWidthRecyclerView
     *
     * @param inflater LayoutInflater
     * @param parent Parent ViewGroup
     * @param savedInstanceState Bundle
     * @return PercentWidthRecyclerView
     */

    override fun onCreateRecyclerView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): RecyclerView {
        // 设置列表样式
        @Suppress("MissingInflatedId")
        val view = inflater.inflate(
            R.layout.custom_coui_preferce_percent,
            parent,
            false
        ) as COUIPercentWidthRecyclerView
        // The list is configured before being returned to the preference base class, which uses
        // the returned view as its list.
        view.setEnablePointerDownAction(false)
        view.layoutManager = onCreateLayoutManager()
        runCatching {
            // Throws when there is no decoration at index 0; runCatching ignores that case.
            view.removeItemDecorationAt(0)
        }
        recyclerView = view
        return view
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        getToolbar()?.title = ""
        // super.onCreateView has already called onCreateRecyclerView, so recyclerView is set here
        // and receives the single-row adapter.
        recyclerView?.adapter = PolicyAdapter()
        return view
    }

    override fun onDestroy() {
        // 关闭Snackbar
        jumpToNoteSnackBar?.dismiss()
        // 清空文件内容缓冲区
        presenter.clearTextBuffer()
        // Disconnects any scanner, connected or still connecting, and clears the reference.
        if (mMediaScannerClient != null) {
            mMediaScannerClient?.disconnect()
            mMediaScannerClient = null
        }
        // Cleanup runs before super.onDestroy, while requireContext still works for the lazy
        // helper.
        super.onDestroy()
    }


    private inner class PolicyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * The list always has one row, the privacy policy view.
         */
        override fun getItemCount(): Int {
            return 1
        }

        override fun getItemViewType(position: Int): Int {
            return 1
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The row is bound only if the inflated root is a COUIPrivacyPolicyView; any other
            // view is left unbound.
            val itemView = holder.itemView as? COUIPrivacyPolicyView
            itemView?.run(presenter::bindView)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The row is inflated with no parent, so the framework adds it to the list itself.
            return PolicyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.fragment_privacy_policy, null))
        }

        inner class PolicyViewHolder(view: View) : RecyclerView.ViewHolder(view)
    }
}
