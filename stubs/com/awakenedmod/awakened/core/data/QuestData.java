// Stand-in for Awakened's QuestData: the quest slate, pin, rerolls, progress, completions and reward-claimed marks.
package com.awakenedmod.awakened.core.data;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public final class QuestData {
    // The literals 3 (reroll cap) and 4 (slate size) below are the ones TrialSlotsMixin widens.
    private String[] slate;
    private int rerolls;
    private String pinned = "";
    private final Map<String, Integer> progress = new HashMap<>();
    private final Map<String, Integer> completions = new HashMap<>();
    private final Set<String> complete = new LinkedHashSet<>();
    private final Set<String> claimed = new LinkedHashSet<>();
    private final Set<String> xpClaimed = new LinkedHashSet<>();

    public QuestData() {
        this.slate = new String[4];
        Arrays.fill(this.slate, "");
        this.rerolls = 3;
    }

    public static String[] emptySlate() {
        String[] s = new String[4];
        Arrays.fill(s, "");
        return s;
    }

    public int slateSize() {
        return slate.length;
    }

    public String slot(int i) {
        if (i < 0 || i >= 4 || i >= slate.length) return "";
        return slate[i] == null ? "" : slate[i];
    }

    public void setSlot(int i, String id) {
        if (i < 0 || i >= 4) return;
        if (i >= slate.length) {
            int old = slate.length;
            slate = Arrays.copyOf(slate, i + 1);
            Arrays.fill(slate, old, slate.length, "");
        }
        slate[i] = id == null ? "" : id;
    }

    public void clearSlate() {
        slate = new String[4];
        Arrays.fill(slate, "");
    }

    public int slotOf(String id) {
        if (id == null || id.isEmpty()) return -1;
        for (int i = 0; i < slate.length; i++) {
            if (id.equals(slate[i])) return i;
        }
        return -1;
    }

    public String pinned() {
        return pinned;
    }

    public void setPinned(String id) {
        this.pinned = id == null ? "" : id;
    }

    public int rerolls() {
        return rerolls;
    }

    public void setRerolls(int n) {
        this.rerolls = Math.max(0, Math.min(3, n));
    }

    public void refillRerolls() {
        this.rerolls = 3;
    }

    public int progress(String id) {
        return progress.getOrDefault(id, 0);
    }

    public void setProgress(String id, int value) {
        progress.put(id, Math.max(0, value));
    }

    /** The quests this record holds progress or a completion for. */
    public Set<String> tracked() {
        Set<String> ids = new LinkedHashSet<>(progress.keySet());
        ids.addAll(complete);
        return ids;
    }

    public boolean isComplete(String id) {
        return complete.contains(id);
    }

    public void setComplete(String id, boolean done) {
        if (done) complete.add(id);
        else complete.remove(id);
    }

    /** Marks a completion and counts it. */
    public void markComplete(String id) {
        complete.add(id);
        completions.merge(id, 1, Integer::sum);
    }

    public int timesCompleted(String id) {
        return completions.getOrDefault(id, 0);
    }

    /** True the first time a quest's reward is claimed; false once it is marked claimed. */
    public boolean claim(String id) {
        return claimed.add(id);
    }

    public boolean claimXp(String id) {
        return xpClaimed.add(id);
    }

    /** Removes the reward-claimed marks of the ids the predicate accepts. */
    public void clearClaimedMatching(Predicate<String> which) {
        claimed.removeIf(which);
    }

    /** Removes the XP-claimed marks of the ids the predicate accepts. */
    public void pruneUnknownXpClaimed(Predicate<String> which) {
        xpClaimed.removeIf(which);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag s = new ListTag();
        for (String id : slate) s.add(StringTag.valueOf(id == null ? "" : id));
        tag.put("slate", s);
        tag.putInt("rerolls", rerolls);
        tag.putString("pinned", pinned);
        CompoundTag p = new CompoundTag();
        progress.forEach(p::putInt);
        tag.put("progress", p);
        CompoundTag c = new CompoundTag();
        completions.forEach(c::putInt);
        tag.put("completions", c);
        tag.put("complete", strings(complete));
        tag.put("claimed", strings(claimed));
        tag.put("xpClaimed", strings(xpClaimed));
        return tag;
    }

    public static QuestData load(CompoundTag tag) {
        QuestData d = new QuestData();
        ListTag s = tag.getList("slate", Tag.TAG_STRING);
        String[] loaded = emptySlate();
        if (s.size() > loaded.length) loaded = Arrays.copyOf(loaded, s.size());
        for (int i = 0; i < loaded.length; i++) loaded[i] = i < s.size() ? s.getString(i) : "";
        d.slate = loaded;
        d.rerolls = tag.getInt("rerolls");
        d.pinned = tag.getString("pinned");
        CompoundTag p = tag.getCompound("progress");
        for (String k : p.getAllKeys()) d.progress.put(k, p.getInt(k));
        CompoundTag c = tag.getCompound("completions");
        for (String k : c.getAllKeys()) d.completions.put(k, c.getInt(k));
        read(tag.getList("complete", Tag.TAG_STRING), d.complete);
        read(tag.getList("claimed", Tag.TAG_STRING), d.claimed);
        read(tag.getList("xpClaimed", Tag.TAG_STRING), d.xpClaimed);
        return d;
    }

    private static ListTag strings(Set<String> set) {
        ListTag list = new ListTag();
        for (String id : set) list.add(StringTag.valueOf(id));
        return list;
    }

    private static void read(ListTag list, Set<String> into) {
        for (int i = 0; i < list.size(); i++) into.add(list.getString(i));
    }
}
