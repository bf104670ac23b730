package com.google.android.play.corecommon;

public final class R {
  private R() {}

  /**
   * Style resource ids.
   */
  public static final class style {
    public static final int Theme_PlayCore_Transparent = 2131821095;

    private style() {}
  }
}
