/*
 * Holds each player's loot for trial quests, rolled while the quest is on the board and handed
 * over at completion. keep reconciles the TRIAL_LOOT compound, which maps quest id to a list of
 * saved stacks, with the board's active, incomplete slots: it removes stale entries, rolls missing
 * ones and writes both attachments only when something changed. take pops a quest's list, falling
 * back to a fresh roll. Each write copies the compound and rebuilds the text view from it;
 * parseView and writeView define that text format.
 */
package com.quavilor.trial;

import com.awakenedmod.awakened.core.data.AwakenedAttachments;
import com.awakenedmod.awakened.core.data.QuestData;
import com.awakenedmod.awakened.core.quest.Quest;
import com.awakenedmod.awakened.core.quest.QuestRegistry;
import com.quavilor.AscensionAttachments;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Per-quest trial loot: rolled once per active quest on the board and granted at completion. The
 * full item lists persist in {@link AscensionAttachments#TRIAL_LOOT}; {@link
 * AscensionAttachments#TRIAL_LOOT_VIEW} holds a compact id*count summary.
 */
public final class TrialLootStore {
    private TrialLootStore() {
    }

    /** Parses the compact view ("questId=id*count,id*count;questId2=..."). */
    public static Map<String, List<String[]>> parseView(String view) {
        // A LinkedHashMap keeps the quests in the order they appear in the string.
        Map<String, List<String[]>> out = new LinkedHashMap<>();
        if (view == null || view.isEmpty()) return out;
        for (String quest : view.split(";")) {
            int cut = quest.indexOf('=');
            // A segment without "=", or one that starts with it, is skipped. "q2=" is kept as a
            // quest with no items.
            if (cut <= 0) continue;
            List<String[]> items = new ArrayList<>();
            for (String pair : quest.substring(cut + 1).split(",")) {
                // lastIndexOf lets the id contain "*". The count stays as unchecked text, so
                // "minecraft:apple*x" is still kept.
                int sep = pair.lastIndexOf('*');
                if (sep <= 0) continue;
                items.add(new String[]{pair.substring(0, sep), pair.substring(sep + 1)});
            }
            out.put(quest.substring(0, cut), items);
        }
        return out;
    }

    /** Builds the compact view string. */
    public static String writeView(Map<String, List<String[]>> view) {
        // The inverse of parseView. Keys and ids are written without escaping, in the map's
        // iteration order.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String[]>> quest : view.entrySet()) {
            if (sb.length() > 0) sb.append(';');
            sb.append(quest.getKey()).append('=');
            for (int i = 0; i < quest.getValue().size(); i++) {
                if (i > 0) sb.append(',');
                sb.append(quest.getValue().get(i)[0]).append('*').append(quest.getValue().get(i)[1]);
            }
        }
        return sb.toString();
    }

    private static HolderLookup.Provider lookup(ServerPlayer player) {
        return player.level().registryAccess();
    }

    /** Keeps the store in sync with the board: roll assign-time loot for active trials, drop stale. */
    public static void keep(ServerPlayer player) {
        try {
            CompoundTag current = player.getData(AscensionAttachments.TRIAL_LOOT);
            // When the trial does not apply, active stays empty, so every stored entry is removed
            // below.
            boolean served = TrialLoot.applies(player);
            QuestData quests = AwakenedAttachments.quests(player);
            Set<String> active = new HashSet<>();
            if (served) {
                for (int i = 0; i < TrialBoard.slots(); i++) {
                    String id = quests.slot(i);
                    if (id != null && !id.isEmpty() && !quests.isComplete(id)) active.add(id);
                }
            }
            // Works on a copy, so the stored tag changes only through setData.
            CompoundTag next = current == null ? new CompoundTag() : current.copy();
            boolean changed = false;
            // Iterates over a snapshot of the keys so they can be removed during the loop.
            for (String key : new ArrayList<>(next.getAllKeys())) {
                if (!active.contains(key)) {
                    next.remove(key);
                    changed = true;
                }
            }
            for (String id : active) {
                if (next.contains(id)) continue;
                Quest quest = QuestRegistry.byId(id);
                // Goal quests and unknown ids get no stored loot.
                if (quest == null || quest.goal()) continue;
                ListTag list = new ListTag();
                // Rolled at the quest's display tier and saved with the level's registry lookup.
                for (ItemStack stack : TrialLoot.rollItems(player, AscensionTrials.displayTier(quest))) {
                    if (!stack.isEmpty()) list.add(stack.save(lookup(player)));
                }
                next.put(id, list);
                changed = true;
            }
            // Both attachments are written together, keeping the view in step with the full lists.
            if (changed) {
                player.setData(AscensionAttachments.TRIAL_LOOT, next);
                player.setData(AscensionAttachments.TRIAL_LOOT_VIEW, view(next, player));
            }
        } catch (Throwable ignored) {
        }
    }

    private static String view(CompoundTag root, ServerPlayer player) {
        // The view is rebuilt from the whole compound, not patched per quest.
        Map<String, List<String[]>> out = new LinkedHashMap<>();
        for (String id : root.getAllKeys()) {
            List<String[]> items = new ArrayList<>();
            for (ItemStack stack : stacks(root, id, player)) {
                items.add(new String[]{String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem())),
                        Integer.toString(stack.getCount())});
            }
            out.put(id, items);
        }
        return writeView(out);
    }

    private static List<ItemStack> stacks(CompoundTag root, String id, ServerPlayer player) {
        List<ItemStack> out = new ArrayList<>();
        // A missing id yields an empty list.
        ListTag list = root.getList(id, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            // Unreadable entries parse to empty stacks and are skipped.
            ItemStack stack = ItemStack.parseOptional(lookup(player), list.getCompound(i));
            if (!stack.isEmpty()) out.add(stack);
        }
        return out;
    }

    /** Takes (pops) a quest's stored loot for the grant; a fresh roll only when nothing was stored. */
    public static List<ItemStack> take(ServerPlayer player, Quest quest) {
        try {
            CompoundTag current = player.getData(AscensionAttachments.TRIAL_LOOT);
            // A stored but empty list is still returned as-is, with no fresh roll.
            if (current != null && current.contains(quest.id())) {
                List<ItemStack> out = stacks(current, quest.id(), player);
                CompoundTag next = current.copy();
                next.remove(quest.id());
                player.setData(AscensionAttachments.TRIAL_LOOT, next);
                player.setData(AscensionAttachments.TRIAL_LOOT_VIEW, view(next, player));
                return out;
            }
        } catch (Throwable ignored) {
        }
        // Also reached when reading the store threw.
        return TrialLoot.rollItems(player, AscensionTrials.displayTier(quest));
    }
}
