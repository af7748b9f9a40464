// Stand-in for Minecraft's Entity: a thing in a level with a position, id, UUID, type and attachments.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

/**
 * Position, rotation, motion, fire ticks, tags, removal reason and NeoForge data of one entity,
 * saved to and loaded from NBT. Unlike Minecraft's Entity, it has no physics, collision,
 * passengers or link to the level's entity tracking.
 */
public abstract class Entity extends AttachmentHolder implements CommandSource {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    public int tickCount;
    protected final RandomSource random = RandomSource.create();
    private RemovalReason removalReason;
    private Component customName;
    private boolean invulnerable;
    private boolean shiftKeyDown;
    private boolean onGround;
    public float fallDistance;
    private int remainingFireTicks;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private java.util.Collection<ItemEntity> capturedDrops;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public MinecraftServer getServer() {
        return level == null ? null : level.getServer();
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    // ---- ticking and removal ----

    /** One game tick; the tick counter moves here. */
    public void tick() {
        baseTick();
    }

    public void baseTick() {
        // Only counts ticks and burns down fire; Minecraft's baseTick also deals fire damage and
        // handles water, lava and portals.
        tickCount++;
        if (remainingFireTicks > 0) remainingFireTicks--;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void setRemoved(RemovalReason reason) {
        // Only records the first reason; Minecraft's setRemoved also dismounts passengers and
        // notifies the level's entity callback.
        if (removalReason == null) removalReason = reason;
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    public void unsetRemoved() {
        removalReason = null;
    }

    /** Plain entities ignore damage unless a subclass handles it. */
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isInvulnerableTo(DamageSource source) {
        // Skips Minecraft's further cases where fire damage spares a fire-immune entity and fall
        // damage spares fall-immune types.
        return isRemoved() || invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)
                && !source.isCreativePlayer();
    }

    // ---- position ----

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getEyeY() {
        return y + getEyeHeight();
    }

    public float getEyeHeight() {
        return type.getHeight() * 0.85F;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public BlockPos getOnPos() {
        return BlockPos.containing(x, y - 0.2, z);
    }

    public void setPos(double x, double y, double z) {
        // Only stores coordinates; Minecraft's setPos also updates the cached bounding box and
        // block and chunk positions, which here are computed on demand from x, y and z.
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void moveTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public void moveTo(Vec3 pos) {
        setPos(pos);
    }

    public void moveTo(BlockPos pos, float yRot, float xRot) {
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot);
    }

    public void absMoveTo(double x, double y, double z, float yRot, float xRot) {
        moveTo(x, y, z, yRot, xRot);
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double dx, double dy, double dz) {
        setDeltaMovement(new Vec3(dx, dy, dz));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public AABB getBoundingBox() {
        double half = type.getWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + type.getHeight(), z + half);
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.getX(), other.getY(), other.getZ());
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean closerThan(Entity other, double distance) {
        return distanceToSqr(other) < distance * distance;
    }

    // ---- state flags ----

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isCrouching() {
        // Follows the shift key, whereas Minecraft's isCrouching checks for the crouching pose.
        return shiftKeyDown;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        remainingFireTicks = ticks;
    }

    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20));
    }

    public void clearFire() {
        remainingFireTicks = 0;
    }

    public boolean hasPermissions(int level) {
        // Fixed false; Minecraft compares the entity's permission level with the requested one, so
        // level 0 passes there.
        return false;
    }

    // ---- names ----

    public Component getName() {
        Component name = getCustomName();
        return name != null ? name : getTypeName();
    }

    protected Component getTypeName() {
        return type.getDescription();
    }

    public Component getDisplayName() {
        return getName();
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component name) {
        this.customName = name;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public String getScoreboardName() {
        return getStringUUID();
    }

    @Override
    public void sendSystemMessage(Component message) {
    }

    public Vec2 getRotationVector() {
        return new Vec2(xRot, yRot);
    }

    protected int getPermissionLevel() {
        return 0;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), getRotationVector(),
                level instanceof ServerLevel serverLevel ? serverLevel : null, getPermissionLevel(),
                getName().getString(), getDisplayName(), getServer(), this);
    }

    // ---- tags and data ----

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    /** NeoForge's per-entity free-form NBT, kept across saves. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- drops ----

    public ItemEntity spawnAtLocation(ItemLike item) {
        return spawnAtLocation(new ItemStack(item), 0.0F);
    }

    public ItemEntity spawnAtLocation(ItemStack stack) {
        return spawnAtLocation(stack, 0.0F);
    }

    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level == null || level.isClientSide()) return null;
        ItemEntity drop = new ItemEntity(level, x, y + yOffset, z, stack);
        drop.setDefaultPickUpDelay();
        if (capturedDrops != null) capturedDrops.add(drop);
        else level.addFreshEntity(drop);
        return drop;
    }

    /** NeoForge: while a collection is set, drops go into it instead of the level. Returns the one set before. */
    public java.util.Collection<ItemEntity> captureDrops(java.util.Collection<ItemEntity> drops) {
        java.util.Collection<ItemEntity> before = capturedDrops;
        capturedDrops = drops;
        return before;
    }

    public java.util.Collection<ItemEntity> captureDrops() {
        return capturedDrops;
    }

    // ---- saving ----

    public boolean save(CompoundTag tag) {
        if (isRemoved() && !removalReason.shouldSave()) return false;
        tag.putString("id", String.valueOf(EntityType.getKey(type)));
        saveWithoutId(tag);
        return true;
    }

    /**
     * Writes far fewer keys than Minecraft, with no motion, fire, fall distance or air. It stores
     * the custom name as plain text, which load turns back into a literal, so styling and
     * translations are lost.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(x));
        pos.add(DoubleTag.valueOf(y));
        pos.add(DoubleTag.valueOf(z));
        tag.put("Pos", pos);
        tag.putFloat("Yaw", yRot);
        tag.putFloat("Pitch", xRot);
        tag.putUUID("UUID", uuid);
        tag.putBoolean("Invulnerable", invulnerable);
        if (customName != null) tag.putString("CustomName", customName.getString());
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) list.add(net.minecraft.nbt.StringTag.valueOf(t));
            tag.put("Tags", list);
        }
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        CompoundTag attachments = serializeAttachments(level == null ? null : level.registryAccess());
        if (attachments != null) tag.put(ATTACHMENTS_NBT_KEY, attachments);
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        if (pos.size() == 3) setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        yRot = tag.getFloat("Yaw");
        xRot = tag.getFloat("Pitch");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        invulnerable = tag.getBoolean("Invulnerable");
        if (tag.contains("CustomName")) customName = Component.literal(tag.getString("CustomName"));
        tags.clear();
        ListTag list = tag.getList("Tags", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) tags.add(list.getString(i));
        if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData");
        if (tag.contains(ATTACHMENTS_NBT_KEY)) {
            deserializeAttachments(level == null ? null : level.registryAccess(), tag.getCompound(ATTACHMENTS_NBT_KEY));
        }
        readAdditionalSaveData(tag);
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + x + ", y=" + y
                + ", z=" + z + "]";
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return destroy;
        }

        public boolean shouldSave() {
            return save;
        }
    }
}
