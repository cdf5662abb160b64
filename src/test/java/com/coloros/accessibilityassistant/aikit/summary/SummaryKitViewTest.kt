/*
 * Tests the summary panel from end to end, with ScriptedWebView running the page.
 * openSummarizedPanel binds AISummaryKitEntryService and registers client. It then creates and
 * starts a WebPage summary, builds SummaryKitPanelActivity from the intent the service starts, and
 * waits for a given end state. client adds every state the service reports to states, so counting
 * the success entries shows how many summaries were made. Tests then act through the page, the
 * view's binding and its view model. They read results from dialogs, started intents,
 * ContentResolver inserts and GlobalConfigHolder. tearDown needs service and panel, which only
 * openSummarizedPanel sets.
 */
package com.coloros.accessibilityassistant.aikit.summary

import com.oplus.accessibilityassistant.aikit.runtime.kitCalledBy
import com.oplus.accessibilityassistant.aikit.runtime.goOnline
import com.oplus.accessibilityassistant.aikit.runtime.freshKitDatabase
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import adapter.ThemeAdapter
import androidx.recyclerview.widget.RecyclerView
import com.coloros.accessibilityassistant.aikit.subkit.summary.R as PanelR
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import androidx.appcompat.app.AlertDialog
import com.coloros.accessibilityassistant.aikit.common.resources.R
import com.coloros.accessibilityassistant.aikit.common.utils.GlobalConfigHolder
import com.coloros.accessibilityassistant.aikit.runtimeinterface.activity.SummaryKitPanelActivity
import com.coloros.accessibilityassistant.aikit.sdk.ComponentState
import com.coloros.accessibilityassistant.aikit.sdk.ISummaryKitServiceCallback
import com.coloros.accessibilityassistant.aikit.sdk.ISummaryKitServiceInterface
import com.oplus.accessibilityassistant.aikit.runtime.entrance.AISummaryKitEntryService
import java.io.ByteArrayOutputStream
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow

/** The summary panel, its page (run by [ScriptedWebView]) and its actions: regenerate, export as PDF, share as image. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ScriptedWebView::class])
class SummaryKitViewTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The callback adds while the test thread counts and checks membership, so the list has to
     * allow reads during concurrent writes.
     */
    private val states = CopyOnWriteArrayList<Int>()
    /**
     * If a test fails before openSummarizedPanel assigns these, tearDown throws
     * UninitializedPropertyAccessException on top of that failure.
     */
    private lateinit var service: ServiceController<AISummaryKitEntryService>
    private lateinit var panel: ActivityController<SummaryKitPanelActivity>

    /**
     * Only state changes are recorded; errors, the force-stop call and user or data events are
     * ignored, and the events answer null.
     */
    private val client = object : ISummaryKitServiceCallback.Stub() {
        override fun onSummaryKitStateChange(sceneName: String, state: Int) { states.add(state) }
        override fun onSummaryKitError(sceneName: String, code: Int, msg: String?) {}
        override fun onUserEvent(sceneName: String, event: String, bundle: Bundle?): Bundle? = null
        override fun onDataEvent(sceneName: String, event: String, bundle: Bundle?): Bundle? = null
        override fun onForceStop() {}
    }

    /**
     * It returns without failing after 5 s, so each test asserts the condition again afterwards to
     * get a clear failure.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    /**
     * Regenerating or switching type adds one more success, so 2 means exactly one summary after
     * the first.
     */
    private fun summaries() = states.count { it == ComponentState.SUMMARY_GENERATE_SUCCESS.value }

    /** A reader app starts a web page summary of [text]; returns the panel's kit view once the summary [ended]. */
    private fun openSummarizedPanel(
        text: String = "The council approved the new park budget on Monday. Work starts in spring.",
        ended: ComponentState = ComponentState.SUMMARY_GENERATE_SUCCESS,
    ): SummaryKitView {
        // Network, caller package and database are set up before the service is created, so that
        // it starts from this state.
        goOnline(app)
        kitCalledBy(app, "com.example.reader")
        freshKitDatabase()
        service = Robolectric.buildService(AISummaryKitEntryService::class.java).create()
        val kit = ISummaryKitServiceInterface.Stub.asInterface(service.get().onBind(Intent()))
        kit.registerCallback(client)
        // Creating and starting use the same scene name, and getSummaryKitView later looks the
        // view up under that name.
        kit.createSummaryKit("WebPage")
        kit.startSummaryKit("WebPage", Bundle().apply {
            putString("type", "text")
            putString("content", text)
        })
        var intent: Intent? = null
        // The service starts the panel itself, and Robolectric only records the intent, so it is
        // captured here and replayed into buildActivity.
        idleUntil { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        panel = Robolectric.buildActivity(SummaryKitPanelActivity::class.java, intent).setup()
        // This waits for the chosen end state, either success or, in the error test, failure; one
        // more idle lets the work posted after that state reach the view.
        idleUntil { ended.value in states }
        ShadowLooper.idleMainLooper()
        // The !! throws here if the panel never registered a kit view for WebPage.
        return SummaryKitManager.getSummaryKitView("WebPage")!!
    }

    /** The summary page, as the panel's WebView runs it. */
    private fun page(view: SummaryKitView) = Shadow.extract<ScriptedWebView>(view.binding.webView)

    /**
     * This reads the page's document at the moment of the call, so callers poll it until the
     * expected text appears.
     */
    private fun shown(view: SummaryKitView) = page(view).shownText()

    @After
    fun tearDown() {
        // The panel is destroyed before the service that launched it.
        panel.destroy()
        service.destroy()
    }

    @Test
    fun panelPageShowsTheSummaryOfTheTextHandedIn() {
        // This test's text has two sentences, and the check waits for the second to appear, since
        // the page may fill in over several passes.
        val view = openSummarizedPanel(text = "The council approved the new park budget on Monday. Work starts in spring. " +
            "The park budget pays for new trees.")
        idleUntil { "pays for new trees" in shown(view) }

        val page = shown(view)
        assertTrue(page, "The council approved the new park budget on Monday." in page)
        assertTrue(page, "The park budget pays for new trees." in page)
        // The share label comes from the app's string resources, so the page's buttons are filled
        // in by the app and not by text fixed in the page.
        assertTrue(page, app.getString(R.string.share_summary) in page) // the page's buttons in the app's language
    }

    @Test
    fun regenerateMakesANewSummary() {
        val view = openSummarizedPanel()
        // The request id is read before regenerating, so a new id shows that a new request was
        // made and not a re-render.
        val firstRequest = view.viewModel!!.getRequestIdText()

        // The tap runs the page's own refresh handler, which reaches the app through the
        // android_AiWrite bridge.
        page(view).click("refresh")
        idleUntil { summaries() == 2 }

        assertEquals(2, summaries())
        assertNotEquals(firstRequest, view.viewModel!!.getRequestIdText())
    }

    @Test
    fun finishedSummaryIsReadBackFromStorageOnTheNextOpen() {
        // The cast gives access to summaryInfo, checkHasDataCache and preProcessText, which
        // SummaryViewModel exposes.
        val vm = openSummarizedPanel().viewModel as SummaryViewModel
        val made = vm.summaryInfo?.summary
        var cached = false

        // the next open looks the text up in the kit's storage (off the main thread, as Room wants)
        idleUntil { runBlocking(Dispatchers.IO) { vm.checkHasDataCache(vm.preProcessText) }.also { cached = it } }

        // cached is set on every poll, so it is true only if a lookup found the text within 5 s;
        // the summary must also still match the one made.
        assertTrue(cached)
        assertEquals(made, vm.summaryInfo?.summary)
    }

    @Test
    fun typeSwitchBackShowsTheStoredSummaryOfThatType() {
        val view = openSummarizedPanel()
        val vm = view.viewModel!!
        // The first request id is kept, and switching back must bring it back with no third
        // summary made.
        val detail = vm.getRequestIdText() // the first summary, in the service's own (detail) type
        idleUntil { !vm.isProcessing() } // the type buttons wait for the summary to finish
        view.binding.simpleSummaryButton.performClick()
        idleUntil { summaries() == 2 && !vm.isProcessing() }
        // After the simple button, the theme type is expected to be 0; after the detail button, 2.
        assertEquals(0, vm.getThemeType())

        view.binding.detailSummaryButton.performClick()
        idleUntil { vm.getRequestIdText() == detail }

        assertEquals(detail, vm.getRequestIdText())
        assertEquals(2, vm.getThemeType())
        // Still two successes: showing the detail type again reads the stored summary and makes no
        // new one.
        assertEquals(2, summaries())
    }

    @Test
    fun themePanelListsTheThemesTheSummaryServiceOffers() {
        val view = openSummarizedPanel()

        view.binding.themeLayout.performClick()
        idleUntil { ShadowDialog.getLatestDialog() is COUIBottomSheetDialog }

        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(PanelR.id.theme_list_container)
        val themes = list.adapter as ThemeAdapter
        // A holder is created and bound for each position, so every row's texts are read without
        // waiting for the list to be laid out.
        val names = (0 until themes.itemCount).flatMap { themes.createViewHolder(list, 0).also { h -> themes.bindViewHolder(h, it) }.itemView.texts() }
        assertTrue(names.toString(), names.containsAll(listOf("General", "Meeting", "News", "Study")))
    }

    @Test
    fun chosenThemeIsTheThemeOfTheNewSummary() {
        val view = openSummarizedPanel() // the service picks News for this text
        val vm = view.viewModel!!
        idleUntil { !vm.isProcessing() }
        view.binding.themeLayout.performClick()
        idleUntil { ShadowDialog.getLatestDialog() is COUIBottomSheetDialog }
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<RecyclerView>(PanelR.id.theme_list_container)
        // The row is picked from the children already laid out, so this waits until every adapter
        // item has a child view.
        idleUntil { list.childCount == list.adapter!!.itemCount }

        (0 until list.childCount).map { list.getChildAt(it) }.first { "Meeting" in it.texts() }.performClick()
        // Picking a row only selects it; bt_summary starts the new summary with that theme.
        dialog.findViewById<View>(PanelR.id.bt_summary).performClick()
        idleUntil { summaries() == 2 && !vm.isProcessing() }

        // The new summary is expected to carry theme code 1001 after the Meeting row is chosen.
        assertEquals(1001L, vm.getThemeCode())
    }

    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    @Test
    fun failedSummaryShowsTheErrorPage() {
        // blank text passes the kit's length check, but the summary service finds nothing to summarize
        val view = openSummarizedPanel(text = "   ", ended = ComponentState.SUMMARY_GENERATE_FAILED)
        // the failed state reaches the caller before the view model posts the error page
        idleUntil { view.binding.serverErrorLayout.visibility == View.VISIBLE }

        // Both the layout's visibility and its message text are checked, so a blank error layout
        // would fail.
        assertEquals(View.VISIBLE, view.binding.serverErrorLayout.visibility)
        assertEquals(app.getString(R.string.server_exception), view.binding.errorMessage.text.toString())
    }

    @Test
    fun pdfExportSavesTheStreamedFileAndSharesIt() {
        val view = openSummarizedPanel()
        val saved = ByteArrayOutputStream()
        // Registering a stream for this URI makes the panel's openOutputStream write into saved,
        // so the PDF bytes can be checked.
        val file = Uri.parse("content://media/external_primary/file/1") // the panel's first insert
        shadowOf(app.contentResolver).registerOutputStream(file, saved)

        page(view).click("share")
        idleUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        var started: Intent? = null
        // This waits for the chooser to start, which happens after the file has been written.
        idleUntil { shadowOf(app).nextStartedActivity?.also { started = it } != null }

        val values = shadowOf(app.contentResolver).insertStatements.last().contentValues
        assertEquals(app.getString(R.string.share_snack_bar_save_pdf), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        val send = started!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/pdf", send.type)
        assertEquals(file, send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        // ISO_8859_1 maps every byte to one char, so the PDF's binary parts cannot break the
        // header and trailer checks.
        val pdf = saved.toString(Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF-1.4") && pdf.trimEnd().endsWith("%%EOF"))
        // Tj is PDF's show-text operator; each summary line is drawn as a bracketed string that
        // starts with a dash.
        assertTrue(pdf, "(- The council approved the new park budget on Monday.) Tj" in pdf)
    }

    @Test
    fun imageShareOpensTheShareScreenWithTheStreamedImage() {
        val view = openSummarizedPanel()

        view.binding.primaryOperationBar.rightButton.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        var started: Intent? = null
        idleUntil { shadowOf(app).nextStartedActivity?.also { started = it } != null }

        // The image option opens ShareImageActivity directly, not a chooser, with the panel's name
        // as the image name.
        assertEquals(ShareImageActivity::class.java.name, started?.component?.className)
        assertEquals(app.getString(R.string.ai_summary_app_name_v1), started?.getStringExtra("imageName"))
        val image = GlobalConfigHolder.get("imageUrl") as String
        assertTrue(image.startsWith("data:image/png;base64,"))
        // what the page drew: the summary's lines, wrapped at spaces
        val drawn = String(Base64.decode(image.substringAfter(","), Base64.DEFAULT)).replace("\n", " ")
        assertTrue(drawn, "The council approved the new park budget on Monday." in drawn)
    }
}
