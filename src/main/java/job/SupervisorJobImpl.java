/*
 * Creates a job whose supervisor flag is computed once at construction by walking up its chain of
 * parents. The flag is true only if some ancestor reports isSupervisor(). The job always reports
 * that it handles child cancellation.
 */
package job;

public class SupervisorJobImpl extends JobSupport implements CompletableJob {
    private final boolean supervisor;

    public SupervisorJobImpl(Job parent) {
        super(true);
        initParentJob(parent);
        // This must come after initParentJob, because the ancestor walk starts from the parent
        // handle that call installs.
        supervisor = hasSupervisorAncestor();
    }

    // supervisor 在 parent 上尋找 super 處理
    private boolean hasSupervisorAncestor() {
        // A handle that is not a ParentHandleNode, or a node with no job, means there is no parent
        // to inspect, and the result is false.
        JobState state = getParentHandle();

        JobNode jobNode = null;
        if (state instanceof ParentHandleNode) {
            jobNode = (ParentHandleNode) state;
        }

        JobSupport parent = null;
        if (jobNode != null) {
            parent = jobNode.getJob();
        }

        if (parent == null) return false;
        // The walk climbs until an ancestor reports supervisor, a handle is not a
        // ParentHandleNode, or a node has no job. An ancestor that is itself a SupervisorJobImpl
        // answers with its own cached flag, so the flag passes down the tree.
        do {
            if (parent.isSupervisor())
                return true;
            state = parent.getParentHandle();

            jobNode = null;
            if (state instanceof ParentHandleNode) {
                jobNode = (ParentHandleNode) state;
            }
            if (jobNode == null) {
                break;
            } else {
                parent = jobNode.getJob();
            }
        } while (parent != null);
        return false;
    }

    @Override
    public boolean isSupervisor() {
        return supervisor;
    }

    @Override
    public boolean handlesChildCancellation() {
        return true;
    }
}
