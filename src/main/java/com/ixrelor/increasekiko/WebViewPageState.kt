/*
 * Holds the WebView so MainActivity can make the back press step back through its page history
 * when possible.
 */
package com.ixrelor.increasekiko

import android.webkit.WebView

class WebViewPageState {
    var webView: WebView? = null
}
