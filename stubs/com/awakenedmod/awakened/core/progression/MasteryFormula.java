// Stand-in for Awakened's MasteryFormula: the progress a Mastery level needs to reach the next one.
package com.awakenedmod.awakened.core.progression;

public final class MasteryFormula {
    private MasteryFormula() {
    }

    public static double progressForNext(int level) {
        return 100.0 + 50.0 * Math.max(0, level);
    }
}
