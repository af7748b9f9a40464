/*
 * Checks what the host's boot of the mod leaves behind: the written common config file, the
 * attachment type, the spawner's item, block and block entity, three recipe serializers, four
 * network payload types and the root command. Each check looks up a key under the quavilor
 * namespace in a registry or file; nothing is ticked or played.
 */
package com.quavilor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.quavilor.spawner.SpawnerNetwork;
import com.quavilor.trial.TrialNetwork;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** What the host's boot of the mod leaves in place, as NeoForge would. */
class BootTest {
    /**
     * All ids checked here use the quavilor namespace.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("quavilor", path);
    }

    @Test
    void bootRegistersConfigContentPayloadsAndCommands() throws Exception {
        Path config = Game.HOST.runDir.resolve("config/quavilor-common.toml");
        // The config must have been written to disk during boot and carry this exact version line.
        assertTrue(Files.readString(config).contains("configVersion = 19"));
        assertTrue(NeoForgeRegistries.ATTACHMENT_TYPES.containsKey(id("kill_progress")));
        // One id, cordon_spawner, must exist as an item, a block and a block entity type.
        assertTrue(BuiltInRegistries.ITEM.containsKey(id("cordon_spawner")));
        assertTrue(BuiltInRegistries.BLOCK.containsKey(id("cordon_spawner")));
        assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(id("cordon_spawner")));
        for (String serializer : new String[] {"adamantium_temper", "echo_duplicate", "trinket_reforge"}) {
            // The serializer name is passed as the failure message, so a failure names the missing
            // entry.
            assertTrue(BuiltInRegistries.RECIPE_SERIALIZER.containsKey(id(serializer)), serializer);
        }
        assertTrue(NetworkRegistry.isRegistered(SpawnerNetwork.Open.TYPE));
        assertTrue(NetworkRegistry.isRegistered(SpawnerNetwork.State.TYPE));
        assertTrue(NetworkRegistry.isRegistered(SpawnerNetwork.Action.TYPE));
        assertTrue(NetworkRegistry.isRegistered(TrialNetwork.PoolAction.TYPE));
        // getChild returns null if no literal named quavilor sits under the dispatcher's root.
        assertTrue(Game.HOST.server.getCommands().getDispatcher().getRoot().getChild("quavilor") != null);
    }
}
