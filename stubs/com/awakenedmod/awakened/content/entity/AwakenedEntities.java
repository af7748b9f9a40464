// Stand-in for Awakened's entity registrations: its foes (enforcer, stalker, overseer), the bosses' minions and the bosses.
package com.awakenedmod.awakened.content.entity;

import com.awakenedmod.awakened.Awakened;
import com.awakenedmod.awakened.content.entity.boss.AwakenedBossEntity;
import com.awakenedmod.awakened.content.entity.boss.BossMove;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class AwakenedEntities {
    public static final DeferredRegister<EntityType<?>> TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, Awakened.MODID);

    public static final Supplier<EntityType<AwakenedEnemy>> ENFORCER = foe("enforcer", 30.0, 5.0);
    public static final Supplier<EntityType<AwakenedEnemy>> STALKER = foe("stalker", 24.0, 6.0);
    public static final Supplier<EntityType<AwakenedEnemy>> SUPPRESSOR = foe("suppressor", 26.0, 4.0);
    public static final Supplier<EntityType<AwakenedEnemy>> OVERSEER = foe("overseer", 120.0, 8.0);
    public static final Supplier<EntityType<AwakenedBossEntity>> ARBITER = boss("arbiter", 400.0, 12.0);
    public static final Supplier<EntityType<AwakenedBossEntity>> SENTINEL = boss("sentinel", 350.0, 10.0);
    public static final Supplier<EntityType<AwakenedBossEntity>> LEVIATHAN = boss("leviathan", 500.0, 14.0);
    public static final Supplier<EntityType<AwakenedBossEntity>> VARKOS = boss("varkos", 450.0, 13.0);
    public static final Supplier<EntityType<AwakenedBossEntity>> ARCHEVOKER = boss("archevoker", 380.0, 11.0);
    public static final Supplier<EntityType<AwakenedEnemy>> ARCHEVOKER_CLONE = foe("archevoker_clone", 20.0, 4.0);
    public static final Supplier<EntityType<AwakenedEnemy>> EVOGATOR = foe("evogator", 24.0, 6.0);
    public static final Supplier<EntityType<AwakenedEnemy>> VEXPLODE = foe("vexplode", 14.0, 8.0);

    private AwakenedEntities() {
    }

    private static AttributeSupplier attributes(double health, double attack) {
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, health)
                .add(Attributes.ATTACK_DAMAGE, attack).build();
    }

    private static Supplier<EntityType<AwakenedEnemy>> foe(String name, double health, double attack) {
        return TYPES.register(name, () -> {
            EntityType<AwakenedEnemy> type = EntityType.Builder.<AwakenedEnemy>of(AwakenedEnemy::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).build(name);
            DefaultAttributes.put(type, attributes(health, attack));
            return type;
        });
    }

    private static Supplier<EntityType<AwakenedBossEntity>> boss(String name, double health, double attack) {
        return TYPES.register(name, () -> {
            EntityType<AwakenedBossEntity> type = EntityType.Builder.<AwakenedBossEntity>of(AwakenedEntities::newBoss,
                    MobCategory.MONSTER).sized(1.4F, 3.0F).build(name);
            DefaultAttributes.put(type, attributes(health, attack));
            return type;
        });
    }

    /** A boss with two moves: a slam on nearby players, and a roar that heals it a little. */
    private static AwakenedBossEntity newBoss(EntityType<AwakenedBossEntity> type, net.minecraft.world.level.Level level) {
        AwakenedBossEntity boss = new AwakenedBossEntity(type, level);
        boss.moves().add(new BossMove<AwakenedBossEntity>("slam", 20, 60, b -> {
            float damage = (float) b.getAttributeValue(Attributes.ATTACK_DAMAGE);
            AABB area = b.getBoundingBox().inflate(4.0, 2.0, 4.0);
            for (Player p : b.level().getEntitiesOfClass(Player.class, area, LivingEntity::isAlive)) {
                p.hurt(b.damageSources().mobAttack(b), damage);
            }
        }));
        boss.moves().add(new BossMove<AwakenedBossEntity>("roar", 30, 200, b -> b.heal(b.getMaxHealth() * 0.02F)));
        return boss;
    }
}
