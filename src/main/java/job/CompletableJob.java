/*
 * Declares a Job subtype that adds no methods, used as a distinct return type.
 */
package job;

public interface CompletableJob extends Job {
}
