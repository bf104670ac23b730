/*
 * Generates pseudo-random ints from one shared static seed with a linear congruential step; each
 * draw yields 0 to 32767, then is reduced by modulo.
 */
package util.random;

abstract public class LinearRandom {
    private static int seed = (int)(System.currentTimeMillis() % (1L << 31));

    public static int nextPercent() {
        return next() % 100;
    }

    public static int nextInt(int bound) {
        if(bound <= 0) {
            return 0;
        }

        return next() % bound;
    }

    /**
     * End is exclusive; an end at or below start returns start.
     */
    public static int nextIntRange(int start, int end) {
        return start + nextInt(end - start);
    }

    private static int next() {
        seed = seed * 214013 + 2531011;
        return (seed >> 16) & 0x7fff;
    }
}
