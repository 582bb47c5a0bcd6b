/*
 * Opens ScaleActivity as the app does, by building MainActivity, calling its bridge, and launching
 * ScaleActivity with the intent that was started. Each package's screen is then checked for
 * several behaviours. It must load MainActivity's static llink URL with zoom and no bridge, and
 * open ordinary links in the view. A price-list URL must become a DownloadManager request, and a
 * load error must show a toast. The close button, back navigation and rotation are checked as
 * well.
 */
package ru.meltanor.stroke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The registry screen, ScaleActivity, reached from the start page's bridge in each of the four packages. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScaleActivityTest extends PackageTest {
    private ActivityController<? extends Activity> controller;
    private Activity activity;
    private WebView webView;

    public ScaleActivityTest(String pkg) {
        super(pkg);
    }

    private void openFromStartPage() throws Exception {
        Activity main = Robolectric.buildActivity(type("MainActivity")).setup().get();
        // Passing the bridge's intent lets ScaleActivity see exactly what MainActivity started it
        // with.
        controller = Robolectric.buildActivity(type("ScaleActivity"), callBridge(main)).setup();
        activity = controller.get();
        webView = webViewIn(activity, R.id.webViewPlaceholderScale);
    }

    @Test
    public void showsRegistrySiteZoomableAndFollowsLinks() throws Exception {
        openFromStartPage();
        // llink is read by reflection as a public static field of MainActivity.
        assertEquals(type("MainActivity").getField("llink").get(null), shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getBuiltInZoomControls());
        assertTrue(webView.getSettings().supportZoom());
        // This screen must not expose the bridge that the start page registers.
        assertNull(shadowOf(webView).getJavascriptInterface("Android"));

        // An ordinary link is handled by loading it in the same WebView.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://example.com/doctors"));
        assertEquals("http://example.com/doctors", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void priceListGoesToDownloads() throws Exception {
        openFromStartPage();
        String url = "http://www.t8.ru/file/price.doc";
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        // The page shown is still llink, so the document link is handed off and never loaded in
        // the view.
        assertEquals(type("MainActivity").getField("llink").get(null), shadowOf(webView).getLastLoadedUrl());

        ShadowDownloadManager manager = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request must be enqueued for the single link.
        assertEquals(1, manager.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(0));
        assertEquals(Uri.parse(url), request.getUri());
        // Title and description must match these texts exactly.
        assertEquals("Загрузка прейскуранта", request.getTitle().toString());
        assertEquals("Загружаем прейскурант", request.getDescription().toString());
        // The notification stays visible after the download completes.
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, request.getNotificationVisibility());
        // The file lands in the public Downloads directory under price.doc, the same name as the
        // URL's last segment.
        assertEquals(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "price.doc")),
                request.getDestination());
    }

    @Test
    public void loadErrorShowsToast() throws Exception {
        openFromStartPage();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "http://example.com/");
        // ERROR_HOST_LOOKUP is -2; the toast joins "error code:", the code, " - " and the
        // description.
        assertEquals("error code:-2 - net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeButtonClosesApp() throws Exception {
        openFromStartPage();
        ((ViewGroup) activity.findViewById(R.id.webViewPlaceholderScale).getParent()).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void backStepsBackThenCloses() throws Exception {
        openFromStartPage();
        // Uses the same back check as the start page.
        checkBack(activity, webView);
    }

    @Test
    public void rotationKeepsWebViewAndState() throws Exception {
        openFromStartPage();
        // Uses the same rotation check with this screen's own placeholder id.
        checkRotation(controller, R.id.webViewPlaceholderScale);
    }
}
