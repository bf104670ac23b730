/*
 * Loads a class by package and class name and calls its methods on the object returned by the
 * class's static no-argument Instance method. The intended order is create, setPackageName and
 * setClassName, loadInstance, then getMethod and invokeMethod. isLoaded reports whether loading
 * worked.
 */
package reflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionHelper {

	private String packageName;
	private String className;
	private Object instance = null;
	private Class clazz = null;

	public static Class loadClass(String packageName, String className) throws ClassNotFoundException {
		return Class.forName(packageName + "." + className);
	}

	public static Method findMethod(Class clazz, String methodName, Class[] parameterTypes) throws NoSuchMethodException {
		return clazz.getDeclaredMethod(methodName, parameterTypes);
	}

	public static ReflectionHelper create() {
		return new ReflectionHelper();
	}

	public static Object createInstance(String packageName, String className) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		Class clazz = loadClass(packageName, className);
		// invoke(null) requires Instance to be static, and the class is looked up again here
		// instead of reusing a loaded Class.
		return clazz.getDeclaredMethod("Instance").invoke(null);
	}

	public ReflectionHelper loadInstance() throws Exception {
		if (this.packageName == null || this.className == null) {
			throw new Exception("packageName or className must be set");
		}
		try {
			this.clazz = loadClass(this.packageName, this.className);
			this.instance = createInstance(this.packageName, this.className);
		} catch (Exception exception) {
			clazz = null;
			instance = null;
		}
		return this;
	}

	public ReflectionHelper setClassName(String className) {
		this.className = className;
		return this;
	}

	public Method getMethod(String methodName, Class[] parameterTypes) throws ClassNotFoundException, NoSuchMethodException {
		if (!isLoaded()) {
			throw new ClassNotFoundException(String.format("Class:[%s] is not installed", this.className));
		}
		// getDeclaredMethod finds only methods declared on this exact class with exactly these
		// parameter types, not inherited ones.
		return findMethod(this.clazz, methodName, parameterTypes);
	}

	public void invokeMethod(Method method, Object[] params) throws IllegalAccessException, InvocationTargetException {
		// The call's return value is discarded.
		method.invoke(this.instance, params);
	}

	public ReflectionHelper setPackageName(String packageName) {
		this.packageName = packageName;
		return this;
	}

	public boolean isLoaded() {
		return clazz != null;
	}

	@Override
	public String toString() {
		return String.format("ReflectionHelper: packageName:[%s], className:[%s]", packageName, className);
	}
}
