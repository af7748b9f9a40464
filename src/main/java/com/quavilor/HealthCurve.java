/*
 * Prices levels on an arithmetic series, where level n costs base + increment*(n-1), and inverts
 * that series to find how many whole levels a budget buys. points estimates the count with the
 * quadratic formula, then corrects it by stepping against cost. remainingToNext and nextCost read
 * the same series from the other side.
 */
package com.quavilor;

public final class HealthCurve {
    private HealthCurve() {
    }

    /** Cumulative cost of the first {@code level} levels. */
    public static double cost(long level, double base, double increment) {
        // Example: base 100, increment 10, level 3 gives 300 + 10*3*2/2 = 330, which is 100 + 110
        // + 120.
        return base * level + increment * ((double) level * (level - 1L)) / 2.0;
    }

    /** Highest level whose cumulative cost is covered by the given budget. */
    public static long points(double budget, double base, double increment) {
        // Written as a negated test so a NaN budget or base also falls through to zero.
        if (!(budget > 0.0 && base > 0.0)) {
            return 0;
        }

        long level;
        if (increment <= 0.0) {
            level = (long) Math.floor(budget / base);
        } else {
            // Solve base*n + step*n(n-1)/2 <= budget for n.
            double b = base - increment / 2.0;
            double candidate = Math.floor((-b + Math.sqrt(b * b + 4.0 * (increment / 2.0) * budget))
                    / (2.0 * (increment / 2.0)));
            level = (long) candidate;
        }

        level = Math.max(0L, level);
        // The square-root estimate can be off by one either way from rounding, so these loops
        // settle on the level where cost(level) <= budget < cost(level+1); budget 329 with base
        // 100 and increment 10 ends at 2, since level 3 costs 330.
        while (cost(level + 1, base, increment) <= budget) {
            level++;
        }
        while (level > 0 && cost(level, base, increment) > budget) {
            level--;
        }
        return level;
    }

    public static double remainingToNext(double budget, double base, double increment) {
        long levels = points(budget, base, increment);
        return Math.max(0.0, cost(levels + 1, base, increment) - budget);
    }

    public static double nextCost(long level, double base, double increment) {
        // Price of the single step from level to level+1, equal to cost(level+1) - cost(level).
        return base + increment * level;
    }
}
