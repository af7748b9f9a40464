/*
 * Turns a shift-right-click with a charged tilling tool into a per-level harvest field. onUse
 * picks the origin (the soil under a clicked plant), drops nearby fields, records a new Field and
 * force-grows every plant in the 9x9x12 box through growAll, whose growing flag lets onGrow force
 * crop growth only during that pass. Later, onHarvest finds the field holding a broken ripe plant,
 * replants it from its own drops and multiplies the drops once per x/z column, while onLevelTick
 * marks unused columns with particles. All fields of a level live in the FARMS cache, loaded
 * lazily by farm() from the level attachment and written back in full by save() after each change.
 */
package com.quavilor.adamantium;

import com.quavilor.AscensionAttachments;
import com.quavilor.Config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AttachedStemBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.ChorusFlowerBlock;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.GrassBlock;
import net.minecraft.world.level.block.GrowingPlantBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.NyliumBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.block.CropGrowEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * The Adamantium hoe's charged effect. Shift + right-click with a charged hoe spends one charge
 * to arm a 9x9 harvest field around the clicked spot (the soil under a clicked plant), grows the
 * plants in and above it once, and makes every ripe harvest inside the field drop its crops
 * multiplied, once per spot. A field is removed after all 81 spots were harvested.
 *
 * Config: HOE_FIELD (on/off), HOE_HARVEST_MULTIPLIER (default 2), HOE_GROW_TICKS (default 64).
 */
@EventBusSubscriber(modid = "quavilor")
public final class HoeField {
    /**
     * Cap on how many same-plant blocks ground() walks down, so a very tall stack ends the search
     * after 24 steps.
     */
    private static final int COLUMN = 24;

    /** Field size: 4 blocks around the origin (9x9), from 3 layers below to 8 above. */
    private static final int RADIUS = 4;
    /**
     * The box spans dy -3..8, twelve layers, so growAll visits 12 * 81 = 972 positions per cast.
     */
    private static final int BELOW = 3, ABOVE = 8;

    private HoeField() {}

    /**
     * Any failure reading the charge switch or the config counts as off, so every handler returns
     * early.
     */
    private static boolean on() {
        try { return Adamantium.chargesOn() && Config.HOE_FIELD.get(); } catch (Throwable t) { return false; }
    }
    /**
     * Falls back to 2 if the config value can't be read; onUse narrows the result to a byte before
     * storing it.
     */
    private static int harvestTimes() {
        try { return Config.HOE_HARVEST_MULTIPLIER.get(); } catch (Throwable t) { return 2; }
    }

    /**
     * Key for a spot inside a field: x and z with y set to 0, so all layers of one column share a
     * key and one harvest uses up the whole column.
     */
    private static long column(BlockPos pos) { return BlockPos.asLong(pos.getX(), 0, pos.getZ()); }

    /**
     * times is the multiplier fixed when the field was armed; used holds the column keys already
     * harvested, at most 81 since a field covers 81 columns.
     */
    private static final class Field {
        final byte times;
        final Set<Long> used = new HashSet<>();
        Field(byte times) { this.times = times; }
    }
    /**
     * Maps each field's origin (BlockPos.asLong) to its Field; insertion order decides which field
     * fieldAt returns when boxes overlap.
     */
    private static final class Farm {
        final Map<Long, Field> fields = new LinkedHashMap<>();
    }
    /**
     * One Farm per level; weak keys let an unloaded level be dropped from the cache, while the
     * attachment keeps the persistent copy.
     */
    private static final Map<Level, Farm> FARMS = new WeakHashMap<>();

    /**
     * Returns the cached Farm or builds one from the attachment: entry i pairs field[i] with
     * times[i] and the list under used+i, reading stops at the shorter array, and a failed read
     * keeps whatever loaded so far, cached so it is not read again.
     */
    private static Farm farm(ServerLevel level) {
        Farm farm = FARMS.get(level);
        if (farm != null) return farm;
        farm = new Farm();
        try {
            CompoundTag tag = level.getData(AscensionAttachments.FARM);
            long[] keys = tag.getLongArray("field");
            byte[] times = tag.getByteArray("times");
            for (int i = 0; i < keys.length && i < times.length; i++) {
                Field field = new Field(times[i]);
                for (long p : tag.getLongArray("used" + i)) field.used.add(p);
                farm.fields.put(keys[i], field);
            }
        } catch (Throwable ignored) {}
        FARMS.put(level, farm);
        return farm;
    }

    /**
     * Rewrites the whole tag from the current map in iteration order, so each index matches what
     * farm() reads back; callers run it after every change.
     */
    private static void save(ServerLevel level, Farm farm) {
        try {
            CompoundTag tag = new CompoundTag();
            long[] keys = new long[farm.fields.size()];
            byte[] times = new byte[keys.length];
            int i = 0;
            for (Map.Entry<Long, Field> entry : farm.fields.entrySet()) {
                keys[i] = entry.getKey();
                times[i] = entry.getValue().times;
                long[] used = new long[entry.getValue().used.size()];
                int j = 0;
                for (long p : entry.getValue().used) used[j++] = p;
                tag.putLongArray("used" + i, used);
                i++;
            }
            tag.putLongArray("field", keys);
            tag.putByteArray("times", times);
            level.setData(AscensionAttachments.FARM, tag);
        } catch (Throwable ignored) {}
    }

    /**
     * A stack qualifies only with at least one charge, the till ability and Adamantium gear
     * status; any error counts as not charged.
     */
    public static boolean chargedHoe(ItemStack stack) {
        try {
            return Adamantium.charges(stack) > 0
                    && stack.canPerformAction(ItemAbilities.HOE_TILL)
                    && AdamantiumGear.isGear(stack);
        } catch (Throwable t) { return false; }
    }

    /** Whether the block counts as a growable plant. */
    static boolean plant(BlockState state) {
        Block block = state.getBlock();
        // Soil blocks (grass, nylium, farmland) are not plants.
        if (block instanceof GrassBlock || block instanceof NyliumBlock || block instanceof FarmBlock) return false;
        // Checked after the soil test because grass and nylium blocks are bonemealable too and
        // would otherwise count as plants.
        if (block instanceof BonemealableBlock
                || block instanceof CactusBlock
                || block instanceof SugarCaneBlock
                || block instanceof NetherWartBlock
                || block instanceof ChorusFlowerBlock
                || block instanceof GrowingPlantBlock
                || block instanceof AttachedStemBlock) return true;
        // Pumpkin and melon blocks match by registry id, so fruit grown from stems counts as a
        // plant.
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        return id != null && (id.toString().equals("minecraft:pumpkin") || id.toString().equals("minecraft:melon"));
    }

    /** Whether the plant is ready to harvest. */
    static boolean ripe(BlockState state) {
        // Crops ask their own max age; nether wart and sweet berries need age 3, cocoa age 2; a
        // state missing the property throws and counts as unripe.
        Block block = state.getBlock();
        try {
            if (block instanceof CropBlock crop) return crop.isMaxAge(state);
            if (block instanceof NetherWartBlock
                    || block instanceof SweetBerryBushBlock)
                return state.getValue(BlockStateProperties.AGE_3) >= 3;
            if (block instanceof CocoaBlock)
                return state.getValue(BlockStateProperties.AGE_2) >= 2;
        } catch (Throwable t) { return false; }
        return true; // plants without an age count as ripe
    }

    /**
     * Walks down the plant's own column (at most COLUMN blocks) to the first
     * different block, which is the soil the plant stands on.
     */
    private static BlockPos ground(Level level, BlockPos click, BlockState state) {
        // Example: clicking a sugar cane top at y=66 with cane at 65 and 64 and dirt at 63 walks
        // down to 64 and returns 63. Two GrowingPlantBlock kinds, such as a plant body and its
        // head, count as one column.
        BlockPos pos = click;
        for (int i = 0; i < COLUMN; i++) {
            BlockPos below = pos.below();
            BlockState belowState = level.getBlockState(below);
            if (belowState.getBlock() == state.getBlock()
                    || belowState.getBlock() instanceof GrowingPlantBlock
                            && state.getBlock() instanceof GrowingPlantBlock) {
                pos = below;
                continue;
            }
            return below; // first non-plant block down = the soil
        }
        // After 24 matching blocks the position under the last one is returned even if it is still
        // part of the plant.
        return pos.below();
    }

    /**
     * Matches any block whose id path contains budding; growAll gives these four times as many
     * random ticks.
     */
    static boolean budding(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return id != null && id.getPath().contains("budding");
    }

    /** shift + right-click with a charged hoe: grow + arm the field here. */
    @SubscribeEvent
    public static void onUse(PlayerInteractEvent.RightClickBlock event) {
        try {
        Player player = event.getEntity();
        ItemStack stack = event.getItemStack();
        // Runs on both sides, so the client also cancels the use and reports success; only the
        // server path below changes the world, the stack and the farm.
        if (!on() || !player.isShiftKeyDown() || !chargedHoe(stack)) return;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (!(player instanceof ServerPlayer serverPlayer) || !(serverPlayer.level() instanceof ServerLevel level)) return;

        BlockPos click = event.getPos();
        BlockState clicked = level.getBlockState(click);
        BlockPos origin = click;
        // For a plant the field anchors on its soil, so the 3-below/8-above box covers the plant
        // from the ground up.
        if (plant(clicked)) origin = ground(level, click, clicked);

        Farm farm = farm(level);
        // The new field replaces any field whose origin lies close to this one
        BlockPos anchorForField = origin;
        // Drops fields whose origin lies within 4 in x and z and within 11 in y; the new field
        // starts with no harvested columns.
        farm.fields.keySet().removeIf(key -> {
            BlockPos other = BlockPos.of(key);
            return Math.abs(other.getX() - anchorForField.getX()) <= RADIUS
                    && Math.abs(other.getZ() - anchorForField.getZ()) <= RADIUS
                    && Math.abs(other.getY() - anchorForField.getY()) <= BELOW + ABOVE;
        });
        // The multiplier is stored per field, so a later config change leaves fields already armed
        // untouched.
        farm.fields.put(origin.asLong(), new Field((byte) harvestTimes()));

        int grown = growAll(level, origin);                  // field AND above advance together
        // Spends one charge and resets the uses counter; the message below reads the charge count
        // after this write.
        Adamantium.write(stack, Adamantium.CHARGES_KEY, Adamantium.charges(stack) - 1);
        Adamantium.write(stack, Adamantium.USES_KEY, 0);
        save(level, farm);

        level.playSound(null, origin.getX() + 0.5, origin.getY() + 0.5, origin.getZ() + 0.5,
                SoundEvents.BONE_MEAL_USE, SoundSource.PLAYERS, 1.2f, 0.7f);
        // One particle burst above each of the 81 columns at origin height.
        for (int dx = -RADIUS; dx <= RADIUS; dx++) for (int dz = -RADIUS; dz <= RADIUS; dz++) {
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, origin.getX() + dx + 0.5,
                    origin.getY() + 1.1, origin.getZ() + dz + 0.5, 2, 0.25, 0.2, 0.25, 0.0);
        }
        serverPlayer.displayClientMessage(Component.literal("Harvest field (9x9): " + grown
                + " grown, ripe harvests drop x" + harvestTimes() + " once per spot (" + Adamantium.charges(stack) + " charges left)")
                .withStyle(ChatFormatting.GREEN), true);
        } catch (Throwable ignored) {}
    }

    /**
     * True only while growAll runs; onGrow reads it to tell forced growth from natural ticks.
     */
    private static boolean growing;

    /**
     * Returns how many positions changed. Crops jump straight to max age with flag 2 (clients are
     * updated, no neighbor updates) and count once; other plants and budding blocks get up to
     * ticks random ticks (default 64, so 256 for budding), stopping once the block no longer ticks
     * randomly, and count if a tick changed the state.
     */
    private static int growAll(ServerLevel level, BlockPos origin) {
        int grown = 0;
        int ticks;
        try { ticks = Config.HOE_GROW_TICKS.get(); } catch (Throwable t) { ticks = 64; }
        RandomSource random = level.getRandom();
        growing = true; // CropGrowEvent also fires on NATURAL ticks: only ours may pass
        try {
        for (int dy = -BELOW; dy <= ABOVE; dy++)
        for (int dx = -RADIUS; dx <= RADIUS; dx++)
        for (int dz = -RADIUS; dz <= RADIUS; dz++) {
            BlockPos pos = origin.offset(dx, dy, dz);
            // Unloaded positions are skipped rather than touched.
            if (!level.isLoaded(pos)) continue;
            BlockState state = level.getBlockState(pos);
            boolean budding = budding(state);
            if (!plant(state) && !budding) continue;
            if (state.getBlock() instanceof CropBlock crop && !crop.isMaxAge(state)) {
                level.setBlock(pos, crop.getStateForAge(crop.getMaxAge()), 2);
                grown++;
                continue;
            }
            // Other plants get real random-tick cycles, budding blocks four times as many.
            // Stop once the block no longer ticks randomly.
            int passes = budding ? ticks * 4 : ticks;
            boolean any = false;
            for (int i = 0; i < passes; i++) {
                BlockState current = level.getBlockState(pos);
                if (!current.isRandomlyTicking()) break;
                current.randomTick(level, pos, random);
                // Reference comparison works because block states are shared instances.
                if (level.getBlockState(pos) != current) any = true;
            }
            if (any || level.getBlockState(pos) != state) grown++;
        }
        } finally { growing = false; }
        return grown;
    }

    /**
     * Forcing GROW makes each random tick that growAll sends to a crop advance it; outside that
     * pass the event is left alone.
     */
    @SubscribeEvent
    public static void onGrow(CropGrowEvent.Pre event) {
        // Casting only: the charges advance the field in ONE instant, they must never speed up
        // natural growth in every loaded farm of the level
        if (growing) event.setResult(CropGrowEvent.Pre.Result.GROW);
    }

    /**
     * Linear scan in insertion order: the first field whose box (x/z within 4, dy -3..8 from its
     * origin) holds pos wins, null if none.
     */
    private static Map.Entry<Long, Field> fieldAt(Farm farm, BlockPos pos) {
        for (Map.Entry<Long, Field> entry : farm.fields.entrySet()) {
            BlockPos origin = BlockPos.of(entry.getKey());
            int dy = pos.getY() - origin.getY();
            if (Math.abs(pos.getX() - origin.getX()) <= RADIUS
                    && Math.abs(pos.getZ() - origin.getZ()) <= RADIUS
                    && dy >= -BELOW && dy <= ABOVE) return entry;
        }
        return null;
    }

    /**
     * True when the stack is a block item placing this very block, which is the item the replant
     * consumes.
     */
    static boolean seedOf(ItemStack stack, BlockState state) {
        return stack.getItem() instanceof BlockItem item
                && item.getBlock() == state.getBlock();
    }

    /**
     * The common c:seeds item tag; seed() falls back to item ids containing seed.
     */
    private static final TagKey<Item> SEEDS =
            TagKey.create(Registries.ITEM,
                    ResourceLocation.fromNamespaceAndPath("c", "seeds"));
    static boolean seed(ItemStack stack) {
        try { if (stack.is(SEEDS)) return true; } catch (Throwable ignored) {}
        // Any registered item containing "seed": wheat_seeds, beetroot_seeds, torchflower_seeds...
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id != null && id.getPath().contains("seed");
    }

    /** age-0 state of a ripe crop, null = not replantable */
    static BlockState replanted(BlockState state) {
        // Only crops, nether wart and cocoa replant; wart and cocoa keep their other properties,
        // such as cocoa's facing.
        Block block = state.getBlock();
        try {
            if (block instanceof CropBlock crop) return crop.getStateForAge(0);
            if (block instanceof NetherWartBlock)
                return state.setValue(BlockStateProperties.AGE_3, 0);
            if (block instanceof CocoaBlock)
                return state.setValue(BlockStateProperties.AGE_2, 0);
        } catch (Throwable ignored) {}
        return null;
    }

    /** ripe harvest inside any active field: drops multiplied once per spot, crops only */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onHarvest(BlockDropsEvent event) {
        try {
        if (!on() || !(event.getLevel() instanceof ServerLevel level)) return;
        BlockState state = event.getState();
        // Non-plants and unripe plants get neither replant nor bonus.
        if (!plant(state) || !ripe(state)) return;
        Farm farm = farm(level);
        if (farm.fields.isEmpty()) return;
        Map.Entry<Long, Field> entry = fieldAt(farm, event.getPos());
        if (entry == null) return;                 // outside every field: no charge effect
        Field field = entry.getValue();
        List<ItemEntity> drops = event.getDrops();
        // REPLANT: one dropped item that places this block is consumed and the plant returns immediately.
        BlockState replanted = replanted(state);
        // Replants only when the block is already gone: exactly one matching item is taken (count
        // minus one), then stacks left empty are removed from the drops.
        if (replanted != null && level.getBlockState(event.getPos()).isAir()) {
            for (ItemEntity drop : drops) {
                ItemStack stack = drop.getItem();
                if (stack == null || stack.isEmpty() || !seedOf(stack, state)) continue;
                drop.setItem(stack.copyWithCount(stack.getCount() - 1));
                level.setBlock(event.getPos(), replanted, 3);
                break;
            }
            drops.removeIf(drop -> drop.getItem() == null || drop.getItem().isEmpty());
        }
        // Set.add returns false for a column already harvested at any height, so a second harvest
        // there still replants but gets no bonus.
        if (!field.used.add(column(event.getPos()))) { save(level, farm); return; }   // spot taken in this field

        byte times = field.times;               // per-field multiplier
        List<ItemEntity> extra = new ArrayList<>();
        for (ItemEntity drop : drops) {
            ItemStack stack = drop.getItem();
            // Unstackable items and seeds are never multiplied.
            if (stack == null || stack.isEmpty() || stack.getMaxStackSize() <= 1 || seed(stack)) continue;
            // Example with times 2: 3 carrots become one stack of 6; 40 of a 64-stack item give
            // 80, kept as 64 in the original entity plus one new entity of 16 at the same spot.
            // The long product avoids int overflow.
            long total = (long) stack.getCount() * times;   // per-stack multiplication, overflow when > max
            int maxStack = Math.max(1, stack.getMaxStackSize());
            int first = (int) Math.min(maxStack, total);
            long rest = total - first;
            drop.setItem(stack.copyWithCount(first));
            while (rest > 0) {
                int part = (int) Math.min(maxStack, rest);
                rest -= part;
                ItemEntity more = new ItemEntity(drop.level(), drop.getX(), drop.getY(), drop.getZ(),
                        stack.copyWithCount(part));
                more.setDefaultPickUpDelay();
                extra.add(more);
            }
        }
        drops.addAll(extra);
        // Once 81 distinct columns were harvested the field is removed.
        if (field.used.size() >= (RADIUS * 2 + 1) * (RADIUS * 2 + 1)) farm.fields.remove(entry.getKey()); // done, faded
        save(level, farm);
        } catch (Throwable ignored) {}
    }

    /** once a second: particles over unharvested spots of each active field */
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        try {
        // Runs every 20 game ticks, once a second.
        if (!on() || !(event.getLevel() instanceof ServerLevel level) || level.getGameTime() % 20L != 0) return;
        Farm farm = farm(level);
        if (farm.fields.isEmpty()) return;
        RandomSource random = level.getRandom();
        // Shared across fields and checked only before a field starts, so the last field may send
        // up to 5 particles beyond it.
        int budget = 300;                          // lag guard for loaded worlds
        for (Map.Entry<Long, Field> entry : farm.fields.entrySet()) {
            BlockPos origin = BlockPos.of(entry.getKey());
            if (!level.isLoaded(origin) || budget <= 0) continue;
            // Six random columns per field; used ones are skipped, not redrawn, so a nearly
            // finished field shows few particles.
            for (int i = 0; i < 6; i++) {
                int dx = random.nextInt(RADIUS * 2 + 1) - RADIUS;
                int dz = random.nextInt(RADIUS * 2 + 1) - RADIUS;
                if (entry.getValue().used.contains(BlockPos.asLong(origin.getX() + dx, 0, origin.getZ() + dz))) continue;
                budget--;
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER, origin.getX() + dx + 0.5,
                        origin.getY() + 1.2, origin.getZ() + dz + 0.5, 1, 0.25, 0.2, 0.25, 0.0);
            }
        }
        } catch (Throwable ignored) {}
    }
}
