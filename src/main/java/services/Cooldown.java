/*
 * A one-shot timer. start records a wall-clock end time, and ready flips back lazily when a later
 * check sees that time has passed; start(1500) then reads 1100 remaining after 400 ms.
 */
package services;

public class Cooldown {

	private boolean ready = true;
	private double endTime = 0.0;

	public float remainingMillis() {
		if (!ready) {
			double remaining = endTime - System.currentTimeMillis();
			if (remaining > 0) {
				return (float) remaining;
			}
			ready = true;
		}
		return 0;
	}

	public Cooldown start(float milliseconds) {
		ready = false;
		endTime = System.currentTimeMillis() + (double) milliseconds;
		return this;
	}

	public boolean isReady() {
		if (!ready) {
			this.remainingMillis();
		}
		return ready;
	}
}
