/*
 * Holds two mutable static sizes: a default of 20 and a minimum of 5.
 */
package app.phone;

public abstract class Limits {
    public static int DEFAULT_SIZE = 20;
    public static int MIN_SIZE = 5;
}
