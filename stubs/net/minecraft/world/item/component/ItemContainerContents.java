// Stand-in for Minecraft's ItemContainerContents: the stacks a container item (a shulker box) holds, slot by slot.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public record ItemContainerContents(List<ItemStack> items) {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());

    public ItemContainerContents {
        items = items.stream().map(ItemStack::copy).toList();
    }
}
