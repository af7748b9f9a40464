// Stand-in for Minecraft's BowItem: a projectile weapon that shoots arrows.
package net.minecraft.world.item;

import java.util.function.Predicate;

public class BowItem extends ProjectileWeaponItem {
    public BowItem(Properties properties) {
        super(properties);
    }

    @Override
    public Predicate<ItemStack> getAllSupportedProjectiles() {
        return ARROW_ONLY;
    }

    @Override
    public int getDefaultProjectileRange() {
        return 15;
    }
}
