/*
 * Dialog subclass whose theme constructor substitutes the app's alert dialog style when given 0;
 * the context-only constructor passes 0, and the cancelable constructor keeps the platform's
 * default theme.
 */
package app.alert2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bridemex.radars_uk_free.R;

public class AppDialog extends Dialog
{
    public AppDialog(Context context)
    {
        this(context, 0);
    }

    public AppDialog(Context context, int themeResId)
    {
        super(context, themeResId != 0 ? themeResId : R.style.AppTheme_Dialog_Alert);
    }

    public AppDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
    }
}
