package com.quavilor.client;

import com.quavilor.AscensionAttachments;
import com.quavilor.BossRules;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Top-left HUD readout, shown only near a scaled boss: the player's lifetime
 * boss defeats next to an icon, and an x-prefixed line for the scaling strength
 * of the strongest scaled boss in range.
 */
@EventBusSubscriber(modid = "quavilor", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class BossHud {

    private static final ResourceLocation ICON = ResourceLocation.fromNamespaceAndPath("quavilor",
            "textures/gui/boss_defeats.png");

    private static final ResourceLocation LAYER = ResourceLocation.fromNamespaceAndPath("quavilor",
            "boss_defeats");

    /** Scan range around the player for scaled bosses. */
    private static final double NEAR = 48.0;

    /** Cached shown state, refreshed every 10 ticks so the HUD never scans per-frame. */
    private static boolean near;
    private static int nearStrength;
    private static long lastScan = -10;

    private BossHud() {}

    @SubscribeEvent
    public static void register(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.BOSS_OVERLAY, LAYER, BossHud::render);
    }

    /** Renders a tenths value: 10 → "1", 15 → "1.5". */
    public static String tenths(int value) {
        // Integer division splits the whole and tenth digits, so 25 → "2.5" and 30 → "3".
        return value % 10 == 0 ? Integer.toString(value / 10) : (value / 10) + "." + (value % 10);
    }

    /** Renders a percent-of-base multiplier: 100 → "x1", 150 → "x1.5". */
    public static String times(int value) {
        // Rounds the percent to tenths first: 153 → 15 → "x1.5", 155 → 16 → "x1.6".
        long v = Math.round(value / 10.0);
        return "x" + (v % 10 == 0 ? Long.toString(v / 10) : (v / 10) + "." + (v % 10));
    }

    static void render(GuiGraphics gg, DeltaTracker tick) {
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null || mc.level == null || mc.options.hideGui) return;

            long now = mc.level.getGameTime();
            // Time running backwards, such as after joining another world, also forces a rescan.
            if (now - lastScan >= 10 || now < lastScan) {
                lastScan = now;
                // Reset before scanning so the readout clears once a boss dies or leaves range.
                near = false;
                nearStrength = 0;
                double x = mc.player.getX();
                double y = mc.player.getY();
                double z = mc.player.getZ();
                // The box is a cube with a half-side of NEAR, so its corners reach farther than 48
                // blocks in a straight line.
                List<LivingEntity> mobs = mc.level.getEntitiesOfClass(LivingEntity.class,
                        new AABB(x - NEAR, y - NEAR, z - NEAR, x + NEAR, y + NEAR, z + NEAR),
                        e -> e.isAlive() && BossRules.scaled(e));
                for (LivingEntity mob : mobs) {
                    // Any scaled boss shows the HUD. If none has a strength, nearStrength stays 0
                    // and the second line is hidden.
                    near = true;
                    // The readout shows the strongest scaled boss in range.
                    if (mob.hasData(AscensionAttachments.BOSS_STRENGTH)) {
                        nearStrength = Math.max(nearStrength, mob.getData(AscensionAttachments.BOSS_STRENGTH));
                    }
                }
            }
            if (!near) return;

            // A player with no stored defeats reads as 0. The value is shown as tenths, so a
            // stored 25 reads "2.5".
            int defeats = mc.player.hasData(AscensionAttachments.BOSS_DEFEATS)
                    ? mc.player.getData(AscensionAttachments.BOSS_DEFEATS) : 0;
            int x = 4;
            int y = 4;
            gg.blit(ICON, x, y, 0, 0, 16, 16, 16, 16);
            gg.drawString(mc.font, tenths(defeats), x + 20, y + 4, 0xFFFF4040, true);
            if (nearStrength > 0) {
                gg.drawString(mc.font, "Boss " + times(nearStrength), x, y + 20, 0xFFFFAA55, true);
            }
        } catch (Throwable ignored) {
            // HUD decoration only — never risk the frame.
        }
    }
}
