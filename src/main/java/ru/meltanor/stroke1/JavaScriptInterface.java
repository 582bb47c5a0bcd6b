/*
 * Exposes openScale to page JavaScript through the JavascriptInterface annotation; openScale
 * starts this package's ScaleActivity from the stored context.
 */
package ru.meltanor.stroke1;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

public class JavaScriptInterface {
    Context mContext;

    JavaScriptInterface(Context c) {
        mContext = c;
    }

    @JavascriptInterface
    public void openScale() {
        mContext.startActivity(new Intent(mContext, ScaleActivity.class));
    }
}
