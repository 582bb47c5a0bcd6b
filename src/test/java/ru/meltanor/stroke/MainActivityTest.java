/*
 * Runs MainActivity once per package given by PackageTest and checks its WebView: the bundled
 * start page with JavaScript and the Android bridge, the bridge opening ScaleActivity, and the
 * handling of tel, mailto and web links. It also checks back navigation and that the WebView
 * survives rotation. Each test first calls start, which caches the controller, activity and
 * WebView that the checks use.
 */
package ru.meltanor.stroke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The start page, MainActivity, in each of the four packages. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class MainActivityTest extends PackageTest {
    /**
     * Kept so the rotation check can drive configuration changes and recreation on the same
     * activity.
     */
    private ActivityController<? extends Activity> controller;
    private Activity activity;
    private WebView webView;

    public MainActivityTest(String pkg) {
        super(pkg);
    }

    private void start() throws Exception {
        // setup runs the activity through create, start and resume, so the WebView is already
        // attached and loaded.
        controller = Robolectric.buildActivity(type("MainActivity")).setup();
        activity = controller.get();
        webView = webViewIn(activity, R.id.webViewPlaceholder);
    }

    @Test
    public void startShowsBundledPageWithBridge() throws Exception {
        start();
        assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // Without JavaScript enabled and this registration, the page's call to Android.openScale
        // would not reach Java.
        assertNotNull(shadowOf(webView).getJavascriptInterface("Android"));
        try (InputStream page = activity.getAssets().open("index.html")) {
            // Reads the bundled page to confirm it calls the same name the bridge is registered
            // under.
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Android.openScale()"));
        }
    }

    @Test
    public void bridgeOpensRegistryScreen() throws Exception {
        start();
        // The started intent must name ScaleActivity in the package under test, not in another of
        // the four packages.
        assertEquals(pkg + ".ScaleActivity", callBridge(activity).getComponent().getClassName());
    }

    @Test
    public void linksDialMailOrStayInWebView() throws Exception {
        start();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        ShadowActivity shadow = shadowOf(activity);

        // A true result means the client handled the URL itself; for tel it must start a dial
        // intent carrying the same URI.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+70000000000"));
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:+70000000000"), dial.getData());

        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:a@example.com"));
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:a@example.com"), mail.getData());

        // A web URL is also handled, but in the same WebView: no activity is started, because the
        // two earlier intents were already taken from the queue.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://example.com/page"));
        assertNull(shadow.getNextStartedActivity());
        assertEquals("http://example.com/page", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backStepsBackThenCloses() throws Exception {
        start();
        checkBack(activity, webView);
    }

    @Test
    public void rotationKeepsWebViewAndState() throws Exception {
        start();
        // The main layout's placeholder id is passed because the shared check serves both screens.
        checkRotation(controller, R.id.webViewPlaceholder);
    }
}
