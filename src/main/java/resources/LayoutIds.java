/*
 * Holds one fixed layout resource id as a compile-time constant.
 */
package resources;

public final class LayoutIds {
   public final static int resId = 2130969564;
}
