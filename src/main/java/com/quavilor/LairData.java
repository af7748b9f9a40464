/*
 * Keeps two lists of lair positions in the overworld's saved data: pending boss returns, each with
 * a ready time, and lairs that have been found. get loads or creates the instance; load and save
 * turn each list into an NBT list of compounds. Methods that change a list mark the data dirty so
 * the game writes it back. Every public method is synchronized on the instance, so list reads and
 * writes do not interleave.
 */
package com.quavilor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saved lair positions: pending boss returns, and lairs that have been found.
 */
public final class LairData extends SavedData {
    /**
     * Storage key under which the game saves this data.
     */
    private static final String NAME = "quavilor_lairs";

    /**
     * Places are matched by dimension and x, y, z only; remove instead uses record equality over
     * all six fields.
     */
    public record Entry(String dimension, String id, int x, int y, int z, long readyAt) {
    }

    private static final SavedData.Factory<LairData> FACTORY =
            new SavedData.Factory<>(LairData::new, LairData::load, null);

    private final java.util.List<Entry> entries = new java.util.ArrayList<>();
    private final java.util.List<Entry> known = new java.util.ArrayList<>();

    public static LairData get(MinecraftServer server) {
        // Always stored on the overworld, whatever dimension the entries name.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, NAME);
    }

    private static LairData load(net.minecraft.nbt.CompoundTag tag,
                                 net.minecraft.core.HolderLookup.Provider provider) {
        LairData data = new LairData();
        // A missing key gives an empty list, so a blank tag loads as empty data.
        read(tag.getList("lairs", net.minecraft.nbt.Tag.TAG_COMPOUND), data.entries);
        read(tag.getList("known", net.minecraft.nbt.Tag.TAG_COMPOUND), data.known);
        return data;
    }

    private static void read(net.minecraft.nbt.ListTag list, java.util.List<Entry> into) {
        for (int i = 0, n = list.size(); i < n; i++) {
            net.minecraft.nbt.CompoundTag tag = list.getCompound(i);
            // Missing keys read as empty strings or zero.
            into.add(new Entry(tag.getString("dimension"), tag.getString("id"),
                    tag.getInt("x"), tag.getInt("y"), tag.getInt("z"), tag.getLong("readyAt")));
        }
    }

    @Override
    public net.minecraft.nbt.CompoundTag save(net.minecraft.nbt.CompoundTag tag,
                                              net.minecraft.core.HolderLookup.Provider provider) {
        tag.put("lairs", write(entries));
        tag.put("known", write(known));
        return tag;
    }

    private static net.minecraft.nbt.ListTag write(java.util.List<Entry> source) {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (Entry entry : source) {
            net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
            tag.putString("dimension", entry.dimension());
            tag.putString("id", entry.id());
            tag.putInt("x", entry.x());
            tag.putInt("y", entry.y());
            tag.putInt("z", entry.z());
            tag.putLong("readyAt", entry.readyAt());
            list.add(tag);
        }
        return list;
    }

    private static boolean samePlace(Entry entry, String dimension, int x, int y, int z) {
        return entry.dimension().equals(dimension) && entry.x() == x
                && entry.y() == y && entry.z() == z;
    }

    /**
     * Records a found lair, once per position.
     */
    public synchronized void addKnown(Entry entry) {
        // Linear scan; if a lair is already recorded at this place, the first entry, with its id,
        // is kept and nothing is marked dirty.
        for (Entry have : known) {
            if (samePlace(have, entry.dimension(), entry.x(), entry.y(), entry.z())) {
                return;
            }
        }
        known.add(entry);
        setDirty();
    }

    public synchronized Entry nearestKnown(String dimension, double x, double z, double max) {
        return nearestKnown(dimension, x, z, max, null);
    }

    public synchronized Entry nearestKnown(String dimension, double x, double z, double max, String id) {
        Entry best = null;
        // Compares squared horizontal distance against max squared, so max is a radius on x and z
        // and y is ignored.
        double bestDistance = max * max;
        for (Entry entry : known) {
            if (!entry.dimension().equals(dimension)) {
                continue;
            }
            // A null id matches lairs of any id.
            if (id != null && !id.equals(entry.id())) {
                continue;
            }
            // Measures from the block's center: an entry at x=10 seen from x=10.5 has dx 0.
            double dx = entry.x() + 0.5 - x;
            double dz = entry.z() + 0.5 - z;
            double distance = dx * dx + dz * dz;
            // With <=, a tie goes to the later entry in the list.
            if (distance <= bestDistance) {
                bestDistance = distance;
                best = entry;
            }
        }
        return best;
    }

    public synchronized void cancelReturn(String dimension, int x, int y, int z) {
        // Drops every pending return at the place and marks dirty only if something was removed.
        if (entries.removeIf(entry -> samePlace(entry, dimension, x, y, z))) {
            setDirty();
        }
    }

    /**
     * Checks only pending returns, not found lairs.
     */
    public synchronized boolean isEmpty() {
        return entries.isEmpty();
    }

    public synchronized void add(Entry entry) {
        // Replaces any pending return at the same place, so a position holds at most one, and the
        // new entry goes last.
        entries.removeIf(have -> have.dimension().equals(entry.dimension())
                && have.x() == entry.x() && have.y() == entry.y() && have.z() == entry.z());
        entries.add(entry);
        setDirty();
    }

    /**
     * Returns a new list, so callers can call remove for each entry while iterating it.
     */
    public synchronized java.util.List<Entry> due(String dimension, long gameTime) {
        java.util.List<Entry> out = new java.util.ArrayList<>();
        for (Entry entry : entries) {
            if (entry.dimension().equals(dimension) && entry.readyAt() <= gameTime) {
                out.add(entry);
            }
        }
        return out;
    }

    public synchronized void remove(Entry entry) {
        if (entries.remove(entry)) {
            setDirty();
        }
    }
}
