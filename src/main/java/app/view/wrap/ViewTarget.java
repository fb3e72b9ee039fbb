/*
 * SkinnableView for a plain View, which is passed unchanged to the base constructor.
 */
package app.view.wrap;

import android.view.View;

import app.skin.SkinnableView;

public class ViewTarget extends SkinnableView<View> {

    public ViewTarget(View view){
        super(view);
    }

}
