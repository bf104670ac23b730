package com.dralanix.uniwebview;

/**
 * Declares an empty interface with no methods.
 */
public interface MarkerInterface {
}
