/*
 * Loads a class by package and class name, gets an object from its static no-argument Instance
 * method, and calls declared methods on that object. Callers set both names, call load, then use
 * getMethod and invokeMethod. isLoaded tells whether the last load succeeded.
 */
package util.reflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionHelper {
    private String packageName;
    private String className;

    private Object instance = null;
    private Class loadedClass = null;

    public ReflectionHelper() { }

    public static Class loadClass(String packageName, String className) throws ClassNotFoundException {
        return Class.forName(packageName + "." + className);
    }

    public static Method findDeclaredMethod(Class targetClass, String methodName, Class[] parameterTypeArray) throws NoSuchMethodException {
        return targetClass.getDeclaredMethod(methodName, parameterTypeArray);
    }

    public static ReflectionHelper create() {
        return new ReflectionHelper();
    }

    public static Object fetchInstance(String packageName, String className) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class clazz = loadClass(packageName, className);
        // getDeclaredMethod finds only methods declared on the class itself, not inherited ones.
        // It is invoked with a null receiver, so this succeeds only when Instance is static.
        Method getInstance = clazz.getDeclaredMethod("Instance");
        return getInstance.invoke(null);
    }

    public Method getMethod(String methodName, Class[] parameterTypeArray) throws ClassNotFoundException, NoSuchMethodException {
        if(!isLoaded()) {
            // Thrown when load was never called or failed, since both leave loadedClass null.
            throw new ClassNotFoundException(String.format("Class:[%s] is not installed", className));
        }

        return findDeclaredMethod(loadedClass, methodName, parameterTypeArray);
    }

    public ReflectionHelper load()throws Exception {
        if(packageName != null && className != null) {
            try {
                this.loadedClass = loadClass(packageName, className);
                this.instance = fetchInstance(packageName, className);
            } catch (Exception e) {
                this.instance = null;
                this.loadedClass = null;
            }
        } else {
            throw new Exception("packageName or className must be set");
        }

        return this;
    }

    public ReflectionHelper setClassName(String className) {
        this.className = className;
        return this;
    }

    public void invokeMethod(Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
        // The stored instance is the receiver, so static methods also work when it is null; the
        // return value is discarded.
        method.invoke(instance, args);
    }

    public ReflectionHelper setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public boolean isLoaded() {
        return loadedClass != null;
    }

    @Override
    public String toString() {
        return String.format("ReflectionHelper: packageName:[%s], className:[%s]", packageName, className);
    }
}
