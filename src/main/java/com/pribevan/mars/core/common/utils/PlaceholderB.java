package com.pribevan.mars.core.common.utils;

// Intentionally empty class.
public final class PlaceholderB {
  /**
   * The constructor takes no arguments and does nothing.
   */
  public PlaceholderB() {}
}
