/*
 * Holds one int resource identifier as a constant, inlined wherever it's referenced.
 */
package resources;

public final class ResourceIds {
	public static final int resId = 2131296955;
}
