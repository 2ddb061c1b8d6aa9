/*
 * Robolectric tests that start MainActivity, find the WebView it composes and call its clients
 * directly through Robolectric shadows. They check the full-screen window, the first load and
 * settings, where each kind of link goes, that chooser results reach the page's callback, and back
 * navigation. Each test gets a fresh activity and WebView from start(). Started intents are taken
 * from a queue, so each read uses up the next one.
 */
package com.ixrelor.increasekiko

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Both fields are reset before every test by start().
     */
    private lateinit var activity: MainActivity
    private lateinit var webView: WebView

    @Before
    fun start() {
        // setup() moves the activity through create, start and resume.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Idling the main looper runs posted work, so the composed WebView is in the view tree
        // before the search.
        shadowOf(Looper.getMainLooper()).idle()
        // The !! makes setup fail right away if no WebView was composed.
        webView = findWebView(activity.window.decorView)!!
    }

    /**
     * Depth-first search that checks the view itself, then its children in order, and returns the
     * first WebView found.
     */
    private fun findWebView(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { group ->
            (0 until group.childCount).firstNotNullOfOrNull { findWebView(group.getChildAt(it)) }
        }

    /**
     * A stub request. The client under test reads getUrl() alone, so the other answers are fixed.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun launchLoadsThePortalFullScreen() {
        // Both the window flag and the system UI flag are expected, so full screen must be set
        // both ways.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        assertTrue(activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN != 0)
        assertEquals(MainActivity.LINK, shadowOf(webView).lastLoadedUrl)
        with(webView.settings) {
            assertTrue(javaScriptEnabled && domStorageEnabled && useWideViewPort)
            assertTrue(allowFileAccess && allowContentAccess && javaScriptCanOpenWindowsAutomatically)
            // The expected string ends at its first ")", in line with the truncation done in
            // WebViewPage.
            assertEquals("Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K)", userAgentString)
        }
    }

    @Test
    fun linksRouteToAppsOrTheWebView() {
        // The client is called directly, so no page navigation is needed to reach it.
        val client = shadowOf(webView).webViewClient
        val header = mapOf("X-Requested-With" to "app-view")
        val apps = listOf(
            "tel:+380441234567" to Intent.ACTION_DIAL,
            "mailto:help@play-portal.example" to Intent.ACTION_SENDTO,
            "viber://chat?number=380441234567" to Intent.ACTION_VIEW,
            "tg://resolve?domain=portal" to Intent.ACTION_VIEW
        )
        // For each app link the client must report it handled, start one intent with the expected
        // action and the same Uri, and leave the WebView still on LINK.
        for ((url, action) in apps) {
            assertTrue(url, client.shouldOverrideUrlLoading(webView, request(url)))
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(action, started.action)
            assertEquals(Uri.parse(url), started.data)
            assertEquals(MainActivity.LINK, shadowOf(webView).lastLoadedUrl)
        }

        // The privat24 link must also carry the pinned package, NEW_TASK and BROWSABLE.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("privat24://pay")))
        val pinned = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, pinned.action)
        assertEquals("ua.privatbank.ap", pinned.`package`)
        assertTrue(pinned.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertTrue(pinned.hasCategory(Intent.CATEGORY_BROWSABLE))
        assertEquals(MainActivity.LINK, shadowOf(webView).lastLoadedUrl)
        // Without an app for the link it still counts as handled, and nothing crashes.
        shadowOf(activity.application).checkActivities(true)
        // checkActivities(true) makes startActivity throw ActivityNotFoundException for intents
        // that no installed activity resolves, which is the caught case in every app branch.
        for (url in apps.map { it.first } + "privat24://pay") {
            assertTrue(url, client.shouldOverrideUrlLoading(webView, request(url)))
        }

        // A web link is loaded in place with the extra header.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://play-portal.example/slots")))
        assertEquals("https://play-portal.example/slots", shadowOf(webView).lastLoadedUrl)
        assertEquals(header, shadowOf(webView).lastAdditionalHttpHeaders)

        // The uniwebview link is expected to load as its encoded form with the same header.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("uniwebview://close")))
        assertEquals(Uri.encode("uniwebview://close"), shadowOf(webView).lastLoadedUrl)
        assertEquals(header, shadowOf(webView).lastAdditionalHttpHeaders)
        // An empty queue here means neither the web link nor the uniwebview link started an
        // activity.
        assertNull(shadowOf(activity).nextStartedActivity)

        // A null request is left to the WebView by returning false.
        assertFalse(client.shouldOverrideUrlLoading(webView, null as WebResourceRequest?))
    }

    @Test
    fun fileChooserAnswersEveryResult() {
        val picked = Uri.parse("content://media/external/images/1")
        // Opens the chooser through the chrome client, checks the wrapped GET_CONTENT intent,
        // delivers the given result, and returns every value the page callback received. single()
        // then asserts it was answered exactly once.
        fun choose(resultCode: Int, data: Intent?): List<Array<Uri>?> {
            val received = mutableListOf<Array<Uri>?>()
            val chrome = shadowOf(webView).webChromeClient
            assertTrue(chrome.onShowFileChooser(webView, ValueCallback { received += it }, null))
            val chooser = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            assertEquals(activity.getString(R.string.choose_a_file), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
            val content = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals(Intent.ACTION_GET_CONTENT, content.action)
            assertTrue(content.hasCategory(Intent.CATEGORY_OPENABLE))
            assertEquals("image/*", content.type)
            // receiveResult sends the result to the activity's launcher as if the chooser had
            // returned.
            shadowOf(activity).receiveResult(chooser, resultCode, data)
            return received
        }

        // A successful pick hands the page an array holding the one picked Uri.
        assertArrayEquals(arrayOf(picked), choose(Activity.RESULT_OK, Intent().setData(picked)).single())
        // A cancelled or empty pick answers null, so the page can open the chooser again.
        assertNull(choose(Activity.RESULT_CANCELED, Intent().setData(picked)).single())
        assertNull(choose(Activity.RESULT_OK, Intent()).single())
    }

    @Suppress("DEPRECATION")
    @Test
    fun backStepsThroughHistoryThenFinishes() {
        // Two history entries let the first back press step back.
        shadowOf(webView).pushEntryToHistory(MainActivity.LINK)
        shadowOf(webView).pushEntryToHistory("https://play-portal.example/slots")
        // The first press is expected to call goBack once and keep the activity open.
        activity.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)
        // With no earlier entry left, the second press must finish the activity without calling
        // goBack again.
        activity.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertTrue(activity.isFinishing)
    }
}
