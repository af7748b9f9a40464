// Stand-in for Minecraft's SpawnEggItem: an item that spawns a mob of its type where it is used.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class SpawnEggItem extends Item {
    private static final Map<EntityType<? extends Mob>, SpawnEggItem> BY_ID = new IdentityHashMap<>();

    private final int backgroundColor;
    private final int highlightColor;
    private final EntityType<?> defaultType;

    public SpawnEggItem(EntityType<? extends Mob> type, int backgroundColor, int highlightColor, Properties properties) {
        super(properties);
        this.defaultType = type;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
        if (type != null) BY_ID.put(type, this);
    }

    public static SpawnEggItem byId(EntityType<?> type) {
        return BY_ID.get(type);
    }

    public static Iterable<SpawnEggItem> eggs() {
        return BY_ID.values();
    }

    public int getColor(int tintIndex) {
        return tintIndex == 0 ? backgroundColor : highlightColor;
    }

    /**
     * The stack is ignored here, unlike Minecraft, which first reads an entity type from the
     * stack's entity data and falls back to the default type only when there is none.
     */
    public EntityType<?> getType(ItemStack stack) {
        return getDefaultType();
    }

    protected EntityType<?> getDefaultType() {
        return defaultType;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.SUCCESS;
        BlockPos pos = context.getClickedPos();
        // Unlike Minecraft, a clicked spawner is not switched to this mob here.
        if (!level.getBlockState(pos).canBeReplaced()) pos = pos.relative(context.getClickedFace());
        ItemStack stack = context.getItemInHand();
        if (getType(stack).spawn(serverLevel, pos, MobSpawnType.SPAWN_EGG) != null) {
            stack.consume(1, context.getPlayer());
        }
        return InteractionResult.CONSUME;
    }
}
