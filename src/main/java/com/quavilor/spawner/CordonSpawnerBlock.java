/*
 * Handles player interaction with the Cordon Spawner block and hands the spawner's logic to its
 * block entity. A held item goes through upgradeKind into the entity's apply, and the result is
 * shown on the action bar. An empty-hand click by a server player sends the spawner's state
 * through SpawnerNetwork.openScreen. Breaking the block outside creative drops an item that
 * carries writeUpgrades() as custom data, and placing that item reads the tag back and leaves the
 * spawner inactive. The ticker runs the entity's serverTick each tick.
 */
package com.quavilor.spawner;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The Cordon Spawner block: right-click with a tier block, Nether Star or Dragon's Breath
 * to upgrade it, right-click with an empty hand to open its control screen. The item
 * dropped on break keeps the upgrades and places them back.
 */
public final class CordonSpawnerBlock extends Block implements EntityBlock {

    public CordonSpawnerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Maps an upgrade item to its kind, or null when the item is not an upgrade. */
    static Integer upgradeKind(ItemStack held) {
        // Returns 0-5 for the tier blocks, which are indexes into the entity's tiers array, -1 for
        // a Nether Star and -3 for Dragon's Breath. These are the only codes apply accepts, so a
        // non-null result never gives NOT_AN_UPGRADE.
        Item item = held.getItem();
        if (item == Items.COPPER_BLOCK) return 0;
        if (item == Items.IRON_BLOCK) return 1;
        if (item == Items.GOLD_BLOCK) return 2;
        if (item == Items.EMERALD_BLOCK) return 3;
        if (item == Items.DIAMOND_BLOCK) return 4;
        if (item == Items.NETHERITE_BLOCK) return 5;
        if (item == Items.NETHER_STAR) return -1;
        if (item == Items.DRAGON_BREATH) return -3;
        return null;
    }

    /**
     * Returns null when the position has no block entity or one of another class, and every caller
     * checks for that null.
     */
    static CordonSpawnerBlockEntity at(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof CordonSpawnerBlockEntity spawner ? spawner : null;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack held, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // For any other item, the click falls through to the block's default no-item handling.
        Integer kind = upgradeKind(held);
        if (kind == null) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        CordonSpawnerBlockEntity spawner = at(level, pos);
        if (spawner == null) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;

        // apply has already changed the spawner when it returns DONE. A maxed kind keeps the item
        // and still returns SUCCESS, so nothing else handles the click.
        if (spawner.apply(kind) == CordonSpawnerBlockEntity.Applied.MAXED) {
            player.displayClientMessage(
                    Component.literal("That upgrade is already maxed.").withStyle(ChatFormatting.GRAY), true);
            return ItemInteractionResult.SUCCESS;
        }
        // One item is used only after a DONE result, and creative players keep theirs.
        if (!player.isCreative()) held.shrink(1);
        // strength() is formatted to one decimal place, so a multiplier of 1.25 shows as "x1.3".
        player.displayClientMessage(Component.literal("Upgraded. "
                        + spawner.describe(kind)
                        + String.format(Locale.ROOT, ". Mobs: x%.1f health and damage",
                        spawner.strength()))
                .withStyle(ChatFormatting.GREEN), true);
        return ItemInteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        CordonSpawnerBlockEntity spawner = at(level, pos);
        // A client-side call or a non-server player gets PASS, so only the server sends the state
        // packet.
        if (spawner == null || !(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
        SpawnerNetwork.openScreen(sp, pos, spawner); // the sync to this screen
        return InteractionResult.SUCCESS;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // An item without custom data reads an empty tag. read then gives zero tiers, no stars and
        // no breath, and each used slot falls back to applied(i).
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CordonSpawnerBlockEntity spawner = at(level, pos);
        if (spawner != null) {
            // read also loads the saved "active" flag, so the next line has to come after it.
            spawner.read(data.copyTag()); // an item with upgrades places upgraded
            spawner.setActive(false);     // placing never starts a spawner
            // Marks the block entity as changed so the loaded upgrades are saved with the chunk.
            spawner.setChanged();
        }
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Creative breaks drop nothing. In survival this code makes the drop itself, so the item
        // carries the upgrades.
        if (!player.isCreative()) {
            CordonSpawnerBlockEntity spawner = at(level, pos);
            ItemStack drop = new ItemStack(SpawnerRegistry.CORDON_SPAWNER_ITEM.get());
            if (spawner != null) {
                drop.set(DataComponents.CUSTOM_DATA, CustomData.of(spawner.writeUpgrades()));
            }
            // The drop is spawned before super runs, while the block entity is still there to read
            // from.
            popResource(level, pos, drop);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    // block entity plumbing
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CordonSpawnerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Other block entity types get no ticker, and the cast below depends on this type check.
        if (type != SpawnerRegistry.CORDON_SPAWNER_ENTITY.get()) return null;
        return (l, pos, s, be) -> CordonSpawnerBlockEntity.serverTick(l, pos, s, (CordonSpawnerBlockEntity) be);
    }
}
