/*
 * Shows toasts through one reused Toast. On first creation, its internal handler is replaced,
 * using private fields looked up once when the class loads, by one that logs exceptions raised
 * while toast messages are dispatched.
 */
package services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.pribevan.mars.core.common.utils.UjLog;

import java.lang.reflect.Field;

public abstract class ToastCompat {
	private static Toast currentToast;
	private static Field tnField;
	private static Field handlerField;

	static {
		try {
			Class<Toast> clazz = Toast.class;
			tnField = clazz.getDeclaredField("mTN");
			tnField.setAccessible(true);
			handlerField = tnField.getType().getDeclaredField("mHandler");
			handlerField.setAccessible(true);
		} catch (Exception e) {
			UjLog.printStackTrace(e);
		}
	}

	public static void showToast(Context context, CharSequence text, int duration) {
		// The context is used only for the first toast; later calls change the text and duration
		// of that same object.
		if (currentToast == null) {
			currentToast = Toast.makeText(context.getApplicationContext(), text, duration);
			hookHandler(currentToast);
		} else {
			currentToast.setDuration(duration);
			currentToast.setText(text);
		}
		currentToast.show();
	}

	// Replaces the toast's internal handler with one that swallows exceptions while dispatching
	private static void hookHandler(Toast toast) {
		try {
			Object object = tnField.get(toast);
			Handler handler = (Handler) handlerField.get(object);
			handlerField.set(object, new SafeHandler(Looper.getMainLooper(), handler));
		} catch (Exception e) {
			// If the field lookups failed when the class loaded, the null field makes get throw
			// here, and the toast still shows with its original handler.
			UjLog.printStackTrace(e);
		}
	}


	private static class SafeHandler extends Handler {

		private Handler delegate;

		public SafeHandler(Looper looper, Handler handler) {
			super(looper);
			this.delegate = handler;
		}

		@Override
		public void dispatchMessage(Message msg) {
			// super.dispatchMessage runs either the message's callback or handleMessage, so both
			// paths run inside this try while the original handler still does the work.
			try {
				super.dispatchMessage(msg);
			} catch (Exception e) {
				UjLog.printStackTrace(e);
			}
		}

		@Override
		public void handleMessage(Message msg) {
			delegate.handleMessage(msg);
		}
	}
}
