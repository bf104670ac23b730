/*
 * Two public static settings, maxRetries at 20 and retryDelay at 5, that any code can read or
 * change at run time.
 */
package region;

public abstract class RetryLimits {

	public static int maxRetries = 20;
	public static int retryDelay = 5;
}
