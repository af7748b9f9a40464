package com.quavilor.spawner;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * The Spawner Remote—link the world's Cordon Spawners, then right-click to switch them all
 * off, and again to switch them back on, no walking required.
 *
 * <p>Sneak-right-click a spawner to link it (again to unlink). A right-click then toggles the
 * whole link-set: if any linked spawner is still running, they all stop; if they're all already
 * off, they all start. Links live as a list of dimension+pos on the stack's custom data, so the
 * remote carries its own wiring and works from any dimension.
 */
public final class SpawnerRemoteItem extends Item {
    /**
     * Key of the link list inside the stack's custom data. Other custom-data keys are left alone.
     */
    private static final String LINKS = "links";

    public SpawnerRemoteItem(Properties properties) {
        super(properties);
    }

    /** A linked spawner: which dimension it's in, and its block position. */
    record Link(String dimension, long pos) {}

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.literal("Sneak and right-click a Cordon Spawner to link it.")
                .withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("Right-click to switch every linked spawner on or off.")
                .withStyle(ChatFormatting.GRAY));
        int linked = links(stack).size();
        lines.add(Component.literal(linked == 0 ? "No spawners linked yet."
                : (linked == 1 ? "1 spawner linked." : linked + " spawners linked."))
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    /** Reads the remote's spawner link list from its custom data. */
    static List<Link> links(ItemStack stack) {
        List<Link> out = new ArrayList<>();
        // Works on a copy, so the stack only changes when setLinks stores a new CustomData.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // A missing key or a non-compound list reads as empty, so a fresh remote has no links.
        ListTag list = tag.getList(LINKS, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            out.add(new Link(entry.getString("dim"), entry.getLong("pos")));
        }
        return out;
    }

    /** Writes the remote's spawner link list back to its custom data as a single, replaceable NBT list. */
    static void setLinks(ItemStack stack, List<Link> links) {
        // Starts from the existing custom data so that only the LINKS entry is replaced.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        ListTag list = new ListTag();
        for (Link link : links) {
            CompoundTag entry = new CompoundTag();
            entry.putString("dim", link.dimension());
            entry.putLong("pos", link.pos());
            list.add(entry);
        }
        tag.put(LINKS, list);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /** Shift-right-click a Cordon Spawner to link it; shift-right-click the same one to unlink. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        // Unless a sneaking player clicks a Cordon Spawner, return PASS and leave the click to
        // other handling.
        if (player == null || !player.isShiftKeyDown()
                || CordonSpawnerBlock.at(level, context.getClickedPos()) == null) {
            return InteractionResult.PASS;
        }

        ItemStack stack = context.getItemInHand();
        // Dimension id string plus BlockPos.asLong identify one block in one dimension, matching
        // what use() decodes.
        Link link = new Link(level.dimension().location().toString(), context.getClickedPos().asLong());
        List<Link> links = links(stack);
        // This is a toggle: remove if present, otherwise add. Because of that, the list never
        // gains a duplicate.
        boolean unlinked = links.remove(link);
        if (!unlinked) {
            links.add(link);
        }
        setLinks(stack, links);
        player.displayClientMessage(Component.literal((unlinked ? "Unlinked. " : "Linked. ")
                + links.size() + (links.size() == 1 ? " spawner" : " spawners") + " on this remote.")
                .withStyle(ChatFormatting.AQUA), true);
        return InteractionResult.SUCCESS;
    }

    /** Right-click the air to toggle every linked spawner across the server. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server side looks up and switches spawners. The client just reports success.
        if (level instanceof ServerLevel server) {
            List<Link> links = links(stack);
            if (links.isEmpty()) {
                player.displayClientMessage(Component.literal(
                        "No spawners linked. Shift-right-click a Cordon Spawner to link it.")
                        .withStyle(ChatFormatting.GRAY), true);
                // An empty link list still counts as a handled use.
                return InteractionResultHolder.success(stack);
            }

            List<CordonSpawnerBlockEntity> spawners = new ArrayList<>();
            int missing = 0;
            for (Link link : links) {
                ServerLevel l = server.getServer()
                        .getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(link.dimension())));
                BlockPos pos = BlockPos.of(link.pos());
                // isLoaded is checked first, so a link in an unloaded chunk counts as missing and
                // its block is not read.
                if (l == null || !l.isLoaded(pos) || CordonSpawnerBlock.at(l, pos) == null) {
                    missing++; // dimension gone, chunk not loaded, or the block was broken
                    continue;
                }
                spawners.add(CordonSpawnerBlock.at(l, pos));
            }

            // If anything's running, switch it all off; otherwise switch it all on.
            boolean turnOff = spawners.stream().anyMatch(CordonSpawnerBlockEntity::active);
            for (CordonSpawnerBlockEntity spawner : spawners) {
                spawner.setActive(!turnOff);
            }
            player.displayClientMessage(
                    Component.literal((turnOff ? "Turned off " : "Turned on ") + spawners.size()
                            + (spawners.size() == 1 ? " spawner." : " spawners.")
                            + (missing > 0 ? " " + missing + " out of reach (unloaded or gone)." : ""))
                            .withStyle(turnOff ? ChatFormatting.GRAY : ChatFormatting.GREEN),
                    true);
        }
        // Success on both sides, even when no spawner changed.
        return InteractionResultHolder.success(stack);
    }
}
