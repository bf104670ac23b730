/*
 * Keeps billing status as a bit set in one int. Callers set and clear single bits, and each is...
 * query tests one fixed bit (2, 4, 8 or 32); isIdle is true only when no bit is set.
 */
package billing.google.iap;

public class BillingStateFlags {
    private int flags;


    public BillingStateFlags() {
        this.flags = 0;
    }

    public boolean isInitDone() {

        return hasFlag(8);
    }

    public void reset() {
        this.flags = 0;
    }

    public void setFlag(int flag) {
        if (hasFlag(flag)) {
            return;
        }
        this.flags = flag | this.flags;
    }

    public void clearFlag(int flag) {
        if (!hasFlag(flag)) {
            return;
        }
        // ANDing with the complement removes only the given bits and leaves every other flag as it
        // was.
        this.flags = (~flag) & this.flags;
    }

    public boolean isIdle() {
        boolean status = getFlags() == 0;
        return status;
    }

    public boolean isClientStarted() {
        return hasFlag(4);
    }

    public boolean isProductReady() {
        return hasFlag(32);
    }

    public boolean isKeyValid() {
        return hasFlag(2);
    }

    public int getFlags() {
        return this.flags;
    }

    public boolean hasFlag(int flag) {
        return ((this.flags & flag) != 0);
    }
}
