// Stand-in for Minecraft's Level: a dimension's block states, block entities, entities, time and randomness.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class Level extends AttachmentHolder implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");
    public static final int MAX_LEVEL_SIZE = 30000000;
    public static final int TICKS_PER_DAY = 24000;
    private static final float[] MOON_BRIGHTNESS_PER_PHASE = {1.0F, 0.75F, 0.5F, 0.25F, 0.0F, 0.25F, 0.5F, 0.75F};

    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final boolean isClientSide;
    protected long gameTime;
    protected long dayTime;
    private GameRules ownRules;
    private DamageSources damageSources;

    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Long, Runnable> blockEntityTickers = new LinkedHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    @Override
    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    @Override
    public MinecraftServer getServer() {
        return null;
    }

    @Override
    public Difficulty getDifficulty() {
        // Always normal here; the game reads the world's difficulty.
        return Difficulty.NORMAL;
    }

    public GameRules getGameRules() {
        // Each level makes its own default rules; the game reads one rule set from the world's
        // saved data.
        if (ownRules == null) ownRules = new GameRules();
        return ownRules;
    }

    public abstract RegistryAccess registryAccess();

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }

    // ---- build limits and light ----

    public boolean hasSkyLight() {
        return dimension == OVERWORLD;
    }

    @Override
    public int getMinBuildHeight() {
        return dimension == OVERWORLD ? -64 : 0;
    }

    @Override
    public int getMaxBuildHeight() {
        return dimension == OVERWORLD ? 320 : 256;
    }

    public int getHeight() {
        return getMaxBuildHeight() - getMinBuildHeight();
    }

    public boolean isInWorldBounds(BlockPos pos) {
        return pos.getY() >= getMinBuildHeight() && pos.getY() < getMaxBuildHeight()
                && Math.abs(pos.getX()) < MAX_LEVEL_SIZE && Math.abs(pos.getZ()) < MAX_LEVEL_SIZE;
    }

    @Override
    public boolean isLoaded(BlockPos pos) {
        // Every in-bounds position counts as loaded; the game checks that its chunk is loaded.
        return isInWorldBounds(pos);
    }

    /** How much the sky light is dimmed: 0 by day, up to 11 at midnight, only where there is a daylight cycle. */
    @Override
    public int getSkyDarken() {
        // Computed per call from day time by a plain cosine, then rounded; the game uses the sun's
        // time-of-day curve, truncates, adds rain and thunder darkening, and updates it each tick.
        if (!hasSkyLight()) return 0;
        // noon (6000) is brightest, midnight (18000) darkest
        double angle = ((dayTime - 6000L) % TICKS_PER_DAY) / (double) TICKS_PER_DAY * Math.PI * 2.0;
        double brightness = Mth.clamp(Math.cos(angle) * 2.0 + 0.5, 0.0, 1.0);
        return (int) Math.round((1.0 - brightness) * 11.0);
    }

    public boolean isDay() {
        return hasSkyLight() && getSkyDarken() < 4;
    }

    public boolean isNight() {
        return hasSkyLight() && !isDay();
    }

    public int getMoonPhase() {
        return (int) (dayTime / TICKS_PER_DAY % 8L + 8L) % 8;
    }

    public float getMoonBrightness() {
        return MOON_BRIGHTNESS_PER_PHASE[getMoonPhase()];
    }

    /** Sky light is 15 under open sky and 0 under any occluding block; block light falls off by 1 per block. */
    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        // The game spreads light through its light engine, where block opacity stops or dims it;
        // here sky light checks only the column above, and block light passes through everything.
        if (layer == LightLayer.SKY) {
            if (!hasSkyLight()) return 0;
            for (Map.Entry<Long, BlockState> e : blocks.entrySet()) {
                long key = e.getKey();
                if (BlockPos.getX(key) == pos.getX() && BlockPos.getZ(key) == pos.getZ()
                        && BlockPos.getY(key) > pos.getY() && e.getValue().canOcclude()) {
                    return 0;
                }
            }
            return 15;
        }
        int light = 0;
        for (Map.Entry<Long, BlockState> e : blocks.entrySet()) {
            int emission = e.getValue().getLightEmission();
            if (emission <= light) continue;
            long key = e.getKey();
            int distance = Math.abs(BlockPos.getX(key) - pos.getX()) + Math.abs(BlockPos.getY(key) - pos.getY())
                    + Math.abs(BlockPos.getZ(key) - pos.getZ());
            light = Math.max(light, emission - distance);
        }
        return light;
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Inhabited time is always 0 here; the game passes the chunk's inhabited time.
        return new DifficultyInstance(getDifficulty(), getDayTime(), 0L, getMoonBrightness());
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Above or below the build limits this gives plain air, where the game gives void air.
        if (!isInWorldBounds(pos)) return Blocks.AIR.defaultBlockState();
        BlockState state = blocks.get(pos.asLong());
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /** Stores the state; replaces, creates or drops the block entity to match the new block. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored: no neighbour or shape updates and no client updates follow, which
        // the game runs by these bits.
        if (!isInWorldBounds(pos)) return false;
        BlockPos at = pos.immutable();
        long key = at.asLong();
        BlockState old = getBlockState(at);
        if (old == state) return false;
        if (state.isAir()) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
        }
        // isMoving is always false here; the game takes it from the 64 flag, which removeBlock
        // sets when moving.
        if (!isClientSide) old.onRemove(this, at, state, false);
        if (state.hasBlockEntity()) {
            BlockEntity existing = blockEntities.get(key);
            if (existing != null && existing.getType().isValid(state)) {
                existing.setBlockState(state);
                addTicker(existing);
            } else if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity created = entityBlock.newBlockEntity(at, state);
                if (created != null) setBlockEntity(created);
            }
        } else if (blockEntities.containsKey(key)) {
            removeBlockEntity(at);
        }
        if (!isClientSide) state.onPlace(this, at, old, false);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3 | (isMoving ? 64 : 0));
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    /** Removes the block, dropping what it drops when asked (server side). */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) Block.dropResources(state, this, pos, getBlockEntity(pos), breaker, ItemStack.EMPTY);
        // Air replaces the block even when it is waterlogged, where the game leaves its fluid, and
        // no break particles or sound are raised.
        boolean removed = setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        if (removed) gameEvent(GameEvent.BLOCK_DESTROY, pos, GameEvent.Context.of(breaker, state));
        return removed;
    }

    /** Every stored (non-air) block, by packed position. */
    public Map<Long, BlockState> getBlockStates() {
        return java.util.Collections.unmodifiableMap(blocks);
    }

    // ---- block entities ----

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity blockEntity = blockEntities.get(pos.asLong());
        return blockEntity == null || blockEntity.isRemoved() ? null : blockEntity;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        // Set even where the block state takes no block entity, which the game refuses with a
        // logged warning.
        long key = blockEntity.getBlockPos().asLong();
        BlockEntity old = blockEntities.get(key);
        if (old != null && old != blockEntity) old.setRemoved();
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        blockEntities.put(key, blockEntity);
        addTicker(blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        long key = pos.asLong();
        BlockEntity removed = blockEntities.remove(key);
        blockEntityTickers.remove(key);
        if (removed != null) removed.setRemoved();
    }

    /** There are no chunks to mark as unsaved; block entities are saved on demand. */
    public void blockEntityChanged(BlockPos pos) {
    }

    private <T extends BlockEntity> void addTicker(T blockEntity) {
        long key = blockEntity.getBlockPos().asLong();
        BlockState state = blockEntity.getBlockState();
        BlockEntityTicker<T> ticker = null;
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            @SuppressWarnings("unchecked")
            BlockEntityType<T> type = (BlockEntityType<T>) blockEntity.getType();
            ticker = entityBlock.getTicker(this, state, type);
        }
        if (ticker == null) {
            blockEntityTickers.remove(key);
        } else {
            BlockEntityTicker<T> t = ticker;
            blockEntityTickers.put(key, () -> t.tick(this, blockEntity.getBlockPos(), blockEntity.getBlockState(),
                    blockEntity));
        }
    }

    /** Runs every block entity ticker once. */
    protected void tickBlockEntities() {
        for (Map.Entry<Long, Runnable> e : new ArrayList<>(blockEntityTickers.entrySet())) {
            BlockEntity blockEntity = blockEntities.get(e.getKey());
            if (blockEntity == null || blockEntity.isRemoved()) {
                blockEntityTickers.remove(e.getKey());
                continue;
            }
            e.getValue().run();
        }
    }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }

    public Entity getEntity(int id) {
        for (Entity entity : entities) {
            if (entity.getId() == id && !entity.isRemoved()) return entity;
        }
        return null;
    }

    public List<Entity> getEntities(Entity except, AABB box) {
        return getEntities(except, box, e -> true);
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : new ArrayList<>(entities)) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box)
                    && predicate.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : new ArrayList<>(entities)) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box)) {
                T cast = type.cast(entity);
                if (predicate.test(cast)) found.add(cast);
            }
        }
        return found;
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player player && !player.isRemoved()) players.add(player);
        }
        return players;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) {
            if (player.getUUID().equals(uuid)) return player;
        }
        return null;
    }

    /** The nearest player within distance (any distance if negative); true skips creative players too. */
    public Player getNearestPlayer(double x, double y, double z, double distance, boolean excludeCreative) {
        return getNearestPlayer(x, y, z, distance,
                e -> !e.isSpectator() && !(excludeCreative && e instanceof Player p && p.isCreative()));
    }

    public Player getNearestPlayer(double x, double y, double z, double distance, Predicate<Entity> predicate) {
        Player nearest = null;
        double best = -1.0;
        for (Player player : players()) {
            if (predicate != null && !predicate.test(player)) continue;
            double d = player.distanceToSqr(x, y, z);
            if ((distance < 0.0 || d < distance * distance) && (best == -1.0 || d < best)) {
                best = d;
                nearest = player;
            }
        }
        return nearest;
    }

    public Player getNearestPlayer(Entity entity, double distance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, false);
    }

    public boolean noCollision(Entity entity) {
        return noCollision(entity.getBoundingBox());
    }

    /** True when no colliding block overlaps the box. */
    public boolean noCollision(AABB box) {
        // Each motion-blocking block counts as a full cube; the game uses real collision shapes,
        // the world border and, for an entity, colliding entities too.
        int x0 = Mth.floor(box.minX + 1.0E-7), x1 = Mth.floor(box.maxX - 1.0E-7);
        int y0 = Mth.floor(box.minY + 1.0E-7), y1 = Mth.floor(box.maxY - 1.0E-7);
        int z0 = Mth.floor(box.minZ + 1.0E-7), z1 = Mth.floor(box.maxZ - 1.0E-7);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockState state = getBlockState(new BlockPos(x, y, z));
                    if (!state.isAir() && state.blocksMotion()) return false;
                }
            }
        }
        return true;
    }

    // ---- sounds and game events ----

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume,
                          float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        // Every playSound overload ends in playSeededSound, whose body is empty here, so nothing
        // is played; the game's server level sends it to nearby players.
        playSeededSound(except, x, y, z, BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound), source, volume, pitch,
                random.nextLong());
    }

    public void playSound(Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source,
                          float volume, float pitch) {
        playSeededSound(except, x, y, z, sound, source, volume, pitch, random.nextLong());
    }

    public void playSound(Player except, Entity entity, SoundEvent sound, SoundSource source, float volume,
                          float pitch) {
        playSound(except, entity.getX(), entity.getY(), entity.getZ(), sound, source, volume, pitch);
    }

    /** Plays a sound to the players around it except the one named (who plays it locally). */
    public void playSeededSound(Player except, double x, double y, double z, Holder<SoundEvent> sound,
                                SoundSource source, float volume, float pitch, long seed) {
    }

    public void gameEvent(Entity entity, Holder<GameEvent> event, BlockPos pos) {
        gameEvent(event, pos, GameEvent.Context.of(entity));
    }

    public void gameEvent(Entity entity, Holder<GameEvent> event, Vec3 pos) {
        gameEvent(event, pos, GameEvent.Context.of(entity));
    }

    public void gameEvent(Holder<GameEvent> event, BlockPos pos, GameEvent.Context context) {
        // The Vec3 overload has an empty body, so no listener receives game events here, unlike
        // the game's server level.
        gameEvent(event, Vec3.atCenterOf(pos), context);
    }

    /** Game events reach listeners on the server only. */
    public void gameEvent(Holder<GameEvent> event, Vec3 pos, GameEvent.Context context) {
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.location() + "]";
    }
}
