/*
 * Shadows WebView so a test can drive a page's own script. loadUrl reads the asset, takes out its
 * inline script and runs it after the BROWSER code, all in one Rhino scope that persists.
 * evaluateJavascript, click and shownText evaluate more code in that same scope, so they see what
 * the page set up. Every evaluation goes through inPage, which holds a lock and enters a Rhino
 * Context for the call. click and shownText need the document object that BROWSER defines, so a
 * page must be loaded first.
 */
package com.coloros.accessibilityassistant.aikit.summary

import android.os.Handler
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import org.mozilla.javascript.Context
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/**
 * A WebView that runs the script of the page it loads from the app's assets (Robolectric's runs none), in
 * Rhino, over a small stand-in of the browser: elements that hold their text, a canvas that keeps the
 * text drawn on it (its image is that text), btoa. The page's bridge objects are handed in as the app
 * added them; the script's result reaches evaluateJavascript's callback on the main thread.
 */
@Implements(WebView::class)
class ScriptedWebView : ShadowWebView() {
    /**
     * Held by inPage around each evaluation, so a background caller and the main thread cannot
     * evaluate into the page at the same time.
     */
    private val lock = Any()
    /**
     * Created on the first inPage call and then reused, so the globals one script defines stay
     * visible to every later script.
     */
    private var scope: Scriptable? = null

    private fun <T> inPage(block: (Context, Scriptable) -> T): T = synchronized(lock) {
        val cx = Context.enter()
        try {
            // Level -1 runs scripts in Rhino's interpreted mode; the ES6 language level lets the
            // page use newer syntax.
            cx.optimizationLevel = -1
            cx.languageVersion = Context.VERSION_ES6
            val page = scope ?: cx.initStandardObjects().also { scope = it }
            block(cx, page)
        } finally {
            Context.exit()
        }
    }

    @Implementation
    override fun loadUrl(url: String) {
        super.loadUrl(url)
        val path = url.removePrefix("file:///android_asset/").substringBefore('#')
        val html = RuntimeEnvironment.getApplication().assets.open(path).bufferedReader().readText()
        // The greedy match takes everything from the first <script> to the last </script>, across
        // lines; a tag with attributes does not match, and then the !! throws.
        val script = Regex("<script>(.*)</script>", RegexOption.DOT_MATCHES_ALL).find(html)!!.groupValues[1]
        // The bridge object and BROWSER are put in place before the page script runs, so code that
        // runs at load time can reach android_AiWrite, document and window.
        inPage { cx, page ->
            ScriptableObject.putProperty(page, "android_AiWrite", Context.javaToJS(getJavascriptInterface("android_AiWrite"), page))
            cx.evaluateString(page, BROWSER, "browser", 1, null)
            cx.evaluateString(page, script, path, 1, null)
        }
    }

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        super.evaluateJavascript(script, callback)
        // The script is evaluated at once under the lock, then the result is posted to the main
        // looper; the test must idle that looper before the callback sees the string.
        val result = inPage { cx, page -> Context.toString(cx.evaluateString(page, script, "native", 1, null)) }
        Handler(Looper.getMainLooper()).post { callback?.onReceiveValue(result) }
    }

    /** The user taps the page's button [id]. */
    fun click(id: String) {
        // getElementById makes an empty div for an id it has not seen, and that div has no
        // onclick, so tapping an unknown id makes Rhino throw.
        inPage { cx, page -> cx.evaluateString(page, "document.getElementById('$id').onclick()", "test", 1, null) }
    }

    /** The text the page shows, element by element. */
    fun shownText(): String = inPage { cx, page -> Context.toString(cx.evaluateString(page, "document.shown()", "test", 1, null)) }

    private companion object {
        /**
         * setTimeout calls its function at once, so timed page code finishes inside the same
         * evaluate call. shown() joins the non-empty text of an element and its descendants,
         * depth-first, with newlines. Before btoa encodes a canvas's drawn text,
         * unescape(encodeURIComponent(...)) turns it into UTF-8 bytes held one per char, and btoa
         * reads them back as Latin-1.
         */
        const val BROWSER = """
            var window = this;
            window.scrollTo = function () {};
            window.setTimeout = function (f) { f(); };
            function Element(tag) { this.tagName = tag; this.childNodes = []; this.firstChild = null; this.style = {}; this.textContent = ""; }
            Element.prototype.appendChild = function (c) { this.childNodes.push(c); this.firstChild = this.childNodes[0]; return c; };
            Element.prototype.removeChild = function (c) {
                this.childNodes.splice(this.childNodes.indexOf(c), 1); this.firstChild = this.childNodes[0] || null; return c;
            };
            Element.prototype.shown = function () {
                return [this.textContent].concat(this.childNodes.map(function (c) { return c.shown(); })).filter(function (t) { return t; }).join("\n");
            };
            function btoa(s) { return String(java.util.Base64.getEncoder().encodeToString(new java.lang.String(s).getBytes("ISO-8859-1"))); }
            var document = { body: new Element("body"), documentElement: new Element("html"), ids: {} };
            document.getElementById = function (id) { return this.ids[id] || (this.ids[id] = this.body.appendChild(new Element("div"))); };
            document.createElement = function (tag) {
                var el = new Element(tag);
                if (tag === "canvas") {
                    var drawn = [];
                    el.getContext = function () { return { fillRect: function () {}, fillText: function (t) { drawn.push(t); } }; };
                    el.toDataURL = function (type) { return "data:" + type + ";base64," + btoa(unescape(encodeURIComponent(drawn.join("\n")))); };
                }
                return el;
            };
            document.shown = function () { return this.body.shown(); };
        """
    }
}
