/*
 * Hosts one WebView that shows the bundled asset page and lets its scripts call a Java object. The
 * WebView lives in a static field, so it is built once per process and then moved into each new
 * placeholder when the layout is rebuilt. Phone and mail links go to other apps, other links load
 * in place, and Back walks the page history before ending the activity and the process.
 */
package ru.meltanor.stroke11;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class MainActivity extends Activity {
    public static String llink="http://registratura.volganet.ru";
    public static WebView ReadBrowser;
    public static String appDir=Environment.getExternalStorageDirectory().getAbsolutePath() + "/Bull/";
    public static FrameLayout mWebViewPlaceholder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
	initUI();
    }

    protected void initUI() {
        mWebViewPlaceholder = findViewById(R.id.webViewPlaceholder);

        // Only the first call builds and configures the view; later calls reuse it with its page
        // and history intact.
        if (ReadBrowser == null) {
            ReadBrowser = new WebView(this);
            ReadBrowser.setInitialScale(100);
            ReadBrowser.getSettings().setBuiltInZoomControls(true);
            // Page scripts see this object under the name Android.
            ReadBrowser.addJavascriptInterface(new JavaScriptInterface(this), "Android");
            ReadBrowser.setWebViewClient(new ReadBrowserClient());
            ReadBrowser.getSettings().setJavaScriptEnabled(true);
	    ReadBrowser.loadUrl("file:///android_asset/index.html");
	    ReadBrowser.getSettings().setBuiltInZoomControls(false);
	    ReadBrowser.getSettings().setSupportZoom(false);
	    // Clearing the cache and reloading fetches the asset page again with the settings above in
	    // force.
	    ReadBrowser.clearCache(true);
	    ReadBrowser.reload();
        }
        // A View may have only one parent, so the reused WebView is detached from the previous
        // placeholder before it is added here.
        if (ReadBrowser.getParent() != null)
            ((ViewGroup) ReadBrowser.getParent()).removeView(ReadBrowser);
        mWebViewPlaceholder.addView(ReadBrowser);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Detaching before setContentView frees the WebView, so initUI can attach the same
        // instance to the new placeholder.
        if (ReadBrowser != null)
            mWebViewPlaceholder.removeView(ReadBrowser);
        setContentView(R.layout.activity_main);
        initUI();
    }

    @Override
    public void onBackPressed() {
        // With no history left, the activity finishes and the process is killed, which also drops
        // the static WebView, so the next launch builds a new one.
        if (ReadBrowser.canGoBack()) {
            ReadBrowser.goBack();
        } else {
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (ReadBrowser != null)
            ReadBrowser.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (ReadBrowser != null)
            ReadBrowser.restoreState(savedInstanceState);
    }

    private class ReadBrowserClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView from navigating by itself; for example, a tel: link
        // opens the dialer with the number and the page stays put.
        if (url.startsWith("tel:")) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            return true;
        }
        if (url.startsWith("mailto:")){
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
            return true;
        }
        else {
            // Any other scheme, including http, loads in this same WebView.
            view.loadUrl(url);
        }
        return true;
        }
    }
}
