/*
 * Wraps a String array, keeping the reference given to the constructor.
 */
package app.holder;

public class StringArrayHolder {

    private String[] values;

    public StringArrayHolder(String[] values) {
        this.values = values;
    }
}
