// Stand-in for Minecraft's EquipmentSlotGroup: a set of equipment slots an item modifier applies in.
package net.minecraft.world.entity;

import java.util.function.Predicate;

public enum EquipmentSlotGroup {
    ANY("any", slot -> true),
    MAINHAND("mainhand", EquipmentSlot.MAINHAND),
    OFFHAND("offhand", EquipmentSlot.OFFHAND),
    HAND("hand", slot -> slot.getType() == EquipmentSlot.Type.HAND),
    FEET("feet", EquipmentSlot.FEET),
    LEGS("legs", EquipmentSlot.LEGS),
    CHEST("chest", EquipmentSlot.CHEST),
    HEAD("head", EquipmentSlot.HEAD),
    ARMOR("armor", EquipmentSlot::isArmor),
    BODY("body", EquipmentSlot.BODY);

    private final String key;
    private final Predicate<EquipmentSlot> predicate;

    EquipmentSlotGroup(String key, Predicate<EquipmentSlot> predicate) {
        this.key = key;
        this.predicate = predicate;
    }

    EquipmentSlotGroup(String key, EquipmentSlot slot) {
        this(key, s -> s == slot);
    }

    public static EquipmentSlotGroup bySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> MAINHAND;
            case OFFHAND -> OFFHAND;
            case FEET -> FEET;
            case LEGS -> LEGS;
            case CHEST -> CHEST;
            case HEAD -> HEAD;
            case BODY -> BODY;
        };
    }

    public boolean test(EquipmentSlot slot) {
        return predicate.test(slot);
    }

    public String getSerializedName() {
        return key;
    }
}
