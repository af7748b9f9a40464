package com.quavilor.spawner;

import com.quavilor.AscensionAttachments;
import com.quavilor.Config;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * The spawner's logic: while active and a player is in range, spawns waves of mobs
 * from the list in {@link com.quavilor.Config#spawnerMobs()}. The upgrade
 * math lives in {@link SpawnerUpgrades}.
 */
public final class CordonSpawnerBlockEntity extends BlockEntity {

    /**
     * With one fixed id, addOrReplacePermanentModifier replaces any earlier spawner modifier
     * instead of stacking a second.
     */
    private static final ResourceLocation HEALTH_MODIFIER =
            ResourceLocation.fromNamespaceAndPath("quavilor", "spawner_strength");

    private boolean active;
    /**
     * Each entry is 0..5: apply stops at 5 and read clamps to 0..5.
     */
    private final int[] tiers = new int[6]; // Copper, Iron, Gold, Emerald, Diamond, Netherite
    private int stars;
    private boolean breath;
    /**
     * Slots 0-5 follow the tiers, 6 is star credit (wave speed) and 7 is breath on/off. Raw values
     * can exceed the applied ceiling, so read them only through used(kind).
     */
    private final int[] used = new int[SpawnerUpgrades.KINDS];  // credit used per upgrade kind
    private int timer;

    public CordonSpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(SpawnerRegistry.CORDON_SPAWNER_ENTITY.get(), pos, state);
    }

    public boolean active() { return active; }

    public int maxQuantity() { return SpawnerUpgrades.maxQuantity(tiers); }

    public void setActive(boolean active) {
        if (this.active != active) {
            this.active = active;
            // Toggling restarts the count, so a freshly started spawner waits a full interval.
            this.timer = 0;
            setChanged();
        }
    }

    // ---- per-kind credit; the applied() max is the automatic clamp ----

    /** The applied credit ceiling for a kind (tier list; stars; breath). */
    public int applied(int kind) { return SpawnerUpgrades.applied(tiers, stars, breath, kind); }

    /** Credit currently in use for a kind, clamped into [0, applied]. */
    public int used(int kind) {
        return kind < 0 || kind >= used.length ? 0 : SpawnerUpgrades.clamp(used[kind], 0, applied(kind));
    }

    /** Set used credit for a kind; clamps into [0, applied]. */
    public void setUsed(int kind, int v) {
        if (kind < 0 || kind >= used.length) return;
        used[kind] = SpawnerUpgrades.clamp(v, 0, applied(kind));
        setChanged();
    }

    /** Every used slot, clamped to its applied ceiling. */
    private int[] usedNow() {
        // This is a clamped copy, because the raw array can hold loaded values above the current
        // ceiling.
        int[] u = new int[used.length];
        for (int i = 0; i < u.length; i++) u[i] = used(i);
        return u;
    }

    public int quantity() { return SpawnerUpgrades.quantity(usedNow()); }

    public int speed() { return used(SpawnerUpgrades.STAR); }

    public boolean breathOn() { return used(SpawnerUpgrades.BREATH) > 0; }

    /** Applied upgrades packed for the screen. */
    public int packedUpgrades() { return SpawnerUpgrades.packUpgrades(tiers, stars); }

    /** Used credit packed for the screen. */
    public int packedUsed() { return SpawnerUpgrades.packUsed(usedNow()); }

    public boolean breath() { return breath; }

    /** Outcome of applying one upgrade: DONE on success; MAXED on a spent kind;
     *  NOT_AN_UPGRADE for a non-upgrade kind. */
    public enum Applied { DONE, MAXED, NOT_AN_UPGRADE }

    /** Apply one upgrade by kind (0-5 tiers, -1 star, -3 breath). Raises that kind's
     *  applied level and sets its used credit to the new level. A maxed kind returns
     *  MAXED and changes nothing. */
    public Applied apply(int kind) {
        if (kind >= 0 && kind < 6) {
            if (tiers[kind] >= SpawnerUpgrades.MAX_EACH) return Applied.MAXED;
            tiers[kind]++;
            // Upgrading refills used credit to the new level, replacing any lower setting chosen
            // on the screen.
            used[kind] = tiers[kind];
        } else if (kind == -1) {
            if (stars >= SpawnerUpgrades.MAX_EACH) return Applied.MAXED;
            stars++;
            used[SpawnerUpgrades.STAR] = stars;
        } else if (kind == -3) {
            if (breath) return Applied.MAXED;
            breath = true;
            // Breath has one level. Used credit 1 means on.
            used[SpawnerUpgrades.BREATH] = 1;
        } else {
            // Unknown kinds change nothing and do not mark the entity changed.
            return Applied.NOT_AN_UPGRADE;
        }
        setChanged();
        return Applied.DONE;
    }

    /** One chat line naming what an upgrade kind does now, for click feedback. */
    public String describe(int kind) {
        if (kind >= 0 && kind < 6) {
            return SpawnerUpgrades.TIER_NAMES[kind] + " " + tiers[kind]
                    + "/5: up to " + maxQuantity() + " per wave";
        }
        if (kind == -1) {
            // This uses applied stars. Right after apply, used(6) equals stars, so the text
            // matches the live interval.
            return "Nether Star " + stars + "/5: a wave every "
                    + seconds(SpawnerUpgrades.intervalTicks(stars));
        }
        // Every kind other than 0-5 and -1 gets this text.
        return "Dragon's Breath: no spawn restrictions (day, light, any block)";
    }

    /** Total upgrades placed so far. */
    public int upgrades() { return SpawnerUpgrades.upgradeCount(tiers, stars, breath); }

    /** The health/damage multiplier a mob spawned from this spawner gets right now. */
    public double strength() {
        double per;
        // Reading the config can throw before it is loaded. In that case 0.1 per upgrade is used.
        try { per = Config.SPAWNER_STRENGTH_PER_UPGRADE.get(); }
        catch (Throwable bootFallback) { per = 0.1D; } // default when the config can't be read
        // This counts applied upgrades, not used credit, so lowering credit on the screen does not
        // weaken mobs.
        return SpawnerUpgrades.strength(upgrades(), per);
    }

    public static String seconds(int ticks) {
        // At 20 ticks per second, 40 ticks gives "2 s" and 30 ticks gives "1.5 s".
        double s = ticks / 20.0;
        return (s == Math.floor(s) ? Long.toString((long) s) : String.format(Locale.ROOT, "%.1f", s)) + " s";
    }

    // ---- persistence ----

    /** Writes the saved fields into the tag. */
    public CompoundTag write(CompoundTag tag) {
        tag.putBoolean("active", active);
        tag.putIntArray("tiers", tiers.clone());
        tag.putInt("stars", stars);
        tag.putBoolean("breath", breath);
        tag.putIntArray("used", usedNow());
        return tag;
    }

    /** The saved fields for an item form, with active cleared so placing starts inactive. */
    public CompoundTag writeUpgrades() {
        CompoundTag tag = write(new CompoundTag());
        tag.putBoolean("active", false);
        return tag;
    }

    public void read(CompoundTag tag) {
        // Missing keys read as false, 0 or an empty array, so an empty tag loads an inactive
        // spawner with no upgrades.
        active = tag.getBoolean("active");
        int[] loaded = tag.getIntArray("tiers");
        for (int i = 0; i < tiers.length; i++) {
            // A shorter array pads with 0, and extra entries are ignored.
            tiers[i] = i < loaded.length ? SpawnerUpgrades.clamp(loaded[i], 0, SpawnerUpgrades.MAX_EACH) : 0;
        }
        stars = SpawnerUpgrades.clamp(tag.getInt("stars"), 0, SpawnerUpgrades.MAX_EACH);
        breath = tag.getBoolean("breath");
        // Tiers, stars and breath must be read before this loop, because a missing slot falls back
        // to applied(i), which depends on them. Loaded values stay unclamped here; used(kind)
        // clamps them on every read.
        int[] loadedUsed = tag.getIntArray("used");
        for (int i = 0; i < used.length; i++) {
            // A missing slot defaults to fully used.
            used[i] = i < loadedUsed.length ? loadedUsed[i] : applied(i);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        write(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        read(tag);
    }

    // ---- the wave loop ----

    public static void serverTick(Level level, BlockPos pos, BlockState state, CordonSpawnerBlockEntity spawner) {
        if (!(level instanceof ServerLevel sl)) return;
        spawner.tick(sl, pos);
    }

    private void tick(ServerLevel level, BlockPos pos) {
        if (!active) return;
        // With an interval of 40 ticks, the first check comes 40 ticks after activation. The
        // interval follows used star credit, not applied stars.
        if (++timer < SpawnerUpgrades.intervalTicks(speed())) return;
        // The timer resets before the player check, so a check with nobody in range, or a failed
        // wave, still costs a full interval.
        timer = 0;
        // A malformed mob id or an unreadable config ends this wave early. Mobs already added
        // stay.
        try {
            double range = Config.SPAWNER_PLAYER_RANGE.get();
            if (level.getNearestPlayer(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, range, false) == null) {
                return;
            }
            wave(level, pos);
        } catch (Throwable notReady) {
            // a failed wave just skips this tick
        }
    }

    private void wave(ServerLevel level, BlockPos pos) {
        List<String> authored = Config.spawnerMobs();
        if (authored.isEmpty()) return;

        // Offsets on x and z run from -radius to radius: radius 4 gives -4..4.
        int radius = Config.SPAWNER_RADIUS.get();
        AABB near = new AABB(pos).inflate(24, 12, 24);
        // This counts live mobs tagged by any Cordon Spawner, not only this one. The counting box
        // is the block inflated by 24 on x and z and 12 on y, independent of radius.
        long already = level.getEntitiesOfClass(LivingEntity.class, near,
                e -> e.isAlive() && Boolean.TRUE.equals(e.getData(AscensionAttachments.FROM_CORDON_SPAWNER))).size();
        // room goes negative when more mobs are nearby than allowed (max 20 with 23 nearby gives
        // -3). The loop then spawns nothing.
        int room = Config.SPAWNER_MAX_NEARBY.get() - (int) already;
        int toSpend = Math.min(quantity(), room);

        for (int i = 0; i < toSpend; i++) {
            // The pick is uniform, so an id listed twice is twice as likely.
            String id = authored.get(level.getRandom().nextInt(authored.size()));
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse(id)).orElse(null);
            // A mob that fails all six positions is skipped, so a wave can bring fewer mobs than
            // toSpend.
            for (int attempt = 0; attempt < 6; attempt++) {
                int dx = level.getRandom().nextInt(radius * 2 + 1) - radius;
                int dz = level.getRandom().nextInt(radius * 2 + 1) - radius;
                int dy = level.getRandom().nextInt(3) - 1;
                if (spawnOne(level, type, pos.offset(dx, dy, dz))) break; // up to six tries per mob
            }
        }
    }

    private boolean spawnOne(ServerLevel level, EntityType<?> type, BlockPos at) {
        BlockPos floor = at.below();
        BlockState floorState = level.getBlockState(floor);
        // An air floor is rejected even with Dragon's Breath.
        if (floorState.isAir()) return false; // needs a block below
        if (!breathOn()) { // without Dragon's Breath: sturdy floor and darkness required
            if (!floorState.isFaceSturdy(level, floor, Direction.UP)
                    || level.getMaxLocalRawBrightness(at) > 7) return false;
        }

        // A null type, or an entity that is not a Mob, only fails this attempt.
        Entity entity = type == null ? null : type.create(level);
        if (!(entity instanceof Mob mob)) return false;
        mob.moveTo(at.getX() + 0.5D, at.getY(), at.getZ() + 0.5D,
                level.getRandom().nextFloat() * 360.0F, 0.0F);
        // This is checked after moveTo, because the collision test uses the mob's bounding box at
        // its current position.
        if (!level.noCollision(mob)) return false;

        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(at), MobSpawnType.MOB_SUMMONED, null);
        mob.setData(AscensionAttachments.FROM_CORDON_SPAWNER, true); // the nearby cap counts these
        double strength = strength();
        // Stored in hundredths: strength 1.35 becomes 135.
        mob.setData(AscensionAttachments.SPAWNER_STRENGTH, (int) Math.round(strength * 100));
        AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
        // Only max health is changed here. ADD_MULTIPLIED_TOTAL with strength - 1 multiplies the
        // final value by strength: 1.5 turns 20 health into 30.
        if (health != null && strength > 1.0D) {
            health.addOrReplacePermanentModifier(new AttributeModifier(HEALTH_MODIFIER, strength - 1.0D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            // Without this the mob would keep its old health below the raised maximum.
            mob.setHealth(mob.getMaxHealth());
        }
        level.addFreshEntity(mob);
        return true;
    }
}
