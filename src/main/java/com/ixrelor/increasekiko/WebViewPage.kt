/*
 * Hosts a full-size WebView in Compose, loads the given url and sends each link the page follows
 * either to an outside app or back into the same view with an extra header. File inputs open an
 * image chooser through the supplied launcher, after the page's ValueCallback has been passed to
 * callback so whoever gets the launcher's result can answer it. Once built, the WebView is put
 * into state so the host can reach it. The callback is therefore stored before the chooser opens.
 */
package com.ixrelor.increasekiko

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.ui.viewinterop.AndroidView

/**
 * A later change to url does not reload the page, because no update block is given to AndroidView
 * and the factory does not run again.
 */
@Composable
fun WebViewPage(
    url: String,
    callback: WebViewPageCallback,
    launcher: ActivityResultLauncher<Intent>,
    state: WebViewPageState?
) {
    // The factory runs once, when the view first enters composition, so the load and state wiring
    // are not repeated on recomposition.
    AndroidView(factory = {
        WebView(it).apply {
            // MATCH_PARENT both ways makes the WebView fill the space AndroidView gives it.
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            webViewClient = object : WebViewClient() {

                // Returning true stops the WebView from loading the URL itself. Schemes owned by
                // other apps go out as intents instead.
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    // A null request falls back to the WebView's own handling.
                    val url = request?.url?.toString() ?: return false
                    // The prefixes are tried in order and the first match wins. Every branch
                    // returns true, so false comes back only for a null request. For example,
                    // "tel:+380441234567" reaches the dial branch and nothing loads in the
                    // WebView.
                    when {
                        url.startsWith("uniwebview:") -> {
                            view?.loadUrl(
                                Uri.encode(url),
                                hashMapOf("X-Requested-With" to "app-view")
                            )
                            return true
                        }
                        // ACTION_VIEW with no package set lets any app that registered the scheme
                        // take the link.
                        url.startsWith("viber:") -> {
                            try {
                                // WebViewClient has no context member, so context here resolves to
                                // the enclosing WebView's.
                                context.startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(url)
                                    )
                                )
                            } catch (e: ActivityNotFoundException) {
                                //User does not have app
                            }
                            return true
                        }
                        url.startsWith("tg:") -> {
                            try {
                                context.startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(url)
                                    )
                                )
                            } catch (e: ActivityNotFoundException) {
                                //User does not have app
                            }
                            return true
                        }
                        url.startsWith("tel:") -> {
                            // ACTION_DIAL only fills in the number in the dialer, so no call
                            // permission is needed.
                            try {
                                context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(url)))
                            } catch (e: ActivityNotFoundException) {
                                //User does not have app
                            }
                            return true
                        }
                        // The intent is pinned to one package that may be absent. Here, as for the
                        // other apps, ActivityNotFoundException is swallowed and the URL still
                        // counts as handled.
                        url.startsWith("privat24") -> {
                            try {
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                // NEW_TASK starts the target app in its own task rather than on
                                // top of this one.
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                // BROWSABLE limits matches to activities that accept links opened
                                // from a browser.
                                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                // With a package set, the intent resolves within that package
                                // alone, so a missing app throws ActivityNotFoundException.
                                intent.setPackage("ua.privatbank.ap")
                                context.startActivity(intent)
                            } catch (e: ActivityNotFoundException) {
                                //User does not have app
                            }
                            return true
                        }
                        url.startsWith("mailto:") -> {
                            // ACTION_SENDTO with a mailto: Uri matches only email apps.
                            try {
                                context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(url)))
                            } catch (e: ActivityNotFoundException) {
                                //User does not have app
                            }
                            return true
                        }
                        else -> {
                            view?.loadUrl(
                                url,
                                hashMapOf("X-Requested-With" to "app-view")
                            )
                            return true
                        }
                    }
                }
            }
            // Returning true tells the WebView the chooser is handled. The stored callback is
            // answered later from the activity's result launcher.
            webChromeClient = object : WebChromeClient() {
                // params are ignored, so every file input opens the same image chooser, whatever
                // types it accepts.
                override fun onShowFileChooser(
                    webView: WebView?,
                    valueCallback: ValueCallback<Array<Uri>>?,
                    params: FileChooserParams?
                ): Boolean {
                    // A null callback is not passed on, but the chooser still opens.
                    if (valueCallback != null) {
                        callback.updateValueCallback(valueCallback)
                    }
                    // CATEGORY_OPENABLE keeps to content that can be opened as a stream, and the
                    // chooser's title comes from a string resource.
                    val intent = Intent.createChooser(
                        Intent(Intent.ACTION_GET_CONTENT)
                            .addCategory(Intent.CATEGORY_OPENABLE)
                            .setType("image/*"),
                        context.getString(R.string.choose_a_file)
                    )
                    // The launcher has to be registered already by its owner, and its result is
                    // what answers the stored callback.
                    launcher.launch(intent)
                    return true
                }
            }

            settings.apply {
                // This keeps the text up to the first ")". For example, "Mozilla/5.0 (Linux;
                // Android 14) AppleWebKit/537.36" becomes "Mozilla/5.0 (Linux; Android 14)". With
                // no ")" the string is unchanged.
                userAgentString =
                    settings.userAgentString.replaceAfter(")", "")
                // Lets the page's viewport meta tag set the layout width.
                useWideViewPort = true
                javaScriptEnabled = true
                // Page scripts may open new windows without a user gesture.
                javaScriptCanOpenWindowsAutomatically = true
                allowFileAccess = true
                allowContentAccess = true
                // Turns on localStorage and sessionStorage for the page.
                domStorageEnabled = true
            }
            // The load comes after the clients and settings, so the first page already uses the
            // shortened user agent.
            loadUrl(url)
            // With a null state, back presses never reach this WebView.
            state?.webView = this
        }
    })


}
