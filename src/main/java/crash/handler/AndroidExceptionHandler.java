/*
 * A coroutine exception handler that, only on Android API levels 26 and 27, forwards an exception
 * to the pre-handler returned by Thread's getUncaughtExceptionPreHandler, found by reflection. The
 * lookup runs at most once per instance. Its result, including a failed lookup stored as null, is
 * cached in _preHandler.
 */
package crash.handler;

import android.os.Build;

import job.ExceptionHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import org.jetbrains.annotations.NotNull;

public final class AndroidExceptionHandler extends AbstractCoroutineContextElement implements ExceptionHandler {
	// holds this object until the lookup has run, then the found method or null
	private volatile Object _preHandler = this;

	public AndroidExceptionHandler() {
		// Registers under ExceptionHandler.Key so the coroutine context can find this element.
		super(ExceptionHandler.Key);
	}

	private Method getPreHandler() {
		Object cached = this._preHandler;
		// The instance itself marks "not looked up yet", because null already means the method was
		// not found.
		if (cached != this) {
			return (Method) cached;
		}
		Method method = null;
		try {
			Method declaredMethod = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
			// Only a public static method is accepted, since it is invoked with a null receiver.
			if (Modifier.isPublic(declaredMethod.getModifiers()) && Modifier.isStatic(declaredMethod.getModifiers())) {
				method = declaredMethod;
			}
		} catch (Throwable ignored) {
		}
		// Stored even when null, so a missing method is not searched for again.
		this._preHandler = method;
		return method;
	}

	@Override
	public void handleException(@NotNull CoroutineContext context, @NotNull Throwable exception)
			throws IllegalAccessException, InvocationTargetException {
		// Outside levels 26 and 27, nothing is done here.
		if (26 <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < 28) {
			Method preHandler = this.getPreHandler();
			Object result = preHandler != null ? preHandler.invoke((Object) null) : null;
			// A result that is not a handler, including null, is ignored.
			Thread.UncaughtExceptionHandler handler = result instanceof Thread.UncaughtExceptionHandler ? (Thread.UncaughtExceptionHandler) result : null;
			if (handler != null) {
				handler.uncaughtException(Thread.currentThread(), exception);
			}
		}

	}
}
