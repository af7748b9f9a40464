/*
 * Immutable per-player record of points, step progress, current mob and boss counts, and lifetime
 * kill totals, with an NBT serializer for the attachment and a network codec. Each change returns
 * a fresh copy; with and withShared carry lifetime totals over unchanged. SERIALIZER accepts both
 * the current tag layout and older ones, sending tags without a points key through legacyPoints
 * and the health curve.
 */
package com.quavilor;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;

/** A player's points, progress toward the next step, and kill counts. */
public record KillProgress(long legacyPoints, double progress, int mobs, int bosses, long lifetimeMobs,
        long lifetimeBosses) {
    /**
     * All-zero starting value.
     */
    public static final KillProgress EMPTY = new KillProgress(0L, 0.0, 0, 0, 0L, 0L);
    /**
     * Curve parameters used only when turning older tags into points.
     */
    private static final double LEGACY_BASE = 100.0;
    private static final double LEGACY_STEP = 10.0;

    public KillProgress with(long points, double progress, int mobs, int bosses) {
        return new KillProgress(points, progress, mobs, bosses, this.lifetimeMobs, this.lifetimeBosses);
    }

    /**
     * Keeps the stored points and replaces progress and the current counts.
     */
    public KillProgress withShared(double progress, int mobs, int bosses) {
        return with(this.legacyPoints, progress, mobs, bosses);
    }

    /**
     * lifetimeMobs rises on every call, so a boss kill is counted in both totals.
     */
    public KillProgress withLifetimeKill(boolean boss) {
        return new KillProgress(this.legacyPoints, this.progress, this.mobs, this.bosses,
                this.lifetimeMobs + 1L, boss ? this.lifetimeBosses + 1L : this.lifetimeBosses);
    }

    /**
     * Example: 250 mob kills and 1 boss kill give 250/100 + 1 = 3 by integer division, costing 330
     * on the curve, which points turns back into 3.
     */
    static long legacyPoints(net.minecraft.nbt.CompoundTag tag) {
        // Older saves store health devoured or raw kill counts; convert either to points.
        double devoured = tag.contains("healthDevoured") ? tag.getDouble("healthDevoured")
                : HealthCurve.cost(tag.getLong("mobKills") / 100L + tag.getLong("bossKills"),
                        LEGACY_BASE, LEGACY_STEP);
        return HealthCurve.points(devoured, LEGACY_BASE, LEGACY_STEP);
    }

    public static final net.neoforged.neoforge.attachment.IAttachmentSerializer<
            net.minecraft.nbt.CompoundTag, KillProgress> SERIALIZER =
            new net.neoforged.neoforge.attachment.IAttachmentSerializer<>() {
                @Override
                public KillProgress read(net.neoforged.neoforge.attachment.IAttachmentHolder holder,
                        net.minecraft.nbt.CompoundTag tag, net.minecraft.core.HolderLookup.Provider provider) {
                    // Without points only the converted points survive; progress and all counts
                    // start at zero.
                    if (!tag.contains("points")) {
                        return new KillProgress(legacyPoints(tag), 0.0, 0, 0, 0L, 0L);
                    }
                    // A missing progress value falls back to the larger of usesToNext and
                    // killsToNext, reading zero for whichever is absent.
                    double progress = tag.contains("progress") ? tag.getDouble("progress")
                            : Math.max(tag.getLong("usesToNext"), tag.getLong("killsToNext"));
                    // When lifetimeBosses is absent, a stored bossKills count seeds it.
                    long lifetimeBosses = tag.contains("lifetimeBosses") ? tag.getLong("lifetimeBosses")
                            : tag.getLong("bossKills");
                    // Counts are stored as longs by write and narrowed to int here.
                    return new KillProgress(tag.getLong("points"), progress, (int) tag.getLong("mobs"),
                            (int) tag.getLong("bosses"), tag.getLong("lifetimeMobs"), lifetimeBosses);
                }

                @Override
                public net.minecraft.nbt.CompoundTag write(KillProgress progress,
                        net.minecraft.core.HolderLookup.Provider provider) {
                    net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
                    tag.putLong("points", progress.legacyPoints());
                    tag.putDouble("progress", progress.progress());
                    tag.putLong("mobs", progress.mobs());
                    tag.putLong("bosses", progress.bosses());
                    tag.putLong("lifetimeMobs", progress.lifetimeMobs());
                    tag.putLong("lifetimeBosses", progress.lifetimeBosses());
                    return tag;
                }
            };

    /**
     * The getter order fixes the wire order and must match the constructor's parameter order;
     * counts use variable-length encoding and progress a full double.
     */
    public static final net.minecraft.network.codec.StreamCodec<io.netty.buffer.ByteBuf, KillProgress>
            STREAM_CODEC = net.minecraft.network.codec.StreamCodec.composite(
                    net.minecraft.network.codec.ByteBufCodecs.VAR_LONG, KillProgress::legacyPoints,
                    net.minecraft.network.codec.ByteBufCodecs.DOUBLE, KillProgress::progress,
                    net.minecraft.network.codec.ByteBufCodecs.VAR_INT, KillProgress::mobs,
                    net.minecraft.network.codec.ByteBufCodecs.VAR_INT, KillProgress::bosses,
                    net.minecraft.network.codec.ByteBufCodecs.VAR_LONG, KillProgress::lifetimeMobs,
                    net.minecraft.network.codec.ByteBufCodecs.VAR_LONG, KillProgress::lifetimeBosses,
                    KillProgress::new);
}
