package com.dralanix.uniwebview;

/**
 * Declares a final class with no fields or methods.
 */
public final class NoOpHandler {
}
