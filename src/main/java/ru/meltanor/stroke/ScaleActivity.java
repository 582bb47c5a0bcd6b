package ru.meltanor.stroke;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

public class ScaleActivity extends Activity {
    public static WebView ScaleBrowser;
    public static FrameLayout webViewPlaceholderScale;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scale);
        initUI();
    }

    protected void initUI() {
        webViewPlaceholderScale = findViewById(R.id.webViewPlaceholderScale);
        if (ScaleBrowser == null) {
            ScaleBrowser = new WebView(this);
            // This first load starts before the client and JavaScript are set; the reload at the
            // end of this block fetches the page again with them in place.
            ScaleBrowser.loadUrl(MainActivity.llink);
            // This anonymous subclass overrides ScaleBrowserClient's plain load-in-place method,
            // so that method is not the one this view uses.
            ScaleBrowser.setWebViewClient(new ScaleBrowserClient(){

                // The toast joins both values as "error code:<code> - <description>", shown
                // briefly over the page.
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Toast.makeText(getApplicationContext(), "error code:" + errorCode + " - " + description, Toast.LENGTH_SHORT).show();
                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri source = Uri.parse(url);
                    // Price list links are saved to Downloads instead of being opened
                    if (url.contains("t8.ru/file")) {
                        // No Content-Disposition header is passed, so the name comes from the
                        // URL's last path segment; a segment without an extension gets one for the
                        // Word MIME type, so .../file/price becomes price.doc.
                        String fileName = URLUtil.guessFileName(url, null, "application/msword");
                        DownloadManager.Request request = new DownloadManager.Request(source);
                        request.setDescription("Загружаем прейскурант");
                        request.setTitle("Загрузка прейскуранта");
                        // These two request methods exist only from API 11; on older versions the
                        // download runs with default notification behaviour.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            request.allowScanningByMediaScanner();
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        }
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                        // The system service carries out the transfer apart from this activity;
                        // the returned id is not kept.
                        manager.enqueue(request);
                    } else {
                        ScaleBrowser.loadUrl(url);
                    }
                    // Returning true in both branches keeps the WebView from loading the URL
                    // itself, so a download link leaves the current page in place.
                    return true;
                }

            });
            ScaleBrowser.clearCache(true);
            ScaleBrowser.getSettings().setJavaScriptEnabled(true);
            ScaleBrowser.getSettings().setBuiltInZoomControls(true);
            ScaleBrowser.getSettings().setSupportZoom(true);
            ScaleBrowser.reload();

        }
        // A view can have only one parent, so it is detached from the previous layout's
        // placeholder before addView, which would throw otherwise.
        if (ScaleBrowser.getParent() != null)
            ((ViewGroup) ScaleBrowser.getParent()).removeView(ScaleBrowser);
        webViewPlaceholderScale.addView(ScaleBrowser);
    }

    private class ScaleBrowserClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration c) {
        super.onConfigurationChanged(c);
        // Detaching here lets initUI add the same view to the placeholder of the freshly inflated
        // layout.
        if (ScaleBrowser != null)
            webViewPlaceholderScale.removeView(ScaleBrowser);
        setContentView(R.layout.activity_scale);
        initUI();
    }

    public void onBackPressed() {
        // Once no history is left, killing the process also discards the static WebView, so the
        // next start loads the site afresh.
        if (ScaleBrowser.canGoBack()) {
            ScaleBrowser.goBack();
        } else {
            finish(); // Close activity if there's no history.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the back/forward list into the bundle; onCreate runs before
        // onRestoreInstanceState, so the view exists when restoreState fills it.
        if (ScaleBrowser!=null) ScaleBrowser.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (ScaleBrowser!=null) ScaleBrowser.restoreState(savedInstanceState);
    }

    /**
     * Has the public void (View) signature a layout onClick attribute needs; it ends the activity
     * and the process, as back does at the first history page.
     */
    public void closebuttonclick(View view) {
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
