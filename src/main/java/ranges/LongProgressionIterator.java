/*
 * Same logic as the int version, but over longs: yields first to last inclusive by step, and the
 * final value must be reached exactly for iteration to end.
 */
package ranges;

import java.util.NoSuchElementException;

import kotlin.collections.LongIterator;

public final class LongProgressionIterator extends LongIterator {
    private final long end;
    private boolean hasMore;
    private long next;
    private final long step;

    public LongProgressionIterator(long first, long last, long step) {
        this.step = step;
        this.end = last;
        // For example (10, 0, 3) is empty, since the step is positive and first > last; (0, 0, -1)
        // has the one value 0.
        boolean notEmpty = true;
        if (step > 0) {
            if (first > last) {
                notEmpty = false;
            }
        } else if (first < last) {
            notEmpty = false;
        }
        this.hasMore = notEmpty;
        // With no values, next points at last, so calling nextLong() at once reaches the end
        // branch and throws.
        this.next = !notEmpty ? last : first;
    }

    @Override // kotlin.collections.LongIterator
    public long nextLong() {
        long value = this.next;
        // Example (6, 0, -3): returns 6, then 3, then 0 clears hasMore; another call throws
        // NoSuchElementException.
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
