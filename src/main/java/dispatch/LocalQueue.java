/*
 * A concurrent task queue built with its base flag set to false.
 */
package dispatch;

import common.ConcurrentTaskQueue;

public final class LocalQueue extends ConcurrentTaskQueue<Task> {
    public LocalQueue() {
        super(false);
    }
}
