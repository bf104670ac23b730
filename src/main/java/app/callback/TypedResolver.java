/*
 * Declares a callback that derives a value of type V from an object and a method descriptor.
 */
package app.callback;

import app.reflect.MethodInfo;

import org.jetbrains.annotations.NotNull;

public interface TypedResolver<T, V>
{
    V resolve(T obj, @NotNull MethodInfo<?> method);
}
