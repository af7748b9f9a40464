// Stand-in for Minecraft's FoodData: a player's food level, saturation and exhaustion.
package net.minecraft.world.food;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;

public class FoodData {
    public static final int MAX_FOOD = 20;
    public static final float MAX_EXHAUSTION = 40.0F;

    private int foodLevel = MAX_FOOD;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;
    private int tickTimer;
    private int lastFoodLevel = MAX_FOOD;

    public void eat(int food, float saturationModifier) {
        foodLevel = Math.max(0, Math.min(foodLevel + food, MAX_FOOD));
        saturationLevel = Math.max(0.0F, Math.min(saturationLevel + food * saturationModifier * 2.0F, foodLevel));
    }

    /** One player tick: exhaustion eats saturation then food; full food heals, empty food starves. */
    public void tick(Player player) {
        Difficulty difficulty = player.level().getDifficulty();
        lastFoodLevel = foodLevel;
        if (exhaustionLevel > 4.0F) {
            exhaustionLevel -= 4.0F;
            if (saturationLevel > 0.0F) {
                saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
            } else if (difficulty != Difficulty.PEACEFUL) {
                foodLevel = Math.max(foodLevel - 1, 0);
            }
        }
        boolean regen = player.level().getGameRules().getBoolean(GameRules.RULE_NATURAL_REGENERATION);
        if (regen && saturationLevel > 0.0F && player.isHurt() && foodLevel >= MAX_FOOD) {
            if (++tickTimer >= 10) {
                float amount = Math.min(saturationLevel, 6.0F);
                player.heal(amount / 6.0F);
                addExhaustion(amount);
                tickTimer = 0;
            }
        } else if (regen && foodLevel >= 18 && player.isHurt()) {
            if (++tickTimer >= 80) {
                player.heal(1.0F);
                addExhaustion(6.0F);
                tickTimer = 0;
            }
        } else if (foodLevel <= 0) {
            if (++tickTimer >= 80) {
                if (player.getHealth() > 10.0F || difficulty == Difficulty.HARD
                        || player.getHealth() > 1.0F && difficulty == Difficulty.NORMAL) {
                    player.hurt(player.damageSources().starve(), 1.0F);
                }
                tickTimer = 0;
            }
        } else {
            tickTimer = 0;
        }
    }

    public void addExhaustion(float exhaustion) {
        exhaustionLevel = Math.min(exhaustionLevel + exhaustion, MAX_EXHAUSTION);
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public int getLastFoodLevel() {
        return lastFoodLevel;
    }

    public boolean needsFood() {
        return foodLevel < MAX_FOOD;
    }

    public float getExhaustionLevel() {
        return exhaustionLevel;
    }

    public float getSaturationLevel() {
        return saturationLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public void setSaturation(float saturationLevel) {
        this.saturationLevel = saturationLevel;
    }

    public void setExhaustion(float exhaustionLevel) {
        this.exhaustionLevel = exhaustionLevel;
    }

    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("foodLevel")) {
            foodLevel = tag.getInt("foodLevel");
            tickTimer = tag.getInt("foodTickTimer");
            saturationLevel = tag.getFloat("foodSaturationLevel");
            exhaustionLevel = tag.getFloat("foodExhaustionLevel");
        }
    }

    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("foodLevel", foodLevel);
        tag.putInt("foodTickTimer", tickTimer);
        tag.putFloat("foodSaturationLevel", saturationLevel);
        tag.putFloat("foodExhaustionLevel", exhaustionLevel);
    }
}
