/*
 * A plain View that adds nothing beyond the constructor used for XML inflation.
 */
package com.bridemex.radarbot.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DisableScrollView extends View {

    public DisableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
