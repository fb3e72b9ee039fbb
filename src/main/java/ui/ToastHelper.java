/*
 * Builds Toasts from an inflated custom layout with a shared gravity and a given duration, wrapped
 * in a helper that can also change the background. makeText resolves a string resource and defers
 * to makeStyledToast.
 */
package ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bridemex.radars_uk_free.R;

import app.core.util.ToastContext;

import java.lang.reflect.Field;

public class ToastHelper {
	/**
	 * Static, so changing it affects every toast built afterwards.
	 */
	static public int gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
	public Toast toast;
	public Context context;

	public ToastHelper(Context context) {
		this.context = context;
		toast = new Toast(context);
	}

	static public ToastHelper makeText(Context context, int idMessage, int duration) {
		String message = context.getString(idMessage);
		return makeStyledToast(context, message, duration);
	}

	static public ToastHelper makeStyledToast(Context context, CharSequence message, int duration) {
		ToastHelper helper = new ToastHelper(context);

		// Inflate the layout
		LayoutInflater inflater = (LayoutInflater)context.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.toast, null);
		TextView tv = (TextView)view.findViewById(R.id.message);
		tv.setText(message);
		helper.toast.setView(view);

		// Sets the view's private mContext field by reflection to a ToastContext wrapping the
		// helper's context; if that fails, the stack trace is printed and the view keeps its
		// original context.
		try {
			// Sustituye el contexto de la vista por un ToastContext
			Field f = View.class.getDeclaredField("mContext");
			f.setAccessible(true);
			context = helper.context;
			if (!(context instanceof ToastContext))
				context = new ToastContext(context);
			f.set(view, context);
		} catch(Throwable t) {
			t.printStackTrace();
		}

		helper.toast.setDuration(duration);

		int gravity = ToastHelper.gravity;
		// The toast's current offsets are kept, so only the gravity changes.
		int xOffset = helper.toast.getXOffset();
		int yOffset = helper.toast.getYOffset();

		helper.toast.setGravity(gravity, xOffset, yOffset);

		return helper;
	}

	/**
	 * Requires a view set by makeStyledToast; a helper made with the plain constructor has none.
	 */
	public void setBackground(int idRes) {
		toast.getView().setBackgroundResource(idRes);
	}
}
