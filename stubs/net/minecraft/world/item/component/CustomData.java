// Stand-in for Minecraft's CustomData: a free-form NBT compound kept on an item stack.
package net.minecraft.world.item.component;

import java.util.function.Consumer;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    /** Edits a copy of the stack's tag and stores it back (removing the component when it ends up empty). */
    public static void update(DataComponentType<CustomData> type, ItemStack stack, Consumer<CompoundTag> updater) {
        CompoundTag tag = stack.getOrDefault(type, EMPTY).copyTag();
        updater.accept(tag);
        if (tag.isEmpty()) {
            stack.remove(type);
        } else {
            stack.set(type, new CustomData(tag));
        }
    }

    public static void set(DataComponentType<CustomData> type, ItemStack stack, CompoundTag tag) {
        if (tag.isEmpty()) {
            stack.remove(type);
        } else {
            stack.set(type, of(tag));
        }
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    /** The tag itself, not to be modified. */
    public CompoundTag getUnsafe() {
        return tag;
    }

    public boolean contains(String key) {
        return tag.contains(key);
    }

    public boolean isEmpty() {
        return tag.isEmpty();
    }

    public CustomData update(Consumer<CompoundTag> updater) {
        CompoundTag copy = tag.copy();
        updater.accept(copy);
        return new CustomData(copy);
    }

    public boolean matchedBy(CompoundTag other) {
        // Each top-level key is compared by plain equality here, unlike Minecraft, which matches
        // partially, so a nested compound or list in the pattern only needs to be contained in the
        // stored one.
        for (String key : other.getAllKeys()) {
            if (!other.get(key).equals(tag.get(key))) return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof CustomData other && tag.equals(other.tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    @Override
    public String toString() {
        return tag.toString();
    }
}
