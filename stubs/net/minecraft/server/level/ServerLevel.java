// Stand-in for Minecraft's ServerLevel: a server dimension that ticks, sends particles and sounds, and keeps saved data.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.saveddata.DimensionDataStorage;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    /** Particles sent by sendParticles, newest last (the oldest are dropped past 1000). */
    public final List<SentParticles> sentParticles = new ArrayList<>();
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final StructureManager structureManager = new StructureManager();
    private BlockPos sharedSpawnPos = new BlockPos(0, 64, 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(server.registryAccess());
    }

    public record SentParticles(ParticleOptions type, double x, double y, double z, int count, double xDist,
                                double yDist, double zDist, double speed) {
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    @Override
    public Difficulty getDifficulty() {
        return server.getWorldDifficulty();
    }

    @Override
    public GameRules getGameRules() {
        return server.getGameRules();
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    public long getSeed() {
        return server.getWorldSeed();
    }

    public BlockPos getSharedSpawnPos() {
        return sharedSpawnPos;
    }

    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        // The angle is dropped in this stub, whereas Minecraft keeps it with the spawn position in
        // the level data.
        this.sharedSpawnPos = pos.immutable();
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player && !player.isRemoved()) players.add(player);
        }
        return players;
    }

    /** Adds the entity unless it is already here or an EntityJoinLevelEvent listener cancels it. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity) || entity.isRemoved()
                || NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        return super.addFreshEntity(entity);
    }

    /** Puts a (joining or travelling) player into this level. */
    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        player.remove(reason);
        entities.remove(player);
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities) {
            if (entity.getUUID().equals(uuid) && !entity.isRemoved()) return entity;
        }
        return null;
    }

    public Iterable<Entity> getAllEntities() {
        List<Entity> all = new ArrayList<>();
        for (Entity entity : entities) {
            if (!entity.isRemoved()) all.add(entity);
        }
        return all;
    }

    public ServerPlayer getRandomPlayer() {
        List<ServerPlayer> players = players();
        return players.isEmpty() ? null : players.get(random.nextInt(players.size()));
    }

    /** One game tick: time moves on, blocks tick at random, entities and block entities tick. */
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) dayTime++;
        int speed = getGameRules().getInt(GameRules.RULE_RANDOMTICKING);
        if (speed > 0) {
            for (Map.Entry<Long, BlockState> e : new ArrayList<>(getBlockStates().entrySet())) {
                // a block gets randomTickSpeed tries per tick among the 4096 blocks of its section
                if (random.nextInt(4096) < speed && e.getValue().isRandomlyTicking()) {
                    BlockPos pos = BlockPos.of(e.getKey());
                    if (getBlockState(pos) == e.getValue()) e.getValue().randomTick(this, pos, random);
                }
            }
        }
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.isRemoved()) entity.tick();
        }
        entities.removeIf(Entity::isRemoved);
        tickBlockEntities();
    }

    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double xDist, double yDist, double zDist, double speed) {
        // Records the call once, whether or not any player is near, and sends nothing in this
        // stub, whereas Minecraft sends a particle packet to each player within 32 blocks.
        sentParticles.add(new SentParticles(type, x, y, z, count, xDist, yDist, zDist, speed));
        if (sentParticles.size() > 1000) sentParticles.remove(0);
        int sent = 0;
        for (ServerPlayer player : players()) {
            if (player.distanceToSqr(x, y, z) < 32.0 * 32.0) sent++;
        }
        return sent;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T type, boolean longDistance,
                                                             double x, double y, double z, int count, double xDist,
                                                             double yDist, double zDist, double speed) {
        if (player.level() != this) return false;
        double range = longDistance ? 512.0 : 32.0;
        if (player.distanceToSqr(x, y, z) >= range * range) return false;
        sentParticles.add(new SentParticles(type, x, y, z, count, xDist, yDist, zDist, speed));
        if (sentParticles.size() > 1000) sentParticles.remove(0);
        return true;
    }

    /** Each player in hearing range (16 blocks, more for loud sounds), other than the one named, is sent the sound. */
    @Override
    public void playSeededSound(Player except, double x, double y, double z, Holder<SoundEvent> sound,
                                SoundSource source, float volume, float pitch, long seed) {
        // A fixed range set on the sound event is ignored in this stub, whereas Minecraft uses it
        // in place of this figure; for example, volume 2 gives 32 blocks here.
        double range = 16.0 * Math.max(volume, 1.0F);
        ResourceLocation id = sound.value().getLocation();
        for (ServerPlayer player : players()) {
            if (player != except && player.distanceToSqr(x, y, z) < range * range) {
                // Adds the sound id to the player's shown list in this stub, whereas Minecraft
                // sends a ClientboundSoundPacket; the source, pitch and seed go unused here.
                player.shown.add("sound: " + id);
            }
        }
    }

    @Override
    public void gameEvent(Holder<GameEvent> event, Vec3 pos, GameEvent.Context context) {
        // Only fires the NeoForge hook and ignores its result in this stub, whereas Minecraft then
        // passes the event to the level's game-event listeners unless the hook cancels it.
        CommonHooks.onVanillaGameEvent(this, event, pos, context);
    }

    /**
     * Does nothing in this stub, whereas Minecraft updates the neighbours of the position.
     */
    public void blockUpdated(BlockPos pos, net.minecraft.world.level.block.Block block) {
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().location() + "]";
    }
}
