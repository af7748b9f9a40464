// Stand-in host: the registration events the loader posts at start-up, and the vanilla commands the jobs need.
package host;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.level.GameType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.items.ComponentItemHandler;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

final class HostEvents {
    /** What the mod put in each vanilla creative tab. */
    static final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> TABS = new HashMap<>();

    private HostEvents() {
    }

    /** The mod-bus registration events, after the registries are filled. */
    static void postRegistration(IEventBus modBus) {
        modBus.post(new RegisterPayloadHandlersEvent());
        // NeoForge's own provider: a shulker box's contents are its item handler
        Capabilities.ItemHandler.ITEM.registerItem(
                (stack, context) -> new ComponentItemHandler(stack, DataComponents.CONTAINER, 27), Items.SHULKER_BOX);
        // Only these ten vanilla tabs get the event; NeoForge posts it for every creative tab, mod
        // tabs included.
        for (ResourceKey<CreativeModeTab> tab : List.of(CreativeModeTabs.BUILDING_BLOCKS, CreativeModeTabs.COLORED_BLOCKS,
                CreativeModeTabs.NATURAL_BLOCKS, CreativeModeTabs.FUNCTIONAL_BLOCKS, CreativeModeTabs.REDSTONE_BLOCKS,
                CreativeModeTabs.TOOLS_AND_UTILITIES, CreativeModeTabs.COMBAT, CreativeModeTabs.FOOD_AND_DRINKS,
                CreativeModeTabs.INGREDIENTS, CreativeModeTabs.SPAWN_EGGS)) {
            TABS.put(tab, modBus.post(new BuildCreativeModeTabContentsEvent(tab)).getEntries());
        }
    }

    /** Server start: the vanilla commands the jobs need, then RegisterCommandsEvent with the dispatcher. */
    static void startServer(MinecraftServer server) {
        CommandDispatcher<CommandSourceStack> dispatcher = server.getCommands().getDispatcher();
        var gamemode = Commands.literal("gamemode").requires(s -> s.hasPermission(2));
        for (GameType mode : List.of(GameType.SURVIVAL, GameType.CREATIVE, GameType.ADVENTURE, GameType.SPECTATOR)) {
            String name = mode.name().toLowerCase(Locale.ROOT);
            // Self form only: vanilla also takes target players, counts a player only when the
            // mode changed, and replies in translatable text, not this fixed English success.
            gamemode.then(Commands.literal(name).executes(ctx -> {
                ctx.getSource().getPlayerOrException().setGameMode(mode);
                String label = Character.toUpperCase(name.charAt(0)) + name.substring(1) + " Mode";
                ctx.getSource().sendSuccess(() -> Component.literal("Set own game mode to " + label), true);
                return 1;
            }));
        }
        dispatcher.register(gamemode);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }
}
