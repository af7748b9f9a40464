/*
 * Builds the mod at load time: registers the common config and its load and reload listeners, then
 * attaches the attachment types and the spawner, echo and shared item registers to the mod bus. It
 * then registers the gameplay listener classes on the game bus, plus an optional power-suppression
 * hook.
 */
package com.quavilor;

import com.awakenedmod.awakened.core.PowerSuppression;
import com.quavilor.adamantium.AdamantiumRegistry;
import com.quavilor.echo.EchoRegistry;
import com.quavilor.spawner.SpawnerEvents;
import com.quavilor.spawner.SpawnerNetwork;
import com.quavilor.spawner.SpawnerRegistry;
import com.quavilor.trial.SkillEvents;
import com.quavilor.trial.TreasureEvents;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Entry point for Awakening Ascension, a mod that runs alongside Awakened. Wires up the mod's
 * config, attachments, registries and event listeners.
 */
@Mod(QuaviLorMod.MODID)
public final class QuaviLorMod {

    public static final String MODID = "quavilor";

    public QuaviLorMod(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        modBus.addListener(Config::onLoading);
        modBus.addListener(Config::onReloading);

        // Attachments, registries and creative tabs.
        AscensionAttachments.TYPES.register(modBus);
        // Spawner and echo items are placed into the shared AscensionItems register, which is then
        // attached to the mod bus along with the other registries.
        SpawnerRegistry.registerItems(AscensionItems.ITEMS);
        SpawnerRegistry.register(modBus);
        EchoRegistry.registerItems(AscensionItems.ITEMS);
        AdamantiumRegistry.init();
        EchoRegistry.register(modBus);
        AscensionItems.ITEMS.register(modBus);
        modBus.addListener(AscensionItems::onCreativeTabs);

        modBus.addListener(SpawnerNetwork::register);

        // Game-bus listeners.
        NeoForge.EVENT_BUS.register(ProgressionEvents.class);
        NeoForge.EVENT_BUS.register(BossFury.class);
        NeoForge.EVENT_BUS.register(BurdenEvents.class);
        // Burned-out players have their power suppressed.
        try {
            // Power is suppressed only for server players that Burdens reports as burned out,
            // under the key quavilor.burnout.
            PowerSuppression.register(
                entity -> entity instanceof ServerPlayer player && Burdens.burnedOut(player),
                "quavilor.burnout");
        } catch (Throwable ignored) {
            // Awakened without the suppression hook: carry on without it.
        }

        // Registering a class registers its static @SubscribeEvent methods, such as
        // AwakenedDrops.onDrops and AscensionCommands.onRegister.
        NeoForge.EVENT_BUS.register(AwakenedDrops.class);
        NeoForge.EVENT_BUS.register(AscensionCommands.class);
        NeoForge.EVENT_BUS.register(TreasureEvents.class);
        NeoForge.EVENT_BUS.register(SkillEvents.class);
        NeoForge.EVENT_BUS.register(SpawnerEvents.class);
    }
}
