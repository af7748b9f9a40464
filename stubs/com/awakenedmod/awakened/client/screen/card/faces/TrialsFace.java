// Stand-in for Awakened's TrialsFace: the Trials card (the quest slate as rows with pin and reroll, rerolls, and the focused quest's detail).
package com.awakenedmod.awakened.client.screen.card.faces;

import java.util.ArrayList;
import java.util.List;

import com.awakenedmod.awakened.client.ClientPowerState;
import com.awakenedmod.awakened.client.screen.card.CardContext;
import com.awakenedmod.awakened.client.screen.card.CardFace;
import com.awakenedmod.awakened.client.screen.card.CardGfx;
import com.awakenedmod.awakened.client.screen.card.CardStyle;
import com.awakenedmod.awakened.core.quest.Quest;
import com.awakenedmod.awakened.core.quest.QuestRegistry;
import com.awakenedmod.awakened.core.quest.QuestRequest;
import com.awakenedmod.awakened.core.quest.QuestReward;
import com.awakenedmod.awakened.core.quest.QuestSystem;
import com.awakenedmod.awakened.core.quest.QuestTier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

public final class TrialsFace implements CardFace {
    private static final int HEAD = 14;
    private static final int ROW_H = 20;
    private static final int BELOW = 18;

    @Override
    public Component title() {
        return Component.translatableWithFallback("awakened.card.trials", "Trials");
    }

    /** The slate's quests in slot order (null for an empty slot), up to the slate's 4 rows. */
    static List<Quest> rows(ClientPowerState state) {
        List<String> slate = state.questSlate();
        List<Quest> out = new ArrayList<>();
        for (int i = 0; i < 4 && i < slate.size(); i++) {
            String id = slate.get(i);
            out.add(id == null || id.isEmpty() ? null : QuestRegistry.byId(id));
        }
        return out;
    }

    @Override
    public int height(CardContext ctx, int width) {
        int slateRows = 4;
        int h = HEAD + slateRows * ROW_H + BELOW;
        Quest focus = defaultFocus(ctx.state(), rows(ctx.state()));
        if (focus != null) h += detailH(ctx, focus, width);
        return h;
    }

    @Override
    public void draw(CardGfx g, CardContext ctx, int x, int y, int width) {
        ClientPowerState state = ctx.state();
        int right = x + width;
        g.text(Component.translatableWithFallback("awakened.card.trials.slate", "Your trials"), x, y, CardStyle.MUTED);
        List<Quest> rows = rows(state);
        for (int i = 0; i < rows.size(); i++) {
            Quest quest = rows.get(i);
            int ry = y + HEAD + i * ROW_H;
            if (quest == null) {
                g.fill(x, ry, width, ROW_H - 2, 0x10FFFFFF);
                g.text("Empty slot", x + 22, ry + 5, CardStyle.MUTED);
            } else {
                row(g, ctx, quest, x, ry, right);
            }
        }
        int below = y + HEAD + 4 * ROW_H;
        g.rule(x, below + 1, right);
        g.text(rerollsLeft(state.rerolls()), x, below + 5, CardStyle.MUTED);
        Quest focus = defaultFocus(state, rows);
        if (focus != null) {
            this.detail(g, ctx, focus, rewardLine(focus, state.quest(focus.id())), x, below + BELOW, width);
        }
    }

    /** One slate row: highlight, tier numeral box, reward icon, title and progress; pinned rows are gold. */
    private void row(CardGfx g, CardContext ctx, Quest quest, int x, int y, int right) {
        ClientPowerState state = ctx.state();
        String id = quest.id();
        boolean pinned = id.equals(state.pinnedQuest());
        ClientPowerState.QuestView view = state.quest(id);
        boolean done = view != null && view.complete();
        String key = "trials/row/" + id;
        g.fill(x, y, right - x, ROW_H - 2, pinned ? 0x40E8B84A : g.hover(key) ? 0x28FFFFFF : 0x14FFFFFF);
        QuestTier tier = quest.tier();
        String glyph = tier.glyph();
        int color = CardStyle.opaque(tier.color());
        g.fill(x + 2, y + 2, 16, 14, (color & 0xFFFFFF) | 0x50000000);
        g.textBold(glyph, x + 2 + (16 - g.widthBold(glyph)) / 2, y + 5, color);
        rewardIcon(g, quest, key, right - 18, y + 1, done);
        int textX = x + 22;
        g.text(g.clip(quest.title().getString(), right - 22 - textX), textX, y, done ? 0xFF7CFF7C : CardStyle.TEXT);
        int cur = view == null ? 0 : done ? quest.required() : Math.min(quest.required(), view.progress());
        String progress = done ? "Done" : cur + " / " + quest.required();
        if (pinned) progress += "  - Pinned";
        g.text(progress, textX, y + 9, pinned ? 0xFFE8B84A : CardStyle.MUTED);
        g.hit(x, y, right - x, ROW_H - 2, key);
        // The row's buttons, right-aligned on its second line: pin (or unpin) and, while unfinished, reroll.
        int buttonX = right - 22;
        if (!done) buttonX = button(g, "Reroll", key + "/reroll", buttonX, y + 9, QuestRequest.REROLL, id) - 6;
        button(g, pinned ? "Unpin" : "Pin", key + "/pin", buttonX, y + 9, QuestRequest.PIN, id);
    }

    /** A text button ending at {@code right} that sends the request for the quest; returns its left edge. */
    private static int button(CardGfx g, String label, String key, int right, int y, int action, String id) {
        int left = right - g.width(label);
        g.text(label, left, y, g.hover(key) ? CardStyle.TEXT : CardStyle.MUTED);
        g.hit(left, y, right - left, 9, key, () -> PacketDistributor.sendToServer(new QuestRequest(action, id)));
        return left;
    }

    /** The row's reward icon (a chest when the quest has item rewards), faded once done. */
    static void rewardIcon(CardGfx g, Quest quest, String hitPrefix, int x, int y, boolean done) {
        if (quest.rewards().isEmpty()) return;
        g.item(new ItemStack(Items.CHEST), x, y);
        if (done) g.fill(x, y, 16, 16, 0x90141210);
        g.hit(x, y, 16, 16, hitPrefix + "/item");
    }

    /** Which quest's detail the card shows: the pinned one, else the first unfinished one, else the first. */
    static Quest defaultFocus(ClientPowerState state, List<Quest> slate) {
        Quest first = null;
        Quest open = null;
        for (Quest quest : slate) {
            if (quest == null) continue;
            if (quest.id().equals(state.pinnedQuest())) return quest;
            if (first == null) first = quest;
            ClientPowerState.QuestView view = state.quest(quest.id());
            if (open == null && (view == null || !view.complete())) open = quest;
        }
        return open != null ? open : first;
    }

    /** The focused quest: heading in the tier colour with its tag, progress, then the reward line. */
    private void detail(CardGfx g, CardContext ctx, Quest quest, Component line, int x, int y, int width) {
        int color = CardStyle.opaque(quest.tier().color());
        Component tag = tierTag(quest);
        int tagW = g.font().width(tag);
        g.text(Component.literal(g.clip(quest.title().getString(), width - tagW - 6)), x, y, color);
        g.text(tag, x + width - tagW, y, CardStyle.MUTED);
        ClientPowerState.QuestView view = ctx.state().quest(quest.id());
        boolean done = view != null && view.complete();
        int cur = view == null ? 0 : done ? quest.required() : Math.min(quest.required(), view.progress());
        g.text(Component.literal(done ? "Complete" : "Progress: " + cur + " / " + quest.required()), x, y + 11,
                done ? 0xFF7CFF7C : CardStyle.MUTED);
        g.text(g.clip(line.getString(), width), x, y + 22, CardStyle.TEXT);
    }

    /** The height detail uses for the quest at this width. */
    static int detailH(CardContext ctx, Quest quest, int width) {
        return 32;
    }

    /** "Reward: +50 Mastery, 1 x Diamond": the Mastery payout, XP and each reward's label, joined with ", ". */
    static Component rewardLine(Quest quest, ClientPowerState.QuestView view) {
        List<String> parts = new ArrayList<>();
        int mastery = QuestSystem.masteryPayout(quest.tier().ordinal(), quest.mastery());
        if (mastery > 0) parts.add(Component.translatable("awakened.screen.quest_reward_mastery", mastery).getString());
        if (quest.xp() > 0) parts.add(Component.translatable("awakened.screen.quest_reward_xp", quest.xp()).getString());
        for (QuestReward reward : quest.rewards()) parts.add(reward.label().getString());
        return Component.translatableWithFallback("awakened.screen.quest_reward", "Reward: %s", String.join(", ", parts));
    }

    static Component rerollsLeft(int left) {
        return Component.translatableWithFallback("awakened.card.trials.rerolls", "Rerolls left: %s", left);
    }

    static Component tierTag(Quest quest) {
        return Component.translatableWithFallback("awakened.card.trials.tier", "Tier %s trial", quest.tier().glyph());
    }
}
