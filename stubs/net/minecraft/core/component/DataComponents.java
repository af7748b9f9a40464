// Stand-in for Minecraft's DataComponents: the vanilla item data component types, registered under minecraft:<name>.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.util.Unit;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.Unbreakable;

import java.util.function.UnaryOperator;

public class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data",
            b -> b.persistent(CustomData::copyTag, t -> CustomData.of((CompoundTag) t)));
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size", DataComponents::intType);
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage", DataComponents::intType);
    public static final DataComponentType<Integer> DAMAGE = register("damage", DataComponents::intType);
    public static final DataComponentType<Unbreakable> UNBREAKABLE = register("unbreakable",
            b -> b.persistent(u -> ByteTag.valueOf(u.showInTooltip()),
                    t -> new Unbreakable(((NumericTag) t).getAsByte() != 0)));
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", DataComponents::textType);
    public static final DataComponentType<Component> ITEM_NAME = register("item_name", DataComponents::textType);
    public static final DataComponentType<Rarity> RARITY = register("rarity",
            b -> b.persistent(r -> StringTag.valueOf(r.name()), t -> Rarity.valueOf(t.getAsString())));
    /**
     * This type is transient here, with no codecs, and so is CONTAINER; Minecraft saves and syncs
     * both.
     */
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS =
            register("attribute_modifiers", b -> b);
    public static final DataComponentType<Integer> REPAIR_COST = register("repair_cost", DataComponents::intType);
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = register("enchantment_glint_override",
            b -> b.persistent(ByteTag::valueOf, t -> ((NumericTag) t).getAsByte() != 0)
                    .networkSynchronized(ByteBufCodecs.BOOL));
    public static final DataComponentType<Unit> FIRE_RESISTANT = register("fire_resistant",
            b -> b.persistent(u -> ByteTag.ONE, t -> Unit.INSTANCE));
    public static final DataComponentType<ItemContainerContents> CONTAINER = register("container", b -> b);
    public static final DataComponentType<Unit> HIDE_TOOLTIP = register("hide_tooltip",
            b -> b.persistent(u -> ByteTag.ONE, t -> Unit.INSTANCE));

    /**
     * No range is checked, unlike Minecraft, where max stack size must be 1 to 99, max damage
     * positive, and damage and repair cost non-negative.
     */
    private static DataComponentType.Builder<Integer> intType(DataComponentType.Builder<Integer> b) {
        return b.persistent(IntTag::valueOf, t -> ((NumericTag) t).getAsInt()).networkSynchronized(ByteBufCodecs.VAR_INT);
    }

    /**
     * This keeps only the plain string, dropping style, and adds no stream codec, unlike
     * Minecraft's name components.
     */
    private static DataComponentType.Builder<Component> textType(DataComponentType.Builder<Component> b) {
        return b.persistent(c -> StringTag.valueOf(c.getString()), t -> Component.literal(t.getAsString()));
    }

    private static <T> DataComponentType<T> register(String name, UnaryOperator<DataComponentType.Builder<T>> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, "minecraft:" + name,
                builder.apply(DataComponentType.builder()).build());
    }
}
