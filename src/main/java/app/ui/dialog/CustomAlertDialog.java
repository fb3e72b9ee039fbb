/*
 * Shows alert dialogs built from a parameter object, and lets only one dialog reached through
 * show() be on screen at a time across the app. Every setter writes into params first and then
 * copies the value into the inflated views if they exist, so viewCreated can replay params onto a
 * freshly inflated layout and recreateView can rebuild it. show() either takes a static slot or
 * waits in pendingDialogs. Dismissal, or a lifecycle release of the current dialog, hands the slot
 * to the next waiting dialog, and an empty queue is announced by a local broadcast. User callbacks
 * run inside runAllowingDialogs, so a dialog shown from a callback goes to the front of the queue.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renroren.util.LifecycleObserverWrapper;
import com.bridemex.radars_uk_free.R;

import app.radar.DebugFlags;
import app.skin.SkinTinter;
import app.alert2.AppDialog;

import java.util.LinkedList;

/**
 * The static members below form one queue shared by every instance and guarded by queueLock. The
 * instance members hold this dialog's settings and the views bound from its layout.
 */
public class CustomAlertDialog extends AppDialog
{
    /**
     * Held while a user callback runs, so the save, set and restore of dialogRunning in
     * runAllowingDialogs is not interleaved between threads. Java monitors are reentrant, so a
     * nested callback on the same thread does not block.
     */
    public static final Object runLock = new Object();
    /**
     * Guards the queue handoff in show() and in the dismiss listener, so choosing between taking
     * the slot and waiting, and passing the slot on, each happen as one step.
     */
    public static final Object queueLock = new Object();
    /**
     * Dialogs waiting for the slot, taken from the front by showNextDialog. show() appends
     * normally but pushes to the front while a callback is running.
     */
    public static LinkedList<CustomAlertDialog> pendingDialogs = new LinkedList<>();
    /**
     * True only while runAllowingDialogs is executing a callback; show() reads it to choose the
     * front or the back of the queue.
     */
    public static boolean dialogRunning = false;
    /**
     * The dialog holding the slot. It is set in show() or showNextDialog, and cleared when the
     * queue runs empty, when its context's lifecycle is found destroyed, or when its showNow
     * fails.
     */
    public static CustomAlertDialog currentDialog = null;

    public static boolean isShowingDialog()
    {
        // True while any dialog holds the slot, which includes the time between show() and the
        // platform actually displaying it.
        return currentDialog != null;
    }

    private boolean isVisible(View v)
    {
        // A null view counts as not visible, so a layout lacking an optional button or close view
        // behaves as if that view were hidden.
        return v != null && (v.getVisibility() == View.VISIBLE);
    }

    // Button ids (BUTTON_POSITIVE = -1, ...) map to array indices 0, 1, 2 and back
    public static int getButtonId(int index)
    {
        // Example: index 0 gives -1, the positive id, and index 2 gives -3, the neutral id. The
        // mapping is its own inverse, so getButtonIndex uses the same formula.
        return -index - 1;
    }

    public static int getButtonIndex(int id)
    {
        // Example: BUTTON_NEGATIVE (-2) gives index 1, matching buttons[1] and buttonParams[1].
        // Ids outside -1 to -3 give indices outside the three-element buttons array.
        return -id - 1;
    }

    private void hideIfEmpty(final TextView view)
    {
        if (view != null)
        {
            // Empty or null text sets GONE, so the view takes no space; setting text later calls
            // this again and brings the view back.
            view.setVisibility(TextUtils.isEmpty(view.getText()) ? View.GONE : View.VISIBLE);
        }
    }

    private void hideIfEmpty(final ImageView view)
    {
        if (view != null)
        {
            // An image view counts as empty only when it has no drawable.
            view.setVisibility((view.getDrawable() == null) ? View.GONE : View.VISIBLE);
        }
    }

    private void hideIfEmpty(final Button view)
    {
        if (view != null)
        {
            // A button counts as empty only when it has neither text nor any of its four compound
            // drawables, so an icon-only button stays visible.
            boolean empty = TextUtils.isEmpty(view.getText());
            if (empty)
            {
                Drawable[] drawables = view.getCompoundDrawables();
                for (Drawable drawable : drawables)
                {
                    if (drawable != null)
                    {
                        empty = false;
                        break;
                    }
                }
            }
            view.setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    }

    private static Drawable[] getCompoundDrawableArray(Drawable drawable, int position)
    {
        // Slots follow the left, top, right, bottom order of
        // setCompoundDrawablesWithIntrinsicBounds, and only the requested slot is filled, so
        // applying the array clears icons on the other sides. Example: position 2 puts the
        // drawable on the right. A position outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        Drawable[] drawables = new Drawable[4];
        drawables[position] = drawable;
        return drawables;
    }

    private static int[] getCompoundDrawableResArray(int resId, int position)
    {
        // Same layout as getCompoundDrawableArray but for resource ids; a 0 left in the other
        // slots means no drawable on that side.
        int[] ids = new int[4];
        ids[position] = resId;
        return ids;
    }

    private static void checkQueuedDialogs()
    {
        // Called only from show() under queueLock. With no current dialog there is nothing to
        // check.
        if (currentDialog == null) return;

        final Context context = currentDialog.context;
        boolean destroyed = (context instanceof LifecycleOwner) &&
                            (((LifecycleOwner)context).getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED);
        // When the current dialog's owner is a LifecycleOwner in DESTROYED state, the slot is
        // freed, dialogRunning is cleared and every waiting dialog is dropped, so the dialog being
        // shown appears at once instead of queuing behind it. Contexts that are not
        // LifecycleOwners are never reset here.
        if (destroyed)
        {
            currentDialog = null;
            dialogRunning = false;
            pendingDialogs.clear();
        }
    }

    private static void showNextDialog()
    {
        // The old dialog's application context is captured before currentDialog is overwritten,
        // because it is needed for the empty-queue broadcast and an application context outlives
        // any activity.
        Context context = null;
        if (currentDialog != null)
        {
            context = currentDialog.context.getApplicationContext();
        }
        // poll returns null on an empty queue, which also frees the slot.
        currentDialog = pendingDialogs.poll();
        if (currentDialog != null)
        {
            // show() already accepted this dialog, so it skips the queue checks.
            currentDialog.showAsCurrent();
        }
        else if (context != null)
        {
            // Sent only when a dialog was current and the queue is now empty; with no previous
            // dialog there is no context and no broadcast. Receivers registered with
            // LocalBroadcastManager for this action learn that no dialog remains.
            Intent intent = new Intent("DialogQueueEmptyMessage");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public static void forwardButtonClick0(final DialogInterface.OnClickListener listener,
                                           final DialogInterface dialog, int which)
    {
        // Adapter used by setItems: whatever button id the click carries, the listener receives
        // the fixed item index 0 instead, as the two methods below do with 1 and 2. A null
        // listener makes the click a no-op.
        if (listener != null)
        {
            listener.onClick(dialog, 0);
        }
    }

    public static void forwardButtonClick1(final DialogInterface.OnClickListener listener,
                                           final DialogInterface dialog, int which)
    {
        if (listener != null)
        {
            listener.onClick(dialog, 1);
        }
    }

    public static void forwardButtonClick2(final DialogInterface.OnClickListener listener,
                                           final DialogInterface dialog, int which)
    {
        if (listener != null)
        {
            listener.onClick(dialog, 2);
        }
    }

    /**
     * Context the dialog was created with; if it has a lifecycle, that lifecycle is watched while
     * this dialog holds the slot.
     */
    public final Context context;
    /**
     * Holds every setting. The view fields below only mirror it, and they stay null until
     * checkViewCreated inflates the layout.
     */
    public final AlertParams params;
    public View contentView;
    public TextView titleView;
    public TextView messageView;
    public TextView footerView;
    public ImageView iconView;
    public ImageView imageView;
    public FrameLayout contentFrame;
    public View closeButton;
    public LinearLayout imageLayout;
    public LinearLayout buttonsLayout;
    /**
     * Indexed by getButtonIndex: 0 positive, 1 negative, 2 neutral. An entry stays null when the
     * layout has no such button.
     */
    public Button[] buttons = new Button[3];
    /**
     * Configuration orientation last stored by viewCreated or onLayoutChanged; each layout change
     * compares against it to detect a rotation.
     */
    public int orientation;

    /**
     * Collects settings into an AlertParams without creating any views; the dialog built from it
     * replays them in viewCreated.
     */
    public static final class Builder
    {
        public final AlertParams params;

        public Builder(Context context)
        {
            // The builder always passes theme 0; the two-argument dialog constructor takes another
            // theme.
            params = new AlertParams(context, 0);
        }

        public Builder setTitle(final String title)
        {
            // Text and resource id are kept mutually exclusive: setting one clears the other, so
            // viewCreated applies only the one set last.
            params.titleRes = 0;
            params.title = title;
            return this;
        }

        public Builder setTitle(final int resId)
        {
            params.titleRes = resId;
            params.title = null;
            return this;
        }

        public Builder setMessage(final String message)
        {
            params.messageRes = 0;
            params.message = message;
            return this;
        }

        public Builder setMessage(final int resId)
        {
            params.messageRes = resId;
            params.message = null;
            return this;
        }

        public Builder setImage(final int resId)
        {
            params.imageRes = resId;
            params.image = null;
            return this;
        }

        public Builder setButton(int whichButton, final CharSequence text,
                                 final DialogInterface.OnClickListener listener)
        {
            // whichButton must be BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL; the derived
            // index picks the matching buttonParams slot.
            int index = CustomAlertDialog.getButtonIndex(whichButton);
            params.buttonParams[index].textRes = 0;
            params.buttonParams[index].text = text;
            params.buttonParams[index].listener = listener;
            return this;
        }

        public Builder setButton(int whichButton, final int textRes,
                                 final DialogInterface.OnClickListener listener)
        {
            int index = CustomAlertDialog.getButtonIndex(whichButton);
            params.buttonParams[index].textRes = textRes;
            params.buttonParams[index].text = null;
            params.buttonParams[index].listener = listener;
            return this;
        }

        public Builder setButtonColorRes(int whichButton, int colorId)
        {
            int index = CustomAlertDialog.getButtonIndex(whichButton);
            // The color is resolved right away, so a missing resource throws here, whereas the
            // dialog's own setButtonColorRes ignores it.
            params.buttonParams[index].color = params.context.getResources().getColor(colorId);
            return this;
        }

        public Builder setButtonIcon(int whichButton, final int iconRes, int iconPosition)
        {
            int index = CustomAlertDialog.getButtonIndex(whichButton);
            params.buttonParams[index].iconRes = iconRes;
            params.buttonParams[index].icon = null;
            // iconPosition is the slot later used by getCompoundDrawableArray: 0 to 3 for left,
            // top, right and bottom.
            params.buttonParams[index].iconPosition = iconPosition;
            return this;
        }

        public Builder setView(View view)
        {
            params.viewRes = 0;
            params.view = view;
            return this;
        }

        public CustomAlertDialog showNow()
        {
            // Bypasses the queue and shows at once, even when another dialog holds the slot.
            CustomAlertDialog dialog = new CustomAlertDialog(this);
            dialog.showNow();
            return dialog;
        }

        public CustomAlertDialog show()
        {
            // Goes through the one-at-a-time queue, so the returned dialog may still be waiting to
            // appear.
            CustomAlertDialog dialog = new CustomAlertDialog(this);
            dialog.show();
            return dialog;
        }
    }

    public CustomAlertDialog(final Context context)
    {
        this(new AlertParams(context, 0));
    }

    public CustomAlertDialog(final Context context, int theme)
    {
        this(new AlertParams(context, theme));
    }

    public CustomAlertDialog(CustomAlertDialog.Builder builder)
    {
        this(builder.params);
    }

    private CustomAlertDialog(AlertParams params)
    {
        // Every public constructor funnels here, so the internal listeners from init are always
        // registered.
        super(params.context, params.themeResId);
        this.context = params.context;
        this.params = params;
        init();
    }

    private void init()
    {
        // The internal wrappers are given to the platform through super, because this class's own
        // setOn…Listener overrides only store the user's listener in params. At event time each
        // wrapper forwards to whatever params then holds.
        super.setOnShowListener(showListener);
        super.setOnCancelListener(cancelListener);
        super.setOnDismissListener(dismissListener);
    }

    final void recreateView()
    {
        // Dropping the view lets the next checkViewCreated inflate params.layoutRes again and have
        // viewCreated replay every setting onto it, for example after setLayout.
        if (this.contentView != null)
        {
            this.contentView.removeOnLayoutChangeListener(layoutChangeListener);
            this.contentView = null;
        }
        checkViewCreated();
    }

    /**
     * Wrapped in LifecycleObserverWrapper and added to the owner's lifecycle by showAsCurrent.
     * When the wrapper calls release, the observer unregisters itself and, if this dialog still
     * holds the slot, passes it to the next waiting dialog, so the queue does not stall behind
     * this one.
     */
    public final LifecycleObserverWrapper lifecycleObserver = new LifecycleObserverWrapper(new LifecycleObserverWrapper.Releasable()
    {
        @Override
        public void release()
        {
            if (CustomAlertDialog.this.context instanceof LifecycleOwner)
            {
                ((LifecycleOwner)CustomAlertDialog.this.context).getLifecycle().removeObserver(CustomAlertDialog.this.lifecycleObserver);
            }

            if (CustomAlertDialog.this == currentDialog)
            {
                showNextDialog();
            }
        }
    });

    public final DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener()
    {
        @Override
        public void onShow(DialogInterface dialog)
        {
            // Reads params at fire time, so a show listener set after construction is still used.
            // It runs with dialogRunning set, so dialogs it shows jump the queue.
            if (params.showListener != null)
            {
                runAllowingDialogs(() -> params.showListener.onShow(dialog));
            }
        }
    };

    public final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
    {
        @Override
        public void onCancel(DialogInterface dialog)
        {
            // Runs whenever the dialog is cancelled, including from the negative and close
            // buttons.
            if (params.cancelListener != null)
            {
                runAllowingDialogs(() -> params.cancelListener.onCancel(dialog));
            }
        }
    };

    public final DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener()
    {
        @Override
        public void onDismiss(DialogInterface dialog)
        {
            // The order matters. The observer is removed first, so this dialog stops watching its
            // owner. The user's listener then runs with dialogRunning set, so any dialog it shows
            // goes to the front of the queue. Only after that is the slot passed on, so such a
            // dialog is the next one shown.
            if (CustomAlertDialog.this.context instanceof LifecycleOwner)
            {
                ((LifecycleOwner)CustomAlertDialog.this.context).getLifecycle().removeObserver(lifecycleObserver);
            }

            runAllowingDialogs(() ->
            {
                if (params.dismissListener != null)
                {
                    params.dismissListener.onDismiss(dialog);
                }
            });
            synchronized (queueLock)
            {
                if (CustomAlertDialog.this == currentDialog)
                {
                    showNextDialog();
                }
            }
        }
    };

    // Dialogs shown while a callback runs are put at the front of the queue
    private void runAllowingDialogs(Runnable runnable)
    {
        if (runnable != null)
        {
            synchronized (runLock)
            {
                // The previous value is saved and restored rather than reset to false, so a call
                // nested inside another callback restores true when it returns, and the outer
                // callback keeps its front-of-queue behaviour.
                boolean aux = dialogRunning;
                dialogRunning = true;
                runnable.run();
                dialogRunning = aux;
            }
        }
    }

    private void notifyOnClick(final DialogInterface.OnClickListener listener, int which)
    {
        // A null listener is skipped, so a button without a listener still dismisses or cancels in
        // the callers below.
        if (listener != null)
        {
            runAllowingDialogs(() -> dispatchClick(listener, which));
        }
    }

    private void onPositiveClicked(final View view)
    {
        // The listener runs before dismiss(), while the dialog is still showing; dismiss then
        // fires the dismiss listener and the queue handoff.
        notifyOnClick(params.buttonParams[0].listener, DialogInterface.BUTTON_POSITIVE);
        dismiss();
    }

    private void onNegativeClicked(final View view)
    {
        // Uses cancel() instead of dismiss(), so the cancel listener fires as well as the dismiss
        // listener.
        notifyOnClick(params.buttonParams[1].listener, DialogInterface.BUTTON_NEGATIVE);
        cancel();
    }

    private void onNeutralClicked(final View view)
    {
        notifyOnClick(params.buttonParams[2].listener, DialogInterface.BUTTON_NEUTRAL);
        dismiss();
    }

    private void onCloseClicked(final View view)
    {
        // The close listener receives which 0, not a button id. As with the negative button, the
        // dialog is cancelled.
        notifyOnClick(params.closeListener, 0);
        cancel();
    }

    private void refreshImageAndButtons()
    {
        // Reapplies the orientation-dependent parts: image visibility and button orientation.
        updateImage();
        updateButtonsLayout();
    }

    public void viewCreated(View contentView)
    {
        // Must run after contentView is assigned, as checkViewCreated does. Any of these lookups
        // may return null when the layout omits that view, and every use below checks for that.
        closeButton = this.contentView.findViewById(R.id.dialog_close_button);
        titleView = this.contentView.findViewById(R.id.dialog_title);
        ScrollView scrollView = this.contentView.findViewById(R.id.dialog_message_scroll_view);
        messageView = this.contentView.findViewById(R.id.dialog_message);
        footerView = this.contentView.findViewById(R.id.dialog_footer);
        iconView = this.contentView.findViewById(R.id.dialog_icon);
        imageView = this.contentView.findViewById(R.id.dialog_image);
        contentFrame = this.contentView.findViewById(R.id.dialog_frame_content);
        imageLayout = this.contentView.findViewById(R.id.dialog_layout_image);
        buttonsLayout = this.contentView.findViewById(R.id.dialog_layout_buttons);
        buttons[0] = this.contentView.findViewById(R.id.dialog_positive_button);
        buttons[1] = this.contentView.findViewById(R.id.dialog_negative_button);
        buttons[2] = this.contentView.findViewById(R.id.dialog_neutral_button);

        if (closeButton != null)
        {
            closeButton.setOnClickListener(this::onCloseClicked);
        }
        if (buttons[0] != null)
        {
            buttons[0].setOnClickListener(this::onPositiveClicked);
        }
        if (buttons[1] != null)
        {
            buttons[1].setOnClickListener(this::onNegativeClicked);
        }
        if (buttons[2] != null)
        {
            buttons[2].setOnClickListener(this::onNeutralClicked);
        }

        // Captured before the image is applied, because updateImage decides landscape hiding from
        // this field.
        orientation = params.context.getResources().getConfiguration().orientation;

        // Each value has a text form and a resource form, and each setter writes the same value
        // back into params, so replaying here changes no setting.
        if (params.title != null)
        {
            setTitle(params.title);
        }
        if (params.titleRes != 0)
        {
            setTitle(params.titleRes);
        }
        if (params.message != null)
        {
            setMessage(params.message);
        }
        if (params.messageRes != 0)
        {
            setMessage(params.messageRes);
        }
        if (params.footer != null)
        {
            setFooter(params.footer);
        }
        if (params.footerRes != 0)
        {
            setFooter(params.footerRes);
        }
        if (params.icon != null)
        {
            setIcon(params.icon);
        }
        if (params.iconRes != 0)
        {
            setIcon(params.iconRes);
        }
        if (params.image != null)
        {
            setImage(params.image);
        }
        if (params.imageRes != 0)
        {
            setImage(params.imageRes);
        }
        // Only stores the flag; it takes effect in the updateImage call further down, after every
        // setter has run.
        setHideImageInLandscape(params.hideImageInLandscape);
        if (params.view != null)
        {
            setView(params.view);
        }
        if (params.viewRes != 0)
        {
            setView(params.viewRes);
        }

        // Rebuilds each button from its slot, with slot i mapped to id getButtonId(i), e.g. slot 1
        // to BUTTON_NEGATIVE. A color of 0 means no tint is applied.
        for (int i = 0; i < params.buttonParams.length; ++i)
        {
            AlertParams.ButtonParams btParams = params.buttonParams[i];
            int which = CustomAlertDialog.getButtonId(i);
            if (btParams.text != null)
            {
                setButton(which, btParams.text, btParams.listener);
            }
            if (btParams.textRes != 0)
            {
                setButton(which, btParams.textRes, btParams.listener);
            }
            if (btParams.color != 0)
            {
                setButtonColor(which, btParams.color);
            }
            if (btParams.icon != null)
            {
                setButtonIcon(which, btParams.icon, btParams.iconPosition);
            }
            if (btParams.iconRes != 0)
            {
                setButtonIcon(which, btParams.iconRes, btParams.iconPosition);
            }
        }
        // The close listener is only stored; onCloseClicked reads it at click time.
        if (params.closeListener != null)
        {
            setOnCloseButtonClickListener(params.closeListener);
        }
        if (params.closeMode != 0)
        {
            setCloseButtonMode(params.closeMode);
        }
        if (params.portraitButtonsLayout != 0)
        {
            setPortraitButtonsLayout(params.portraitButtonsLayout);
        }
        // These overrides store the same listener back into params; the platform keeps the
        // internal wrappers from init.
        if (params.showListener != null)
        {
            setOnShowListener(params.showListener);
        }
        // setCancelable belongs to AppDialog and receives params.cancelable, the same value
        // updateCloseButton reads.
        setCancelable(params.cancelable);
        if (params.cancelListener != null)
        {
            setOnCancelListener(params.cancelListener);
        }
        if (params.dismissListener != null)
        {
            setOnDismissListener(params.dismissListener);
        }

        setContentView(this.contentView);

        // Views whose params were never set keep the layout's own text or drawable; these calls
        // hide any of them that are still empty.
        hideIfEmpty(titleView);
        hideIfEmpty(messageView);
        hideIfEmpty(footerView);
        hideIfEmpty(iconView);
        updateImage();

        // Button visibility must be settled before updateButtons, because the close-button rule
        // and the portrait layout rule both depend on which buttons are visible.
        for (Button bt : buttons) hideIfEmpty(bt);
        updateButtons();

        this.contentView.addOnLayoutChangeListener(this::onLayoutChanged);
    }

    private void checkViewCreated()
    {
        // Inflation is lazy: once a view exists this returns at once, so repeated calls cost
        // nothing.
        if (contentView != null) return;

        int layoutRes = params.layoutRes;
        if (layoutRes == 0)
        {
            // A layoutRes of 0 selects the default dialog_alert layout.
            layoutRes = R.layout.dialog_alert;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with a null parent; the dialog window becomes its parent through setContentView
        // in viewCreated.
        contentView = inflater.inflate(layoutRes, null);
        contentView.addOnLayoutChangeListener(layoutChangeListener);

        viewCreated(contentView);
    }

    public View getContentView()
    {
        // Forces inflation, so callers can reach the views before show().
        checkViewCreated();
        return contentView;
    }

    public void setLayout(int layoutResId)
    {
        // Only affects the next inflation; a view that already exists keeps its layout until
        // recreateView.
        this.params.layoutRes = layoutResId;
    }

    private boolean isLandscape()
    {
        // Reads the stored orientation, not the live configuration, so it matches what
        // onLayoutChanged last recorded.
        return (orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    private void updateImage()
    {
        if (imageView == null) return;

        final Drawable drawable = imageView.getDrawable();
        boolean hasImage = drawable != null;
        boolean hidden = false;
        if (hasImage)
        {
            // Example: with a drawable and the flag on, the image shows in portrait and is hidden
            // in landscape; with the flag off, it shows in both.
            hidden = params.hideImageInLandscape && isLandscape();
        }
        imageView.setVisibility((hasImage && !hidden) ? View.VISIBLE : View.GONE);

        if (imageLayout != null)
        {
            // The children of imageLayout sit side by side in landscape and are stacked in
            // portrait.
            imageLayout.setOrientation(isLandscape() ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            // The cast assumes the image view's layout params are LinearLayout ones. Setting them
            // back requests a new layout pass.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)imageView.getLayoutParams();
            imageView.setLayoutParams(layoutParams);
        }
    }

    private void updateCloseButton()
    {
        if (closeButton == null) return;

        boolean visible;
        if (params.closeMode == 0)
        {
            // Automatic: shown for cancelable dialogs without a negative button
            visible = params.cancelable && !isVisible(getButton(BUTTON_NEGATIVE));
        }
        else
        {
            // Explicit modes: 2 always shows the close button, and any other nonzero value always
            // hides it.
            visible = params.closeMode == 2;
        }
        closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void updateButtonsLayout()
    {
        if (buttonsLayout == null) return;

        // Landscape always puts the buttons in a row. In portrait, mode 0 stacks them only when
        // all three are visible (two visible stay in a row), mode 1 forces a row, and any other
        // value forces a column.
        int layout = LinearLayout.HORIZONTAL;
        if (!isLandscape())
        {
            if (params.portraitButtonsLayout == 0)
            {
                int visible = 0;
                for (Button button : buttons)
                {
                    if (isVisible(button))
                    {
                        ++visible;
                    }
                }
                layout = (visible >= 3) ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;
            }
            else if (params.portraitButtonsLayout != 1)
            {
                layout = LinearLayout.VERTICAL;
            }
        }
        buttonsLayout.setOrientation(layout);
    }

    private void updateButtons()
    {
        // Both rules depend on which buttons are visible, so this runs after any change to button
        // visibility.
        updateCloseButton();
        updateButtonsLayout();
    }

    /**
     * Set the icon of the dialog
     */
    public void setIcon(Drawable icon)
    {
        // As in every setter here, params is written even before inflation, and the view is
        // updated only once it exists.
        params.iconRes = 0;
        params.icon = icon;
        if (iconView != null)
        {
            iconView.setImageDrawable(icon);
            hideIfEmpty(iconView);
        }
    }

    /**
     * Set the icon of the dialog using a resource id
     */
    public void setIcon(int iconId)
    {
        params.iconRes = iconId;
        params.icon = null;
        if (iconView != null)
        {
            // Resource id 0 clears the icon instead of being passed to setImageResource;
            // hideIfEmpty then hides it.
            if (iconId != 0)
            {
                iconView.setImageResource(iconId);
            }
            else
            {
                iconView.setImageDrawable(null);
            }
            hideIfEmpty(iconView);
        }
    }

    /**
     * Set the title of the dialog
     */
    public void setTitle(String title)
    {
        params.titleRes = 0;
        params.title = title;
        if (titleView != null)
        {
            titleView.setText(title);
            hideIfEmpty(titleView);
        }
    }

    /**
     * Set the title of the dialog using a resource id
     */
    @Override
    public void setTitle(int titleId)
    {
        params.titleRes = titleId;
        params.title = null;
        if (titleView != null)
        {
            // Resource id 0 clears the title rather than being looked up as a string, which then
            // hides the view.
            if (titleId != 0)
            {
                titleView.setText(titleId);
            }
            else
            {
                titleView.setText(null);
            }
            hideIfEmpty(titleView);
        }
    }

    /**
     * Set the message of the dialog
     */
    public void setMessage(String message)
    {
        params.messageRes = 0;
        params.message = message;
        if (messageView != null)
        {
            messageView.setText(message);
            hideIfEmpty(messageView);
        }
    }

    /**
     * Set the message of the dialog using a resource id
     */
    public void setMessage(int messageId)
    {
        params.messageRes = messageId;
        params.message = null;
        if (messageView != null)
        {
            // Same 0 handling as setTitle: the message is cleared and its view hidden.
            if (messageId != 0)
            {
                messageView.setText(messageId);
            }
            else
            {
                messageView.setText(null);
            }
            hideIfEmpty(messageView);
        }
    }

    /**
     * Set the footer of the dialog<br>
     */
    public void setFooter(String footer)
    {
        params.footerRes = 0;
        params.footer = footer;
        if (footerView != null)
        {
            footerView.setText(footer);
            hideIfEmpty(footerView);
        }
    }

    /**
     * Set the footer of the dialog using a resource id<br>
     */
    public void setFooter(int footerId)
    {
        params.footerRes = footerId;
        params.footer = null;
        if (footerView != null)
        {
            // Same 0 handling: the footer is cleared and hidden.
            if (footerId != 0)
            {
                footerView.setText(footerId);
            }
            else
            {
                footerView.setText(null);
            }
            hideIfEmpty(footerView);
        }
    }

    /**
     * Set the image of the dialog<br>
     */
    public void setImage(Drawable image)
    {
        params.imageRes = 0;
        params.image = image;
        if (imageView != null)
        {
            imageView.setImageDrawable(image);
            // updateImage decides visibility instead of hideIfEmpty, because the image also
            // depends on orientation and on hideImageInLandscape.
            updateImage();
        }
    }

    /**
     * Set the image of the dialog using a resource id<br>
     */
    public void setImage(int imageId)
    {
        params.imageRes = imageId;
        params.image = null;
        if (imageView != null)
        {
            // Resource id 0 clears the drawable, so updateImage hides the image.
            if (imageId != 0)
            {
                imageView.setImageResource(imageId);
            }
            else
            {
                imageView.setImageDrawable(null);
            }
            updateImage();
        }
    }

    public void setHideImageInLandscape(boolean value)
    {
        // Only stored; it takes effect at the next updateImage, such as after setImage or on
        // rotation.
        params.hideImageInLandscape = value;
    }

    /**
     * Set a custom view to be placed in the dialog
     */
    public void setView(View view)
    {
        params.viewRes = 0;
        params.view = view;
        // Before inflation the view is only stored, and viewCreated adds it later.
        if (contentFrame != null)
        {
            contentFrame.removeAllViews();
            // A View can have only one parent, so it is detached from any earlier parent, such as
            // the frame of a view replaced by recreateView, before addView.
            if (view != null && view.getParent() instanceof ViewGroup)
            {
                ((ViewGroup)view.getParent()).removeView(view);
            }
            contentFrame.addView(view);
        }
    }

    /**
     * Set a custom view resource to be placed in the dialog
     */
    public void setView(int layoutResId)
    {
        params.viewRes = layoutResId;
        params.view = null;
        if (contentFrame != null)
        {
            // removeAllViews drops any earlier custom view; inflating with contentFrame as root
            // attaches the result to the frame.
            contentFrame.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(params.context);
            inflater.inflate(layoutResId, contentFrame);
        }
    }

    public void setAutoRotate(boolean value)
    {
        // Read only by layoutChangeListener; onLayoutChanged reacts to rotation whatever this flag
        // is.
        params.autoRotate = value;
    }

    public void onRotationChanged()
    {
        // Runs posted from the layout listeners rather than inside them, so the layout pass in
        // progress finishes before the views are changed.
        updateImage();
        updateButtonsLayout();
    }

    private void onLayoutChanged(View view, int left, int top, int right, int bottom,
                                 int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        int current = params.context.getResources().getConfiguration().orientation;
        // Only a new orientation is handled: onRotationChanged lays the views out again, which
        // calls this listener again, so reacting to every layout would never stop.
        if (current == orientation) return;
        // Stored before posting, so the layout pass started by onRotationChanged finds no change
        // and returns.
        orientation = current;
        view.post(this::onRotationChanged);
    }

    /**
     * Added when the view is inflated and removed by recreateView. It acts only when autoRotate is
     * set and the live orientation differs from the stored one, and it posts onRotationChanged
     * without updating the stored orientation itself.
     */
    public final View.OnLayoutChangeListener layoutChangeListener =
            new View.OnLayoutChangeListener()
            {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom)
                {
                    if (!params.autoRotate) return;

                    int currentOrientation = getContext().getResources().getConfiguration().orientation;
                    if (currentOrientation != orientation)
                    {
                        view.post(() -> { CustomAlertDialog.this.onRotationChanged(); });
                    }
                }
            };

    /**
     * Sets, adds or removes a button
     * @param which Specifies the button id
     * @param text The text of the button
     * @param listener Specifies the button onClick event
     */
    public void setButton(int which, final CharSequence text,
                          final DialogInterface.OnClickListener listener)
    {
        // params is updated first, so the button survives recreateView. Empty text with no icon
        // hides the button, which is how a button is removed; updateButtons then recomputes the
        // close button and the button layout.
        int index = getButtonIndex(which);
        params.buttonParams[index].textRes = 0;
        params.buttonParams[index].text = text;
        params.buttonParams[index].listener = listener;

        if (buttons[index] != null)
        {
            buttons[index].setText(text);
            hideIfEmpty(buttons[index]);
            updateButtons();
        }
    }

    /**
     * Sets, adds or removes a button using a resource id
     * @param which Specifies the button id
     * @param resId The text of the button
     * @param listener Specifies the button onClick event
     */
    public void setButton(int which, final int resId,
                          final DialogInterface.OnClickListener listener)
    {
        int index = getButtonIndex(which);
        // Same flow as the text form, with the button text looked up from the resource id.
        params.buttonParams[index].textRes = resId;
        params.buttonParams[index].text = null;
        params.buttonParams[index].listener = listener;

        if (buttons[index] != null)
        {
            buttons[index].setText(resId);
            hideIfEmpty(buttons[index]);
            updateButtons();
        }
    }

    /**
     * Sets, adds or removes a positive button
     * @param text The text of the button
     * @param listener Specifies the button onClick event
     */
    public void setPositiveButton(final CharSequence text,
                                  final DialogInterface.OnClickListener listener)
    {
        setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
    }

    /**
     * Sets, adds or removes a positive button using a resource id
     * @param resId The text of the button
     * @param listener Specifies the button onClick event
     */
    public void setPositiveButton(final int resId,
                                  final DialogInterface.OnClickListener listener)
    {
        setButton(DialogInterface.BUTTON_POSITIVE, resId, listener);
    }

    /**
     * Sets, adds or removes a negative button
     * @param text The text of the button
     * @param listener Specifies the button onClick event
     */
    public void setNegativeButton(final CharSequence text,
                                  final DialogInterface.OnClickListener listener)
    {
        setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
    }

    /**
     * Sets, adds or removes a negative button using a resource id
     * @param resId The text of the button
     * @param listener Specifies the button onClick event
     */
    public void setNegativeButton(final int resId,
                                  final DialogInterface.OnClickListener listener)
    {
        setButton(DialogInterface.BUTTON_NEGATIVE, resId, listener);
    }

    /**
     * Sets, adds or removes a neutral button
     * @param text The text of the button
     * @param listener Specifies the button onClick event
     */
    public void setNeutralButton(final CharSequence text,
                                  final DialogInterface.OnClickListener listener)
    {
        setButton(DialogInterface.BUTTON_NEUTRAL, text, listener);
    }

    /**
     * Sets, adds or removes a neutral button using a resource id
     * @param resId The text of the button
     * @param listener Specifies the button onClick event
     */
    public void setNeutralButton(final int resId,
                                  final DialogInterface.OnClickListener listener)
    {
        setButton(DialogInterface.BUTTON_NEUTRAL, resId, listener);
    }

    public void setButtonColor(int which, int color)
    {
        int index = getButtonIndex(which);
        // The color is stored so viewCreated can reapply it after inflation; a color of 0 stored
        // here is not replayed there.
        params.buttonParams[index].color = color;
        if (buttons[index] != null)
        {
            SkinTinter.tintView(buttons[index], color, 0);
        }
    }

    public void setPositiveButtonColor(int color)
    {
        setButtonColor(DialogInterface.BUTTON_POSITIVE, color);
    }

    public void setNegativeButtonColor(int color)
    {
        setButtonColor(DialogInterface.BUTTON_NEGATIVE, color);
    }

    public void setNeutralButtonColor(int color)
    {
        setButtonColor(DialogInterface.BUTTON_NEUTRAL, color);
    }


    public void setButtonColorRes(int which, int colorId)
    {
        // A missing color resource is ignored, leaving the previous color in params and on the
        // button.
        try
        {
            int index = getButtonIndex(which);
            params.buttonParams[index].color = params.context.getResources().getColor(colorId);
            if (buttons[index] != null)
            {
                SkinTinter.tintView(buttons[index], params.buttonParams[index].color, 0);
            }
        }
        catch (Resources.NotFoundException ex) { }
    }

    public void setPositiveButtonColorRes(int colorId)
    {
        setButtonColorRes(DialogInterface.BUTTON_POSITIVE, colorId);
    }

    public void setNegativeButtonColorRes(int colorId)
    {
        setButtonColorRes(DialogInterface.BUTTON_NEGATIVE, colorId);
    }

    public void setNeutralButtonColorRes(int colorId)
    {
        setButtonColorRes(DialogInterface.BUTTON_NEUTRAL, colorId);
    }

    public void setButtonIcon(int which, final Drawable icon, int position)
    {
        // Stores the icon and its side, then sets all four compound drawables at once, so an icon
        // on one side replaces any icon on the others.
        int index = getButtonIndex(which);
        params.buttonParams[index].iconRes = 0;
        params.buttonParams[index].icon = icon;
        params.buttonParams[index].iconPosition = position;
        if (buttons[index] != null)
        {
            final Drawable[] drawables = getCompoundDrawableArray(icon, position);
            buttons[index].setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }

    public void setPositiveButtonIcon(final Drawable icon, int position)
    {
        setButtonIcon(DialogInterface.BUTTON_POSITIVE, icon, position);
    }

    public void setNegativeButtonIcon(final Drawable icon, int position)
    {
        setButtonIcon(DialogInterface.BUTTON_NEGATIVE, icon, position);
    }

    public void setNeutralButtonIcon(final Drawable icon, int position)
    {
        setButtonIcon(DialogInterface.BUTTON_NEUTRAL, icon, position);
    }

    public void setButtonIcon(int which, final int resId, int position)
    {
        // Resource-id form of setButtonIcon; the other three sides receive 0 and so show no
        // drawable.
        int index = getButtonIndex(which);
        params.buttonParams[index].iconRes = resId;
        params.buttonParams[index].icon = null;
        params.buttonParams[index].iconPosition = position;

        if (buttons[index] != null)
        {
            final int[] resIds = getCompoundDrawableResArray(resId, position);
            buttons[index].setCompoundDrawablesWithIntrinsicBounds(resIds[0], resIds[1], resIds[2], resIds[3]);
        }
    }

    public void setPositiveButtonIcon(final int resId, int position)
    {
        setButtonIcon(DialogInterface.BUTTON_POSITIVE, resId, position);
    }

    public void setNegativeButtonIcon(final int resId, int position)
    {
        setButtonIcon(DialogInterface.BUTTON_NEGATIVE, resId, position);
    }

    public void setNeutralButtonIcon(final int resId, int position)
    {
        setButtonIcon(DialogInterface.BUTTON_NEUTRAL, resId, position);
    }

    public void setCloseButtonMode(int mode)
    {
        // Modes: 0 automatic, 2 always shown, any other value hidden. Applied at once when the
        // view exists.
        params.closeMode = mode;
        updateCloseButton();
    }

    public void setOnCloseButtonClickListener(final DialogInterface.OnClickListener listener)
    {
        params.closeListener = listener;
    }

    public void setPortraitButtonsLayout(int layout)
    {
        // 0 automatic, 1 row, any other value column; this only matters in portrait.
        params.portraitButtonsLayout = layout;
        updateButtonsLayout();
    }

    // Up to three items, placed on the neutral, negative and positive buttons; the listener gets the item index
    public void setItems(final CharSequence[] items, final DialogInterface.OnClickListener listener)
    {
        // A null array is ignored and an empty one changes nothing; more than three items throws
        // before any button is touched.
        if (items != null)
        {
            if (items.length > 3)
            {
                throw new IllegalArgumentException("Too many items");
            }
            if (items.length >= 1)
            {
                // Example: items {A, B} put A on the neutral button and B on the negative one, and
                // clicking B calls the listener with which 1.
                setNeutralButton(items[0], (dialog, which) -> forwardButtonClick0(listener, dialog, which));
            }
            if (items.length >= 2)
            {
                setNegativeButton(items[1], (dialog, which) -> forwardButtonClick1(listener, dialog, which));
            }
            if (items.length >= 3)
            {
                setPositiveButton(items[2], (dialog, which) -> forwardButtonClick2(listener, dialog, which));
            }
        }
    }

    public Button getButton(int which)
    {
        // Returns null before inflation or when the layout lacks that button; ids outside -1 to -3
        // throw.
        int index = getButtonIndex(which);
        return buttons[index];
    }

    @Override
    public void setOnShowListener(final DialogInterface.OnShowListener listener)
    {
        // Only stores the listener; the showListener wrapper registered in init forwards to it.
        // The two overrides below work the same way.
        params.showListener = listener;
    }

    @Override
    public void setOnCancelListener(final DialogInterface.OnCancelListener listener)
    {
        params.cancelListener = listener;
    }

    @Override
    public void setOnDismissListener(final DialogInterface.OnDismissListener listener)
    {
        params.dismissListener = listener;
    }

    private void dispatchClick(DialogInterface.OnClickListener listener, int which)
    {
        // Passes this dialog as the DialogInterface argument.
        listener.onClick(this, which);
    }

    // Only one dialog is shown at a time; the others wait in the queue
    @Override
    public void show()
    {
        // The check, the slot decision and any immediate show all run under queueLock, so two
        // threads cannot both take an empty slot.
        synchronized (queueLock)
        {
            checkQueuedDialogs();

            // Calling show() again on the dialog that already holds the slot shows it directly
            // instead of queuing it behind itself. Example: with A current and B waiting, a dialog
            // C shown from A's click listener goes before B, while a C shown elsewhere goes after
            // B.
            if ((CustomAlertDialog.currentDialog != null) &&
                (CustomAlertDialog.currentDialog != this))
            {
                if (CustomAlertDialog.dialogRunning)
                {
                    CustomAlertDialog.pendingDialogs.addFirst(this);
                }
                else
                {
                    CustomAlertDialog.pendingDialogs.addLast(this);
                }
            }
            else
            {
                CustomAlertDialog.currentDialog = this;
                showAsCurrent();
            }
        }
    }

    /** Shows the dialog that holds the queue's slot. */
    private void showAsCurrent()
    {
        // The observer is added before showing, so the lifecycle path that releases the slot is in
        // place before the dialog appears.
        if (this.context instanceof LifecycleOwner)
        {
            ((LifecycleOwner)this.context).getLifecycle().addObserver(lifecycleObserver);
        }

        showNow();
    }

    /**
     * Inflates if needed and shows through the platform without touching the queue. showAsCurrent
     * calls it for dialogs holding the slot, and Builder.showNow calls it directly.
     */
    public void showNow()
    {
        try
        {
            checkViewCreated();
            super.show();
        }
        catch (Exception ex)
        {
            // Any failure while inflating or in the platform show() is swallowed. Clearing
            // currentDialog, when this dialog holds it, keeps later show() calls from queuing
            // behind a dialog that never appeared. Waiting dialogs stay in the queue.
            if (currentDialog == this)
            {
                currentDialog = null;
            }
            // The stack trace is printed only when DebugFlags.enabled is set; otherwise the
            // failure is silent.
            if (DebugFlags.enabled)
            {
                ex.printStackTrace();
            }
        }
    }
}
