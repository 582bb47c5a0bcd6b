/*
 * Base for the parameterized test classes: the runner calls packages for the parameter sets, so
 * each test runs once per package name, which the subclass constructor stores in pkg. Before each
 * test, resetWebViews clears the static WebView and FrameLayout fields of both activities by
 * reflection. type resolves an activity class by its simple name within pkg. The static helpers
 * find the WebView in a placeholder, call the bridge, and check back navigation the same way for
 * both screens, and checkRotation does the same for rotation and recreation.
 */
package ru.meltanor.stroke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.FrameLayout;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

/** Runs each test over the four packages; what both screens share is checked here. */
abstract class PackageTest {
    /**
     * The name pattern labels each run with its package name.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> packages() {
        // Each row is one constructor argument list, so four rows give four runs of every test.
        return Arrays.asList(new Object[][] {{"ru.meltanor.stroke"}, {"ru.meltanor.stroke1"}, {"ru.meltanor.stroke11"}, {"ru.meltanor.strokep1"}});
    }

    final String pkg;

    PackageTest(String pkg) {
        this.pkg = pkg;
    }

    /** The activities keep their WebView in static fields, which would outlive each test. */
    @Before
    public void resetWebViews() throws Exception {
        for (String name : new String[] {"MainActivity", "ScaleActivity"}) {
            // getFields sees only public fields; setting with a null target works only for static
            // fields, which is what these cached views are.
            for (Field field : type(name).getFields()) {
                if (field.getType() == WebView.class || field.getType() == FrameLayout.class) field.set(null, null);
            }
        }
    }

    Class<? extends Activity> type(String name) throws ClassNotFoundException {
        // Throws ClassNotFoundException if the package lacks the class, and ClassCastException if
        // it is not an Activity.
        return Class.forName(pkg + "." + name).asSubclass(Activity.class);
    }

    /** Calls the start page's bridge, as the page's button does; returns the intent that it started. */
    static Intent callBridge(Activity main) throws Exception {
        // Called reflectively because each package has its own JavaScriptInterface class.
        Object bridge = shadowOf(webViewIn(main, R.id.webViewPlaceholder)).getJavascriptInterface("Android");
        bridge.getClass().getMethod("openScale").invoke(bridge);
        // Pops the intent recorded by the shadow; null if the bridge started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    static WebView webViewIn(Activity activity, int placeholderId) {
        // Relies on the WebView being the placeholder's first child; any other layout fails with a
        // ClassCastException.
        return (WebView) ((FrameLayout) activity.findViewById(placeholderId)).getChildAt(0);
    }

    /** Back steps back through the WebView's history, then closes the app. */
    static void checkBack(Activity activity, WebView webView) {
        // Two entries give the first back press a page to return to.
        shadowOf(webView).pushEntryToHistory("file:///android_asset/index.html");
        shadowOf(webView).pushEntryToHistory("http://example.com/");
        activity.onBackPressed();
        // The first press must call goBack once and neither finish the activity nor kill the
        // process.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // The second press must finish the activity and kill the process instead of stepping back
        // again.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /**
     * A rotation keeps the WebView in the new layout, and so does a change that the system handles by
     * recreating the activity; its state goes through the saved bundle.
     */
    void checkRotation(ActivityController<? extends Activity> controller, int placeholderId) throws Exception {
        Activity activity = controller.get();
        FrameLayout before = activity.findViewById(placeholderId);
        WebView webView = (WebView) before.getChildAt(0);
        // The current configuration is copied and only the orientation is flipped; any value other
        // than landscape, portrait included, becomes landscape.
        Configuration flipped = new Configuration(activity.getResources().getConfiguration());
        flipped.orientation = flipped.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(flipped);
        // The same instance must stay, so the activity handles the change itself; a new
        // placeholder shows the layout was inflated again with the same WebView moved into it.
        assertSame(activity, controller.get());
        assertNotSame(before, activity.findViewById(placeholderId));
        assertSame(webView, webViewIn(activity, placeholderId));
        // Recreation builds a new activity instance, yet the static field hands it the same
        // WebView.
        controller.recreate();
        activity = controller.get();
        assertSame(webView, webViewIn(activity, placeholderId));

        shadowOf(webView).pushEntryToHistory("http://example.com/a");
        shadowOf(webView).pushEntryToHistory("http://example.com/b");
        // History is pushed before saving so the bundle has a current page to carry.
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // Clearing the statics forces the fresh activity to build a new WebView and restore it
        // from the bundle alone.
        resetWebViews();
        WebView restored = webViewIn(Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup(state).get(), placeholderId);
        assertNotSame(webView, restored);
        // The last pushed entry must be current after the restore.
        assertEquals("http://example.com/b", restored.copyBackForwardList().getCurrentItem().getUrl());
    }
}
