package com.pribevan.mars.pgs.library;

public final class R {
  private R() { }
}
