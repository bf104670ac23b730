/*
 * Declares an abstract subtype of JobNode that adds no members of its own.
 */
package job;

public abstract class AbstractJobNode extends JobNode {
}
