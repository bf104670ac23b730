package app.resources3;

public final class SecondaryResourceIds {

  /** The secondary resource id. */
  public static final int secondaryResourceId;

  static {
    // Assigned in a static block rather than as an initializer, so this is not a compile-time
    // constant and is read at run time.
    secondaryResourceId = 2131820774;
  }
}
