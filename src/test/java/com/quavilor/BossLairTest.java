package com.quavilor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.awakenedmod.awakened.content.entity.boss.AwakenedBossEntity;
import com.awakenedmod.awakened.content.entity.boss.BossMove;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;

/** Bosses, minions, lairs and Awakened drops, driven through the host. Each test plays in its own far-off spot. */
class BossLairTest {
    private static final ServerLevel WORLD = Game.HOST.server.overworld();

    /** A fresh player standing at (x, 64, z). */
    private static ServerPlayer playerAt(int mastery, int x, int z) {
        ServerPlayer player = Game.player(mastery);
        player.setPos(x + 0.5, 64, z + 0.5);
        return player;
    }

    private static List<LivingEntity> near(String id, int x, int z) {
        return WORLD.getEntitiesOfClass(LivingEntity.class, new AABB(x - 64, 0, z - 64, x + 64, 128, z + 64),
                e -> e.isAlive() && BossRules.id(e).equals(id));
    }

    /** An entity of the type made and added to the world at (x, 64, z). */
    @SuppressWarnings("unchecked")
    private static <T extends LivingEntity> T spawn(String id, int x, int z) {
        T entity = (T) BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(id)).create(WORLD);
        entity.moveTo(x + 0.5, 64, z + 0.5, 0, 0);
        WORLD.addFreshEntity(entity);
        return entity;
    }

    @Test
    void scaledBossesChainTheirMovesWithNoCooldown() {
        AwakenedBossEntity boss = spawn("awakened:arbiter", 3600, 0);
        Game.HOST.tick(1);
        BossMove<?> slam = boss.moves().current();
        assertEquals(WORLD.getGameTime() + 20, boss.moves().readyAt(slam));
        Config.BOSS_NO_COOLDOWNS.set(false);
        try {
            boss.moves().start(slam);
            assertEquals(WORLD.getGameTime() + 20 + 60, boss.moves().readyAt(slam));
        } finally {
            Config.BOSS_NO_COOLDOWNS.set(true);
        }
    }

    @Test
    void sigilInALairStructureCallsItsBossBackOnce() {
        ServerPlayer player = playerAt(0, 3000, 0);
        player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(AscensionItems.LAIR_SIGIL.get(), 2));
        Game.HOST.placeStructure(WORLD, "awakened:arbiter_arena", new BlockPos(2990, 60, -10), new BlockPos(3010, 80, 10));

        assertEquals(InteractionResult.SUCCESS, Game.HOST.useOn(player, new BlockPos(3002, 63, 2), Direction.UP));
        assertEquals("actionbar: The lair answers. Cordon Arbiter returns.", Game.last(player));
        assertEquals(1, player.getMainHandItem().getCount());
        LivingEntity boss = near("awakened:arbiter", 3000, 0).get(0);
        assertEquals(new BlockPos(3002, 64, 2), boss.blockPosition());

        Game.HOST.useOn(player, new BlockPos(3002, 63, 2), Direction.UP);
        assertEquals("actionbar: It's already here.", Game.last(player));
        assertEquals(1, player.getMainHandItem().getCount());
        assertEquals(1, near("awakened:arbiter", 3000, 0).size());
    }

    @Test
    void sigilAnswersNothingOutsideALairAndIsKeptInCreative() {
        ServerPlayer player = playerAt(0, 3300, 0);
        player.setGameMode(GameType.CREATIVE);
        player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(AscensionItems.LAIR_SIGIL.get()));
        assertEquals(InteractionResult.FAIL, Game.HOST.useOn(player, new BlockPos(3300, 63, 0), Direction.UP));
        assertEquals("actionbar: No lair answers here. Use it where a lair boss lives.", Game.last(player));

        Game.HOST.placeStructure(WORLD, "awakened:evoker_spire", new BlockPos(3290, 60, -10), new BlockPos(3310, 80, 10));
        Game.HOST.useOn(player, new BlockPos(3300, 63, 0), Direction.UP);
        assertEquals("actionbar: The lair answers. Arch-Evoker returns.", Game.last(player));
        assertEquals(1, player.getMainHandItem().getCount());

        List<String> lines = new ItemStack(AscensionItems.LAIR_SIGIL.get())
                .getTooltipLines(Item.TooltipContext.EMPTY, player, TooltipFlag.NORMAL).stream().map(c -> c.getString()).toList();
        assertTrue(lines.contains("Works where the Cordon Arbiter, the Arch-Evoker or the Sentinel lives."), lines.toString());
    }
}
