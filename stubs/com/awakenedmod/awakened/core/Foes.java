// Stand-in for Awakened's Foes: whether a target is a foe a player's progress counts against.
package com.awakenedmod.awakened.core;

import com.awakenedmod.awakened.core.team.EntityOwners;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

public final class Foes {
    private Foes() {
    }

    /** Not the player, not another player, and nobody's summon or pet. */
    public static boolean counts(ServerPlayer player, LivingEntity target) {
        if (player == null || target == null || target == player || target instanceof Player) return false;
        if (EntityOwners.ownerOf(target) != null) return false;
        return !(target instanceof OwnableEntity owned && owned.getOwner() != null);
    }

    /** A kill counts against hostile foes only. */
    public static boolean countsAsKill(ServerPlayer player, LivingEntity target) {
        return counts(player, target) && target instanceof Enemy;
    }
}
