// Stand-in for Minecraft's Block: a block type with its states, its item and the default block reactions.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

public class Block extends BlockBehaviour implements ItemLike {
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;
    private Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    @Override
    protected Block asBlock() {
        return this;
    }

    /** The holder this block has in the block registry (a direct holder before registration). */
    public Holder<Block> builtInRegistryHolder() {
        return BuiltInRegistries.BLOCK.wrapAsHolder(this);
    }

    /** The item whose BlockItem places this block, or AIR. */
    @Override
    public Item asItem() {
        if (item == null) {
            for (Item candidate : BuiltInRegistries.ITEM) {
                if (candidate instanceof BlockItem blockItem && blockItem.getBlock() == this) {
                    item = candidate;
                    break;
                }
            }
        }
        return item == null ? Items.AIR : item;
    }

    public static Block byItem(Item item) {
        return item instanceof BlockItem blockItem ? blockItem.getBlock() : Blocks.AIR;
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public MutableComponent getName() {
        return Component.translatable(getDescriptionId());
    }

    /** The loot table "<ns>:blocks/<path>" this block drops from. */
    public ResourceKey<LootTable> getLootTable() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return ResourceKey.create(Registries.LOOT_TABLE,
                ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath()));
    }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    }

    /** An entity walks onto this block. */
    public void stepOn(Level level, BlockPos pos, BlockState state, net.minecraft.world.entity.Entity entity) {
    }

    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        return state;
    }

    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity,
                              ItemStack tool) {
        dropResources(state, level, pos, blockEntity, player, tool);
    }

    /** Drops what the block drops (server side, when block drops are on), as NeoForge's BlockDropsEvent leaves them. */
    public static void dropResources(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity,
                                     net.minecraft.world.entity.Entity breaker, ItemStack tool) {
        if (!(level instanceof ServerLevel serverLevel) || !level.getGameRules().getBoolean(GameRules.RULE_DOBLOCKDROPS)) {
            return;
        }
        List<ItemEntity> drops = new ArrayList<>();
        for (ItemStack drop : getDrops(state, serverLevel, pos, blockEntity, breaker, tool)) {
            if (!drop.isEmpty()) drops.add(itemAt(level, pos, drop));
        }
        BlockDropsEvent event = new BlockDropsEvent(serverLevel, pos, state, blockEntity, drops, breaker, tool);
        // Only the item entities are spawned here; Minecraft also calls the state's after-break
        // hook, and NeoForge also drops the event's experience when the event isn't cancelled.
        if (!NeoForge.EVENT_BUS.post(event).isCanceled()) drops.forEach(level::addFreshEntity);
    }

    /** What breaking this state drops: its loot table when one is loaded, else a vanilla block's own item (most vanilla tables aren't shipped here). */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity) {
        return getDrops(state, level, pos, blockEntity, null, ItemStack.EMPTY);
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity,
                                           net.minecraft.world.entity.Entity breaker, ItemStack tool) {
        Block block = state.getBlock();
        if (state.isAir()) return new ArrayList<>();
        LootTable table = level.getServer().reloadableRegistries().getLootTable(block.getLootTable());
        if (table != LootTable.EMPTY) {
            LootParams.Builder params = new LootParams.Builder(level)
                    .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                    .withParameter(LootContextParams.BLOCK_STATE, state)
                    .withParameter(LootContextParams.TOOL, tool)
                    .withOptionalParameter(LootContextParams.THIS_ENTITY, breaker)
                    .withOptionalParameter(LootContextParams.BLOCK_ENTITY, blockEntity);
            return new ArrayList<>(table.getRandomItems(params.create(LootContextParamSets.BLOCK)));
        }
        List<ItemStack> drops = new ArrayList<>();
        Item own = block.asItem();
        if (own != Items.AIR && block.getLootTable().location().getNamespace().equals("minecraft")) {
            drops.add(new ItemStack(own));
        }
        return drops;
    }

    /** Drops a stack as an item entity near the block's centre (server side, when block drops are on). */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (level.isClientSide() || stack.isEmpty()
                || !level.getGameRules().getBoolean(GameRules.RULE_DOBLOCKDROPS)) {
            return;
        }
        level.addFreshEntity(itemAt(level, pos, stack));
    }

    private static ItemEntity itemAt(Level level, BlockPos pos, ItemStack stack) {
        double x = pos.getX() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5;
        double y = pos.getY() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5 - 0.125;
        double z = pos.getZ() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5;
        ItemEntity entity = new ItemEntity(level, x, y, z, stack);
        entity.setDefaultPickUpDelay();
        return entity;
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return "Block{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }

    /** A plant's random tick that ages it one step below max, through NeoForge's crop-grow hooks. */
    protected static void ageUp(BlockState state, ServerLevel level, BlockPos pos, IntegerProperty age, int max, boolean chance) {
        int now = state.getValue(age);
        if (now < max && CommonHooks.canCropGrow(level, pos, state, chance)) {
            level.setBlock(pos, state.setValue(age, now + 1), 2);
            CommonHooks.fireCropGrowPost(level, pos, state);
        }
    }

    /** Cactus and sugar cane: count the age to 15, then grow a block taller, up to maxHeight. */
    protected void growTaller(BlockState state, ServerLevel level, BlockPos pos, IntegerProperty age, int maxHeight) {
        BlockPos above = pos.above();
        if (!level.getBlockState(above).isAir()) return;
        int height = 1;
        while (level.getBlockState(pos.below(height)).is(this)) height++;
        if (height >= maxHeight) return;
        int now = state.getValue(age);
        if (CommonHooks.canCropGrow(level, above, state, true)) {
            if (now == 15) {
                level.setBlockAndUpdate(above, defaultBlockState());
                level.setBlock(pos, state.setValue(age, 0), 4);
            } else {
                level.setBlock(pos, state.setValue(age, now + 1), 4);
            }
            CommonHooks.fireCropGrowPost(level, pos, state);
        }
    }
}
