// Stand-in for NeoForge's ComponentItemHandler: an item's container component seen as an item handler's slots.
package net.neoforged.neoforge.items;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

public class ComponentItemHandler implements IItemHandler {
    private final ItemStack parent;
    private final DataComponentType<ItemContainerContents> component;
    private final int size;

    public ComponentItemHandler(ItemStack parent, DataComponentType<ItemContainerContents> component, int size) {
        this.parent = parent;
        this.component = component;
        this.size = size;
    }

    @Override
    public int getSlots() {
        return size;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        // A slot at or past size gives an empty stack here, while NeoForge throws for a slot
        // outside the handler.
        List<ItemStack> items = parent.getOrDefault(component, ItemContainerContents.EMPTY).items();
        return slot < items.size() ? items.get(slot).copy() : ItemStack.EMPTY;
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        ItemStack in = getStackInSlot(slot);
        int moved = in.isEmpty() || ItemStack.isSameItemSameComponents(in, stack)
                ? Math.min(stack.getCount(), stack.getMaxStackSize() - in.getCount()) : 0;
        if (moved > 0 && !simulate) set(slot, stack.copyWithCount(in.getCount() + moved));
        return stack.copyWithCount(stack.getCount() - Math.max(0, moved));
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack in = getStackInSlot(slot);
        int taken = Math.max(0, Math.min(amount, in.getCount()));
        if (!simulate) set(slot, in.copyWithCount(in.getCount() - taken));
        return in.copyWithCount(taken);
    }

    @Override
    public int getSlotLimit(int slot) {
        return Item.ABSOLUTE_MAX_STACK_SIZE;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        // Accepts every stack, unlike NeoForge, which refuses items that cannot fit inside
        // container items.
        return true;
    }

    private void set(int slot, ItemStack stack) {
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < size; i++) items.add(i == slot ? stack : getStackInSlot(i));
        parent.set(component, new ItemContainerContents(items));
    }
}
