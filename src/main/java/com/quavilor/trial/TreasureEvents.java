package com.quavilor.trial;

import com.quavilor.AscensionAttachments;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.RandomizableContainer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Credits the treasure trial once per loot container a player opens, remembering the most recent
 * containers per player.
 */
public final class TreasureEvents {
    private TreasureEvents() {
    }

    static final int REMEMBER = 4096;

    public static long key(long pos, int dim) {
        // Example: pos 10 in a dimension hashing to 3 gives 10 * 31 + 3 = 313.
        return pos * 31L + dim;
    }

    /** The remembered positions with one added, oldest dropped - or null when already there. */
    public static long[] with(long[] present, long k, int remember) {
        for (long p : present) {
            if (p == k) {
                return null;
            }
        }
        // Keeps at most remember - 1 old keys so the result never exceeds remember. With 4096
        // present and remember 4096, keep is 4095. A remember of 0 or 1 keeps only the new key.
        int keep = Math.min(present.length, Math.max(0, remember - 1));
        long[] out = new long[keep + 1];
        // Copies the newest keep entries from the tail, so index 0 is the oldest and drops first.
        System.arraycopy(present, present.length - keep, out, 0, keep);
        out[keep] = k;
        return out;
    }

    // LOWEST, so a click another handler cancels never reaches this.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onOpen(PlayerInteractEvent.RightClickBlock e) {
        try {
            if (!(e.getEntity() instanceof ServerPlayer p) || p instanceof FakePlayer || p.isSpectator()) {
                return;
            }
            // Sneaking with an item in either hand skips the container's use, so it doesn't open.
            if (p.isSecondaryUseActive() && (!p.getMainHandItem().isEmpty() || !p.getOffhandItem().isEmpty())) {
                return;
            }
            BlockPos pos = e.getPos();
            // Only containers that still carry a loot table count.
            if (!(e.getLevel().getBlockEntity(pos) instanceof RandomizableContainer chest)
                    || chest.getLootTable() == null) {
                return;
            }
            long k = key(pos.asLong(), e.getLevel().dimension().location().hashCode());
            long[] cur = p.getData(AscensionAttachments.OPENED_CHESTS);
            long[] next = with(cur == null ? new long[0] : cur, k, REMEMBER);
            // Null means this container was already credited, so nothing is written and no feat is
            // given.
            if (next == null) {
                return;
            }
            // The updated list is stored before the feat is reported.
            p.setData(AscensionAttachments.OPENED_CHESTS, next);
            AscensionTrials.feat(p, AscensionTrials.FEAT_TREASURE, 1);
        } catch (Throwable ignored) {
        }
    }
}
