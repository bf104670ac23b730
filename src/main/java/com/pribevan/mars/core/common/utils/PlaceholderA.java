package com.pribevan.mars.core.common.utils;

// Intentionally empty class.
public final class PlaceholderA {
  /**
   * The constructor takes no arguments and does nothing.
   */
  public PlaceholderA() {}
}
