// Stand-in for Minecraft's PlayerList: the players on the server, with lookups and broadcasts.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private int maxPlayers = 8;
    /** Each player's saved data, as the world's playerdata folder holds it. */
    private final java.util.Map<UUID, net.minecraft.nbt.CompoundTag> playerData = new java.util.HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    public int getPlayerCount() {
        return players.size();
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    /** Adds a joining player to the list and to its level, loading what it saved when it last left. */
    public void placeNewPlayer(ServerPlayer player) {
        net.minecraft.nbt.CompoundTag saved = playerData.get(player.getUUID());
        if (saved != null) player.load(saved);
        if (!players.contains(player)) players.add(player);
        player.serverLevel().addNewPlayer(player);
    }

    /** Saves a leaving player and takes it off the list and out of its level. */
    public void remove(ServerPlayer player) {
        playerData.put(player.getUUID(), player.saveWithoutId(new net.minecraft.nbt.CompoundTag()));
        players.remove(player);
        player.serverLevel().removePlayerImmediately(player, net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }

    /** Puts a new player object in the place of an old one (respawn). */
    public void replace(ServerPlayer oldPlayer, ServerPlayer newPlayer) {
        int i = players.indexOf(oldPlayer);
        if (i >= 0) players.set(i, newPlayer);
        else players.add(newPlayer);
    }

    /**
     * A player respawns: a new player object takes the old one's place at the world spawn, keeping what
     * restoreFrom copies (everything when keepEverything, as on leaving the End), then PlayerRespawnEvent.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything) {
        old.serverLevel().removePlayerImmediately(old, net.minecraft.world.entity.Entity.RemovalReason.DISCARDED);
        net.minecraft.server.level.ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, old.getGameProfile());
        player.connection = old.connection;
        player.connection.player = player;
        player.restoreFrom(old, keepEverything);
        player.setId(old.getId());
        replace(old, player);
        level.addNewPlayer(player);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerRespawnEvent(player, keepEverything));
        return player;
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) return player;
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getName().getString().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    public String[] getPlayerNamesArray() {
        String[] names = new String[players.size()];
        for (int i = 0; i < names.length; i++) names[i] = players.get(i).getName().getString();
        return names;
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer player : players) {
            player.sendSystemMessage(message, overlay);
        }
    }
}
