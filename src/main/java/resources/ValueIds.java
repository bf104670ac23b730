/*
 * Holds three consecutive value resource ids as compile-time constants.
 */
package resources;

public final class ValueIds {
   public final static int first = 2131165348;

   public final static int second = 2131165349;

   public final static int third = 2131165350;
}
