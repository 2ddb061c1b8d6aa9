/*
 * Passes the WebView's Uri callback to MainActivity, which later answers it with the picked Uri or
 * null.
 */
package com.ixrelor.increasekiko

import android.net.Uri
import android.webkit.ValueCallback

interface WebViewPageCallback {
    fun updateValueCallback(valueCallback: ValueCallback<Array<Uri>>)
}
