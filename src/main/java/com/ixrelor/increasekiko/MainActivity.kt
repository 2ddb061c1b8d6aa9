package com.ixrelor.increasekiko

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.ValueCallback
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.ixrelor.increasekiko.ui.theme.AmazingCasinoTheme

class MainActivity : ComponentActivity(), WebViewPageCallback {

    companion object {
        const val LINK = "https://play-portal.example/"
    }

    /**
     * Assigned by updateValueCallback before the chooser launches. The result handler reads it, so
     * reading it before that assignment throws.
     */
    private lateinit var valueCallback: ValueCallback<Array<Uri>>
    private var webViewState: WebViewPageState? = null

    /**
     * Registered as a field initializer so registration happens before the activity starts, as the
     * Activity Result API requires. Only a RESULT_OK result with a data Uri reaches the WebView;
     * any other result answers null, so the WebView can open the chooser again.
     */
    private val startForResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val intent = result.data
            var uri: Uri? = null
            if (intent != null && result.resultCode == RESULT_OK) {
                uri = intent.data
            }
            valueCallback.onReceiveValue(uri?.let { arrayOf(it) })
        }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before setContent, since requesting a window feature after content is added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN

        setContent {
            AmazingCasinoTheme {
                // A surface container using the 'background' color from the theme
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // remember keeps one state object across recompositions. The field points at
                    // it so onBackPressed can reach the WebView.
                    webViewState = remember { WebViewPageState() }
                    WebViewPage(LINK, this, startForResult, webViewState)
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back steps through WebView history first. The default behaviour runs only when there is
        // no page to go back to.
        if (webViewState?.webView?.canGoBack() == true) {
            webViewState!!.webView!!.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun updateValueCallback(valueCallback: ValueCallback<Array<Uri>>) {
        this.valueCallback = valueCallback
    }

}
