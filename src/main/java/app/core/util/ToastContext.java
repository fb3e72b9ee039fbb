package app.core.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * Context for a toast's view. A toast adds its view through the window manager of
 * getApplicationContext(); here that window manager drops the BadTokenException thrown when the
 * toast's window token is no longer valid, instead of crashing the app.
 */
public class ToastContext extends ContextWrapper {
	public ToastContext(Context base) {
		super(base);
	}

	@Override
	public Context getApplicationContext() {
		return new ApplicationWrapper(getBaseContext().getApplicationContext());
	}

	private static final class ApplicationWrapper extends ContextWrapper {
		ApplicationWrapper(Context base) {
			super(base);
		}

		@Override
		public Object getSystemService(String name) {
			Object service = super.getSystemService(name);
			if (Context.WINDOW_SERVICE.equals(name) && service != null)
				return safeWindowManager((WindowManager) service);
			return service;
		}
	}

	/**
	 * Hands every call on to base; an addView that fails with BadTokenException does nothing.
	 */
	private static WindowManager safeWindowManager(final WindowManager base) {
		return (WindowManager) Proxy.newProxyInstance(WindowManager.class.getClassLoader(), new Class<?>[]{WindowManager.class},
				(proxy, method, args) -> {
					try {
						return method.invoke(base, args);
					} catch (InvocationTargetException e) {
						if (method.getName().equals("addView") && e.getCause() instanceof WindowManager.BadTokenException)
							return null; // The toast is not shown
						throw e.getCause();
					}
				});
	}
}
