package app.resources3;

public final class PrimaryResourceIds {

  /** The primary resource id. */
  public static final int primaryResourceId;

  static {
    // Assigned in a static block rather than as an initializer, so this is not a compile-time
    // constant and is read at run time.
    primaryResourceId = 2130968715;
  }
}
