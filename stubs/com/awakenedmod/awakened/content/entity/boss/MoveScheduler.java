// Stand-in for Awakened's MoveScheduler: runs a boss's moves in turn, each after its wind-up and once off cooldown.
package com.awakenedmod.awakened.content.entity.boss;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MoveScheduler {
    private final AwakenedBossEntity boss;
    private final List<BossMove<?>> moves = new ArrayList<>();
    private final Map<BossMove<?>, Long> readyAt = new HashMap<>();
    private BossMove<?> current;
    private int windupLeft;

    public MoveScheduler(AwakenedBossEntity boss) {
        this.boss = boss;
    }

    public void add(BossMove<?> move) {
        moves.add(move);
    }

    /** Multiplier on move timings: below half health the boss winds up faster. */
    public float tempo() {
        return boss.phase() > 0 ? 0.8F : 1.0F;
    }

    public BossMove<?> current() {
        return current;
    }

    /** The game time a move is off cooldown again. */
    public long readyAt(BossMove<?> move) {
        return readyAt.getOrDefault(move, 0L);
    }

    public void start(BossMove<?> move) {
        current = move;
        windupLeft = Math.max(1, Math.round(move.windupTicks() * tempo()));
        int cooldown = move.cooldownTicks();
        readyAt.put(move, boss.level().getGameTime() + windupLeft + Math.max(0, cooldown));
    }

    public void tick() {
        if (current != null) {
            if (--windupLeft <= 0) {
                BossMove<?> move = current;
                current = null;
                move.perform(boss);
            }
            return;
        }
        long now = boss.level().getGameTime();
        for (BossMove<?> move : moves) {
            if (now >= readyAt(move)) {
                start(move);
                return;
            }
        }
    }
}
