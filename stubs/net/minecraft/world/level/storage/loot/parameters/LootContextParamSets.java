// Stand-in for Minecraft's LootContextParamSets: the input sets of the vanilla kinds of loot roll.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.function.Consumer;

public final class LootContextParamSets {
    private LootContextParamSets() {}

    public static final LootContextParamSet EMPTY = register(b -> {
    });
    public static final LootContextParamSet CHEST = register(b -> b.required(LootContextParams.ORIGIN)
            .optional(LootContextParams.THIS_ENTITY));
    public static final LootContextParamSet COMMAND = register(b -> b.required(LootContextParams.ORIGIN)
            .optional(LootContextParams.THIS_ENTITY));
    public static final LootContextParamSet GIFT = register(b -> b.required(LootContextParams.ORIGIN)
            .required(LootContextParams.THIS_ENTITY));
    public static final LootContextParamSet FISHING = register(b -> b.required(LootContextParams.ORIGIN)
            .required(LootContextParams.TOOL).optional(LootContextParams.THIS_ENTITY));
    public static final LootContextParamSet ENTITY = register(b -> b.required(LootContextParams.THIS_ENTITY)
            .required(LootContextParams.ORIGIN).required(LootContextParams.DAMAGE_SOURCE)
            .optional(LootContextParams.ATTACKING_ENTITY).optional(LootContextParams.DIRECT_ATTACKING_ENTITY)
            .optional(LootContextParams.LAST_DAMAGE_PLAYER));
    public static final LootContextParamSet BLOCK = register(b -> b.required(LootContextParams.BLOCK_STATE)
            .required(LootContextParams.ORIGIN).required(LootContextParams.TOOL)
            .optional(LootContextParams.THIS_ENTITY).optional(LootContextParams.BLOCK_ENTITY)
            .optional(LootContextParams.EXPLOSION_RADIUS));

    /**
     * Unlike Minecraft, where each set is registered under a name in a lookup table, this stub
     * only builds the set. It takes no name and records it nowhere, so a set cannot be found by
     * its id.
     */
    private static LootContextParamSet register(Consumer<LootContextParamSet.Builder> setup) {
        LootContextParamSet.Builder builder = LootContextParamSet.builder();
        setup.accept(builder);
        return builder.build();
    }
}
