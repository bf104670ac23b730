/*
 * Yields ints from first to last inclusive in steps of step, with hasMore recording whether the
 * last value is still to come. nextInt() stops only when the value equals last, so last must lie a
 * whole number of steps from first.
 */
package ranges;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntProgressionIterator extends IntIterator {
    private final int end;
    private boolean hasMore;
    private int next;
    private final int step;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.end = last;
        // Empty when the step is positive and first > last, or when it is not positive and first <
        // last; for example (5, 1, 1) is empty.
        boolean notEmpty = true;
        if (step > 0) {
            if (first > last) {
                notEmpty = false;
            }
        } else if (first < last) {
            notEmpty = false;
        }
        this.hasMore = notEmpty;
        // When empty, next is set to last, so a first nextInt() takes the end branch with hasMore
        // false and throws.
        this.next = !notEmpty ? last : first;
    }

    @Override // kotlin.collections.IntIterator
    public int nextInt() {
        int value = this.next;
        // Example (1, 5, 2): returns 1, then 3, then 5 clears hasMore, and a further call throws.
        if (value == this.end) {
            if (this.hasMore) {
                this.hasMore = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.next = this.step + value;
        }
        return value;
    }

    @Override // java.util.Iterator
    public boolean hasNext() {
        return this.hasMore;
    }
}
