// Stand-in for Minecraft's ServerPlayer: the server's player with connection, game mode, permissions and a shown log.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;

/**
 * A server-side player whose connection keeps packets instead of sending them, and whose shown
 * list collects what the player saw. Its permission level is a field the host sets, where the real
 * class asks the server's operator list. Game mode, messages, death, respawn copying and teleports
 * are reduced forms of the real class's behaviour.
 */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    /** What the player was shown: "chat: ", "actionbar: ", "title: ", "subtitle: ", "sound: " entries. */
    public final List<String> shown = new ArrayList<>();
    /** Operator permission level (0..4), set by the host. */
    public int permissionLevel;

    /** Sends a synced attachment's new value to this player's client-side mirror, if it has one. */
    @Override
    protected void onSyncedDataSet(net.neoforged.neoforge.attachment.AttachmentType<?> type) {
        // Writes the attachment straight into a client-side player object that NetworkRegistry
        // maps to this one, where the real game sends a packet; a player with no such mirror is
        // skipped.
        Player client = net.neoforged.neoforge.network.registration.NetworkRegistry.clientPlayerOf.apply(this);
        if (client == null) return;
        net.minecraft.network.RegistryFriendlyByteBuf buf = new net.minecraft.network.RegistryFriendlyByteBuf(
                io.netty.buffer.Unpooled.buffer(), registryAccess());
        try {
            net.neoforged.neoforge.attachment.AttachmentInternals.sync(this, type, client, buf);
        } finally {
            buf.release();
        }
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), 0.0F, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public void setServerLevel(ServerLevel level) {
        setLevel(level);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    // ---- game mode and permissions ----

    public boolean setGameMode(GameType mode) {
        return gameMode.changeGameModeForPlayer(mode);
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    @Override
    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    @Override
    protected int getPermissionLevel() {
        return permissionLevel;
    }

    // ---- messages and sounds ----

    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        connection.send(new ClientboundSystemChatPacket(message, overlay));
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        sendSystemMessage(message, actionBar);
    }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        Holder<SoundEvent> holder = BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound);
        connection.send(new ClientboundSoundPacket(holder, source, getX(), getY(), getZ(), volume, pitch,
                getRandom().nextLong()));
    }

    // ---- life cycle ----

    @Override
    public void die(DamageSource source) {
        boolean wasDead = dead;
        super.die(source);
        if (wasDead || !dead) return; // already dead, or a LivingDeathEvent listener kept it alive
        // Unlike the real class, death here only sends this chat line to every player, with no
        // team visibility rules and no death-screen packet.
        if (level().getGameRules().getBoolean(GameRules.RULE_SHOWDEATHMESSAGES)) {
            Component message = source.getLocalizedDeathMessage(this);
            for (ServerPlayer player : server.getPlayerList().getPlayers()) player.sendSystemMessage(message);
        }
    }

    /** Copies what survives a respawn (everything when returning from the End, alive). */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        gameMode.setGameModeForPlayer(that.gameMode.getGameModeForPlayer(), that.gameMode.getPreviousGameModeForPlayer());
        permissionLevel = that.permissionLevel;
        if (keepEverything || level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY) || that.isSpectator()) {
            getInventory().replaceWith(that.getInventory());
            experienceLevel = that.experienceLevel;
            totalExperience = that.totalExperience;
            experienceProgress = that.experienceProgress;
        }
        if (keepEverything) {
            getAttributes().assignAllValues(that.getAttributes());
            setHealth(that.getHealth());
            foodData = that.foodData;
            for (var effect : that.getActiveEffects()) addEffect(new net.minecraft.world.effect.MobEffectInstance(effect));
        }
        setShiftKeyDown(false);
        net.neoforged.neoforge.attachment.AttachmentInternals.copyAttachments(that, this, registryAccess(), !keepEverything);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerEvent.Clone(this, that, !keepEverything));
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != level()) {
            ServerLevel old = serverLevel();
            old.removePlayerImmediately(this, Entity.RemovalReason.CHANGED_DIMENSION);
            unsetRemoved();
            setServerLevel(level);
            moveTo(x, y, z, yRot, xRot);
            level.addNewPlayer(this);
        } else {
            connection.teleport(x, y, z, yRot, xRot);
        }
    }
}
