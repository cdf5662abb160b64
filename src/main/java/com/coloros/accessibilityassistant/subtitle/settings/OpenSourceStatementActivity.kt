/*
 * Shows the open-source license text from an app asset in a scroll view beneath an app bar.
 * onCreate sets up the toolbar with a back arrow and puts a status-bar-height spacer at the top of
 * the app bar. It then posts a padding update that waits for the app bar to be measured and loads
 * the asset text into the text view. Both the toolbar's navigation click and the home menu item
 * finish the activity.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.coloros.accessibilityassistant.base.BaseActivity
import com.coloros.accessibilityassistant.base.BaseViewModel
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.DisplayUtils
import com.coloros.accessibilityassistant.utils.ResourceUtils
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import java.io.BufferedReader
import java.io.Closeable
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets

/**
 * 开源声明
 */
class OpenSourceStatementActivity : BaseActivity<BaseViewModel>() {

    /**
     * Logs and swallows any error from close, so one failed close does not stop the ones after it.
     */
    private fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: Throwable) {
            AppLog.error(TAG, "closeIO error!")
        }
    }

    /**
     * Reads the asset line by line as UTF-8 and appends a newline after every line, so content
     * "a\r\nb" becomes "a\nb\n". On any error it logs and returns whatever was read so far, which
     * may be empty.
     */
    private fun readAssetFile(fileName: String): String {
        val saf = StringBuffer()
        var `is`: InputStream? = null
        var isr: InputStreamReader? = null
        var br: BufferedReader? = null
        try {
            `is` = this.resources.assets.open(fileName)
            isr = InputStreamReader(`is`, StandardCharsets.UTF_8)
            br = BufferedReader(isr)

            var lineString = ""
            while ((br.readLine()?.also { lineString = it }) != null) {
                saf.append(lineString)
                saf.append("\n")
            }
        } catch (e: Throwable) {
            AppLog.error(TAG, "getFromAssets error!")
        }
        // These closes run after the try whether reading succeeded or failed; a null reference is
        // skipped.
        closeQuietly(`is`)
        closeQuietly(isr)
        closeQuietly(br)
        return saf.toString()
    }

    private fun onNavigationClick(view: View) {
        finish()
    }

    /**
     * Pushes the content below the app bar by its measured height plus dp_6. With clipToPadding
     * off, the content can still scroll up into the padded area.
     */
    private fun applyTopPadding(appBarLayout: AppBarLayout, scrollView: ScrollView) {
        val appBarHeight = appBarLayout.measuredHeight
        scrollView.setPadding(0, appBarHeight + ResourceUtils.getDimensionPixelOffset(R.dimen.dp_6), 0, 0)
        scrollView.clipToPadding = false
    }

    /**
     * Builds an empty image view as tall as the status bar, used as a spacer so the toolbar sits
     * below the status bar.
     */
    private fun getStatusBarView(): View {
        val statusBarHeight = DisplayUtils.getStatusBarHeight(baseContext)
        val statusBarView = ImageView(baseContext)
        statusBarView.setScaleType(ImageView.ScaleType.FIT_XY)
        statusBarView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight)
        return statusBarView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolbar = findViewById<COUIToolbar>(R.id.opentoolbar)!!
        val appBarLayout = findViewById<AppBarLayout>(R.id.app_bar_layout)!!
        val scrollView = findViewById<ScrollView>(R.id.open_scroll)!!
        val textView_open = findViewById<TextView>(R.id.ep_open_source_content)!!
        toolbar.setNavigationIcon(com.support.appcompat.R.drawable.coui_back_arrow)
        toolbar.setNavigationContentDescription(androidx.appcompat.R.string.abc_action_bar_up_description)
        toolbar.setNavigationOnClickListener(this::onNavigationClick)
        toolbar.setTitle("")
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        ViewCompat.setNestedScrollingEnabled(scrollView, true)
        val statusBarView = getStatusBarView()
        appBarLayout.addView(statusBarView, 0, statusBarView.layoutParams)
        // Posted so it runs after layout, when the app bar's measured height is known; read right
        // away, the height could still be 0.
        appBarLayout.post(Runnable {
            applyTopPadding(appBarLayout, scrollView)
        })
        //获取开源声明
        val str = readAssetFile("written-offer-version-license.txt")
        textView_open.setText(str)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.open_source_statement
    }

    companion object {
        private const val TAG = "OpenSourceStatementActivity"
    }
}
