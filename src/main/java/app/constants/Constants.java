/*
 * Holds one int constant and a callback type; the private constructor blocks instances.
 */
package app.constants;

public class Constants {
  public static final int defaultValue=0;

  public interface Callback {
    void onReady(Constants constants);
  }

  private Constants() {}
}
