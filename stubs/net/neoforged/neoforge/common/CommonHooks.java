// Stand-in for NeoForge's CommonHooks: the places where vanilla code asks NeoForge's events for a decision.
package net.neoforged.neoforge.common;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.level.block.CropGrowEvent;

public final class CommonHooks {
    private CommonHooks() {
    }

    /** Posts CropGrowEvent.Pre; GROW forces growth, DO_NOT_GROW stops it, DEFAULT keeps the crop's own decision. */
    public static boolean canCropGrow(Level level, BlockPos pos, BlockState state, boolean def) {
        CropGrowEvent.Pre event = new CropGrowEvent.Pre(level, pos, state);
        NeoForge.EVENT_BUS.post(event);
        return event.getResult() == CropGrowEvent.Pre.Result.GROW
                || (event.getResult() == CropGrowEvent.Pre.Result.DEFAULT && def);
    }

    /** Posts CropGrowEvent.Post after a crop grew, with its state before and now. */
    public static void fireCropGrowPost(Level level, BlockPos pos, BlockState original) {
        NeoForge.EVENT_BUS.post(new CropGrowEvent.Post(level, pos, original, level.getBlockState(pos)));
    }

    /** Posts VanillaGameEvent for a game event in a level; false when a listener cancelled it. */
    public static boolean onVanillaGameEvent(Level level, net.minecraft.core.Holder<net.minecraft.world.level.gameevent.GameEvent> vanillaEvent,
                                             net.minecraft.world.phys.Vec3 pos,
                                             net.minecraft.world.level.gameevent.GameEvent.Context context) {
        net.neoforged.neoforge.event.VanillaGameEvent event =
                new net.neoforged.neoforge.event.VanillaGameEvent(level, vanillaEvent, pos, context);
        NeoForge.EVENT_BUS.post(event);
        return !event.isCanceled();
    }
}
