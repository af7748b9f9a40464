package com.quavilor.client;

/**
 * The pick-a-reward row: a quest's loot pool drawn as clickable item slots,
 * shown only while the player's trial_loot_view attachment holds a pool view.
 */
public final class TrialPoolView {

    private TrialPoolView() {}

    /** Slot pitch in pixels. */
    private static final int SLOT = 18;

    /** Id of the quest whose pool is focused; switches the caption under the
     *  row. */
    public static String poolFocus = "";

    /** True when the player's loot view attachment parses to a pool view. */
    public static boolean poolMode() {
        // Any failure while reading the attachment counts as not being in pool mode.
        try {
            var mc = net.minecraft.client.Minecraft.getInstance();
            return mc.player != null && com.quavilor.trial.TrialPool.parseView(
                    mc.player.getData(com.quavilor.AscensionAttachments.TRIAL_LOOT_VIEW)) != null;
        } catch (Throwable ignored) { return false; }
    }

    /** The quest's pool entries, or null when it has none yet. */
    public static java.util.List<String[]> entry(com.awakenedmod.awakened.core.quest.Quest q) {
        try {
            var mc = net.minecraft.client.Minecraft.getInstance();
            if (q == null || mc.player == null) return null;
            var view = com.quavilor.trial.TrialPool.parseView(
                    mc.player.getData(com.quavilor.AscensionAttachments.TRIAL_LOOT_VIEW));
            // The parsed view is keyed by quest id.
            return view == null ? null : view.get(q.id());
        } catch (Throwable ignored) { return null; }
    }

    /** One pool entry as a stack - empty when the item id is unknown or the
     *  entry is malformed. */
    public static net.minecraft.world.item.ItemStack stack(String[] entry) {
        try {
            // entry[0] is the item id and entry[1] is the count. A missing field or an unparsable
            // count returns an empty stack.
            var item = net.minecraft.core.registries.BuiltInRegistries.ITEM
                    .get(net.minecraft.resources.ResourceLocation.parse(entry[0]));
            if (item == null) return net.minecraft.world.item.ItemStack.EMPTY;
            // The count is at least 1.
            return new net.minecraft.world.item.ItemStack(item, Math.max(1, Integer.parseInt(entry[1])));
        } catch (Throwable ignored) { return net.minecraft.world.item.ItemStack.EMPTY; }
    }

    /** Sends the pick of pool slot `index` for the quest to the server. */
    public static void send(String questId, int index) {
        try {
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new com.quavilor.trial.TrialNetwork.PoolAction(questId, index));
        } catch (Throwable ignored) {}
    }

    /** The quest's pool entries as item stacks; empty when there are none. */
    public static java.util.List<net.minecraft.world.item.ItemStack> poolOf(
            com.awakenedmod.awakened.core.quest.Quest q) {
        java.util.List<net.minecraft.world.item.ItemStack> out = new java.util.ArrayList<>();
        var entry = entry(q);
        if (entry == null) return out;
        for (String[] s : entry) out.add(stack(s));
        return out;
    }

    /** Draws the pool row as clickable slots with a caption below; returns the
     *  height used, or -1 when not in pool mode. */
    public static int drawPool(com.awakenedmod.awakened.client.screen.card.CardGfx gfx,
                                com.awakenedmod.awakened.core.quest.Quest q, int x, int y, int w, int color) {
        if (!poolMode()) return -1;
        var entry = entry(q);
        // The placeholder height of 12 must match the value poolHeight returns for the same case.
        if (entry == null) {
            gfx.text("Rolling the loot pool...", x, y + 2, color);
            return 12;
        }
        java.util.List<net.minecraft.world.item.ItemStack> pool = poolOf(q);
        int picked = com.quavilor.trial.TrialPool.pickedIn(entry);
        // There is always at least one slot per row, even when w is under 18 px.
        int per = Math.max(1, w / SLOT);
        String questId = q.id();
        for (int i = 0; i < pool.size(); i++) {
            var st = pool.get(i);
            // Slots are inset 1 px so the 18 px frame drawn at sx - 1 stays on the grid.
            int sx = x + (i % per) * SLOT + 1, sy = y + (i / per) * SLOT + 1;
            // The whole-row key "aa_pool/" + questId, used for the caption, is a prefix of these
            // per-slot keys.
            String key = "aa_pool/" + questId + "/" + i;
            boolean hover = gfx.hover(key);
            if (i == picked) {
                // Frame of the picked slot.
                gfx.fill(sx - 1, sy - 1, SLOT, SLOT, 0xFFE8B84A);
                gfx.fill(sx, sy, SLOT - 2, SLOT - 2, 0xFF3A3326);
            } else if (hover) {
                gfx.fill(sx - 1, sy - 1, SLOT, SLOT, 0xFF6A6A6A);
                gfx.fill(sx, sy, SLOT - 2, SLOT - 2, 0xFF2E2E2E);
            }
            if (!st.isEmpty()) gfx.itemWithCount(st, sx, sy);
            final int index = i;
            // Empty slots still register a hit, so every index can be picked.
            gfx.hit(sx, sy, SLOT - 2, SLOT - 2, key, () -> send(questId, index));
            if (hover && !st.isEmpty()) gfx.tooltip(st);
        }
        // The row count is rounded up. For example, 7 items at 5 per row give 2 rows, for a height
        // of 2 * 18 + 12 = 48.
        int rows = Math.max(1, (pool.size() + per - 1) / per);
        // The caption switches once the pool is focused or hovered.
        gfx.text(gfx.clip(q.id().equals(poolFocus) || gfx.hover("aa_pool/" + questId)
                ? "Click an item to pick your reward" : "Click the row's item icon to keep this open", w),
                x, y + rows * SLOT + 2, color);
        return rows * SLOT + 12;
    }

    /** The height drawPool would use, without drawing; -1 when not in pool
     *  mode. */
    public static int poolHeight(com.awakenedmod.awakened.core.quest.Quest q, int w) {
        if (!poolMode()) return -1;
        var entry = entry(q);
        if (entry == null) return 12;
        int per = Math.max(1, w / SLOT);
        // This must stay in step with the heights drawPool returns.
        return Math.max(1, (entry.size() + per - 1) / per) * SLOT + 12;
    }

}
