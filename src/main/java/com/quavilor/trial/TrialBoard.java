package com.quavilor.trial;

import com.awakenedmod.awakened.core.PowerService;
import com.awakenedmod.awakened.core.data.AwakenedAttachments;
import com.awakenedmod.awakened.core.data.QuestData;
import com.awakenedmod.awakened.core.quest.Quest;
import com.awakenedmod.awakened.core.quest.QuestRegistry;
import com.awakenedmod.awakened.core.quest.QuestSystem;
import com.quavilor.AscensionAttachments;
import com.quavilor.Config;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/**
 * Trial board settings read from the config, reroll top-up, step weights, and the rules for pinning
 * several trials at once: the first pin lives in Awakened's quest data, the rest in an attachment.
 */
public final class TrialBoard {

    private TrialBoard() {
    }

    /** The trial board size, clamped to 4..12. */
    public static int slots() {
        try {
            // Example: a configured 20 gives 12 and 2 gives 4. A failed config read also gives 4.
            return Math.max(4, Math.min(12, Config.TRIAL_SLOTS.get()));
        } catch (Throwable ignored) {
            return 4;
        }
    }

    /** How many trials may be pinned at once, clamped to 1..5. */
    public static int maxPins() {
        try {
            return Math.max(1, Math.min(5, Config.TRIAL_PINS.get()));
        } catch (Throwable ignored) {
            return 1;
        }
    }

    /** Whether rerolls are unlimited. */
    public static boolean unlimitedRerolls() {
        try {
            return Config.UNLIMITED_REROLLS.get();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** The configured reroll maximum. */
    public static int maxRerolls() {
        try {
            // Unlike slots and pins, this value is not clamped.
            return Config.TRIAL_REROLLS.get();
        } catch (Throwable ignored) {
            return 3;
        }
    }

    /** Rerolls granted per completed trial. */
    public static int rerollsPerTrial() {
        try {
            return Config.REROLLS_PER_TRIAL.get();
        } catch (Throwable ignored) {
            return 1;
        }
    }

    /** The bank after adding {@code gained} rerolls to {@code current}, kept within 0..{@code cap}. */
    public static int afterTrial(int current, int gained, int cap) {
        // A negative gain counts as 0. Example: current 2, gained 1, cap 3 gives 3; current 5 with
        // cap 3 also gives 3; a negative cap gives 0.
        return Math.max(0, Math.min(cap, current + Math.max(0, gained)));
    }

    /**
     * One-time-per-player top-up to the configured max, gated on
     * {@link com.quavilor.AscensionAttachments#REROLLS_TOPPED}.
     */
    public static void topUpOnce(ServerPlayer player) {
        try {
            // The flag is set only after setRerolls succeeds, so a throw before it leaves the
            // top-up to be retried on the next call.
            if (Boolean.TRUE.equals(player.getData(AscensionAttachments.REROLLS_TOPPED))) {
                return;
            }
            com.awakenedmod.awakened.core.data.AwakenedAttachments.quests(player).setRerolls(maxRerolls());
            player.setData(AscensionAttachments.REROLLS_TOPPED, Boolean.TRUE);
            com.awakenedmod.awakened.core.quest.QuestSystem.push(player);
        } catch (Throwable ignored) {
        }
    }

    /** Relative draw weight for board {@code step}, per the configured step weights. */
    public static double stepWeight(int step) {
        try {
            return weight(Config.TRIAL_STEP_WEIGHTS.get(), step);
        } catch (Throwable ignored) {
            return 1.0;
        }
    }

    /** Pure: {@code step} is 1-based into the comma list; anything invalid or below 1.0 is 1.0. */
    public static double weight(String spec, int step) {
        // Example: for "2,0.5,x", step 1 gives 2.0, step 2 gives 1.0 (below 1), step 3 gives 1.0
        // (not a number), and step 4 gives 1.0 (out of range). A null spec always gives 1.0.
        String[] parts = spec == null ? new String[0] : spec.split(",");
        if (step < 1 || step > parts.length) {
            return 1.0;
        }
        try {
            return Math.max(1.0, Double.parseDouble(parts[step - 1].trim()));
        } catch (NumberFormatException e) {
            return 1.0;
        }
    }

    /** A comma list as trimmed, distinct, non-blank ids. */
    public static List<String> split(String raw) {
        List<String> out = new ArrayList<>();
        if (raw == null) {
            return out;
        }
        for (String s : raw.split(",")) {
            // Duplicates are checked on the trimmed id, so " a,a" yields a single "a"; blank
            // entries are dropped.
            if (!s.isBlank() && !out.contains(s.trim())) {
                out.add(s.trim());
            }
        }
        return out;
    }

    /**
     * Toggles {@code id} in the staged pins; adding past {@code max} drops the oldest so the new pick is
     * never the one refused.
     */
    public static List<String> click(List<String> staged, String id, int max) {
        // Works on a copy; the staged list passed in is never changed.
        List<String> next = new ArrayList<>(staged);
        // An id already present is unpinned, and the cap is not applied.
        if (next.remove(id)) {
            return next;
        }
        next.add(id);
        // A max below 1 counts as 1. Example: [a,b,c] with max 3, clicking d gives [b,c,d].
        while (next.size() > Math.max(1, max)) {
            next.remove(0);
        }
        return next;
    }

    /** The extra pins; Awakened's quest data holds the first one. */
    public static List<String> extras(ServerPlayer player) {
        return split(player.getData(AscensionAttachments.EXTRA_PINS));
    }

    private static void setExtras(ServerPlayer player, List<String> ids) {
        String joined = String.join(",", ids);
        // Writes only when the joined value differs from the stored one.
        if (!joined.equals(player.getData(AscensionAttachments.EXTRA_PINS))) {
            player.setData(AscensionAttachments.EXTRA_PINS, joined);
        }
    }

    private static boolean pinnable(QuestData q, String powerId, String id) {
        Quest def = QuestRegistry.byId(id);
        // Pinnable means the quest is known, available to this power and not complete, and is
        // either a goal quest or already holds a board slot.
        return def != null && def.availableTo(powerId) && !q.isComplete(id)
                && (def.goal() || q.slotOf(id) >= 0);
    }

    /** A tap toggles, so a pick past the cap replaces the oldest instead of vanishing. */
    public static boolean pin(ServerPlayer player, String questId) {
        // With only one pin allowed this never changes anything and returns false.
        if (maxPins() <= 1 || questId == null || questId.isEmpty()) {
            return false;
        }
        QuestData q = AwakenedAttachments.quests(player);
        String powerId = PowerService.data(player).powerId();
        List<String> all = new ArrayList<>();
        // An empty main pin string means nothing is pinned.
        if (!q.pinned().isEmpty()) {
            all.add(q.pinned());
        }
        for (String e : extras(player)) {
            if (!all.contains(e)) {
                all.add(e);
            }
        }
        // Ids that are already pinned skip the pinnable check, so they can always be unpinned.
        if (!all.contains(questId) && !pinnable(q, powerId, questId)) {
            return false;
        }
        all = click(all, questId, maxPins());
        // The first entry becomes the main pin. Unpinning the main one promotes the first extra.
        q.setPinned(all.isEmpty() ? "" : all.get(0));
        setExtras(player, all.size() > 1 ? all.subList(1, all.size()) : List.of());
        return true;
    }

    /**
     * Rewrites the extra pins keeping only those still pinnable and within the cap, and promotes the
     * first kept one when the main pin is empty.
     */
    public static void tidy(ServerPlayer player) {
        try {
            List<String> extra = extras(player);
            if (extra.isEmpty()) {
                return;
            }
            QuestData q = AwakenedAttachments.quests(player);
            String powerId = PowerService.data(player).powerId();
            List<String> kept = new ArrayList<>();
            for (String id : extra) {
                // Drops copies of the main pin and ids that are no longer pinnable, and keeps at
                // most maxPins - 1 extras.
                if (id.equals(q.pinned()) || !pinnable(q, powerId, id) || kept.size() >= maxPins() - 1) {
                    continue;
                }
                kept.add(id);
            }
            // If the main pin is gone and something else was kept, that becomes the pin.
            if (q.pinned().isEmpty() && !kept.isEmpty()) {
                q.setPinned(kept.remove(0));
                // Synced only when the main pin changed here.
                com.awakenedmod.awakened.core.quest.QuestSystem.sync(player);
            }
            setExtras(player, kept);
        } catch (Throwable ignored) {
        }
    }
}
