/*
 * On API 22 and below the WebView is built on a context created from an empty Configuration
 * instead of the given one; later versions use the given context unchanged.
 */
package com.renroren.legal.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LollipopFixedWebView extends WebView
{
    public LollipopFixedWebView( Context context, AttributeSet attrs )
    {
        super( Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1
                ? context.createConfigurationContext( new Configuration() )
                : context
                , attrs );
    }
}
