// Stand-in for Minecraft's Ingredient: a test for which stacks may fill a recipe slot.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of(), null);

    private final List<ItemStack> stacks;
    private final TagKey<Item> tag;

    private Ingredient(List<ItemStack> stacks, TagKey<Item> tag) {
        this.stacks = stacks;
        this.tag = tag;
    }

    public static Ingredient of(ItemLike... items) {
        return of(Arrays.stream(items).map(ItemStack::new).toArray(ItemStack[]::new));
    }

    public static Ingredient of(ItemStack... stacks) {
        List<ItemStack> list = Arrays.stream(stacks).filter(s -> !s.isEmpty()).toList();
        return list.isEmpty() ? EMPTY : new Ingredient(list, null);
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(), tag);
    }

    /** Reads {"item": id} or {"tag": id}. */
    public static Ingredient fromJson(JsonElement json) {
        // Only one object is read, so an array of alternative items or tags, which the game
        // accepts for an ingredient, fails here.
        JsonObject entry = json.getAsJsonObject();
        if (entry.has("tag")) return of(TagKey.create(Registries.ITEM, ResourceLocation.parse(entry.get("tag").getAsString())));
        ResourceLocation id = ResourceLocation.parse(entry.get("item").getAsString());
        if (!BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalArgumentException("Unknown item " + id);
        return of(BuiltInRegistries.ITEM.get(id));
    }

    /** The stacks this ingredient accepts (a tag's items when built from a tag). */
    public ItemStack[] getItems() {
        if (tag == null) return stacks.toArray(ItemStack[]::new);
        List<ItemStack> items = new ArrayList<>();
        for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) items.add(new ItemStack(holder));
        return items.toArray(ItemStack[]::new);
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) return false;
        if (tag != null) return stack.is(tag);
        if (stacks.isEmpty()) return stack.isEmpty();
        for (ItemStack s : stacks) {
            if (stack.is(s.getItem())) return true;
        }
        return false;
    }

    public boolean isEmpty() {
        return tag == null && stacks.isEmpty();
    }
}
