/*
 * Holds each player's per-stat training as an immutable record of four tracks plus a step counter
 * and a migration flag, with copy helpers that replace one part at a time. SERIALIZER saves it to
 * a compound tag and STREAM_CODEC sends it over the network. Both walk the stats in BonusStat
 * order, and the tag names come from KEYS indexed by each stat's ordinal.
 */
package com.quavilor;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;

/**
 * The training each stat has earned: how many points count, where the bar stands and whether it is full.
 *
 * @param steps a step counter stored alongside the tracks.
 * @param migrated true once older progress has been converted into tracks.
 */
public record StatTracks(Track abilityPower, Track stamina, Track regen, Track health,
                         long steps, boolean migrated) {

    /**
     * On the wire, earned is a variable-length long, bar a double and full a boolean, in that
     * fixed order.
     */
    public record Track(long earned, double bar, boolean full) {
        public static final Track EMPTY = new Track(0, 0, false);

        public static final StreamCodec<ByteBuf, Track> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, Track::earned,
            ByteBufCodecs.DOUBLE, Track::bar,
            ByteBufCodecs.BOOL, Track::full,
            Track::new);
    }

    public static final StatTracks EMPTY = new StatTracks(
        Track.EMPTY, Track.EMPTY, Track.EMPTY, Track.EMPTY, 0, false);

    /**
     * This switch has no default, so a new BonusStat constant fails to compile here and in with
     * until it is mapped to a field.
     */
    public Track get(BonusStat stat) {
        return switch (stat) {
            case ABILITY_POWER -> abilityPower;
            case MAX_STAMINA -> stamina;
            case STAMINA_REGEN -> regen;
            case MAX_HEALTH -> health;
        };
    }

    /**
     * Each case builds a new record carrying steps and migrated over unchanged; the receiver is
     * left as it was.
     */
    public StatTracks with(BonusStat stat, Track track) {
        return switch (stat) {
            case ABILITY_POWER -> new StatTracks(track, stamina, regen, health, steps, migrated);
            case MAX_STAMINA -> new StatTracks(abilityPower, track, regen, health, steps, migrated);
            case STAMINA_REGEN -> new StatTracks(abilityPower, stamina, track, health, steps, migrated);
            case MAX_HEALTH -> new StatTracks(abilityPower, stamina, regen, track, steps, migrated);
        };
    }

    public StatTracks asMigrated() {
        return new StatTracks(abilityPower, stamina, regen, health, steps, true);
    }

    public StatTracks withSteps(long value) {
        return new StatTracks(abilityPower, stamina, regen, health, value, migrated);
    }

    /** The highest earned value of any one track. */
    public long maxEarned() {
        // Tracks earned 3, 7, 0 and 5 give 7.
        return Math.max(Math.max(abilityPower.earned, stamina.earned),
            Math.max(regen.earned, health.earned));
    }

    private static final String[] KEYS = {"abilityPower", "stamina", "regen", "health"};

    public static final IAttachmentSerializer<CompoundTag, StatTracks> SERIALIZER =
        new IAttachmentSerializer<>() {
            @Override
            public StatTracks read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider lookup) {
                // A tag with no "steps" key counts as no saved data and yields EMPTY, ignoring any
                // track keys it holds.
                if (!tag.contains("steps")) return EMPTY;
                StatTracks tracks = EMPTY;
                for (BonusStat stat : BonusStat.values()) {
                    String key = KEYS[stat.ordinal()];
                    // Missing keys read as zero, so an absent stat becomes 0 earned, a 0.0 bar and
                    // not full.
                    tracks = tracks.with(stat, new Track(tag.getLong(key + "Earned"),
                        tag.getDouble(key + "Bar"), tag.getLong(key + "Full") != 0));
                }
                StatTracks live = tracks.withSteps(tag.getLong("steps"));
                // Flags are stored as longs, and any nonzero value means true.
                return tag.getLong("migrated") != 0 ? live.asMigrated() : live;
            }

            @Override
            public CompoundTag write(StatTracks value, HolderLookup.Provider lookup) {
                CompoundTag tag = new CompoundTag();
                for (BonusStat stat : BonusStat.values()) {
                    String key = KEYS[stat.ordinal()];
                    tag.putLong(key + "Earned", value.get(stat).earned());
                    tag.putDouble(key + "Bar", value.get(stat).bar());
                    // Writing 1 or 0 matches read's nonzero test for full and migrated.
                    tag.putLong(key + "Full", value.get(stat).full() ? 1 : 0);
                }
                tag.putLong("steps", value.steps());
                tag.putLong("migrated", value.migrated() ? 1 : 0);
                return tag;
            }
        };

    /**
     * The field order here is the wire format, so encoder and decoder stay in step only while both
     * use this same codec.
     */
    public static final StreamCodec<ByteBuf, StatTracks> STREAM_CODEC = StreamCodec.composite(
        Track.STREAM_CODEC, StatTracks::abilityPower,
        Track.STREAM_CODEC, StatTracks::stamina,
        Track.STREAM_CODEC, StatTracks::regen,
        Track.STREAM_CODEC, StatTracks::health,
        ByteBufCodecs.VAR_LONG, StatTracks::steps,
        ByteBufCodecs.BOOL, StatTracks::migrated,
        StatTracks::new);
}
