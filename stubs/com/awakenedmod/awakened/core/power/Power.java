// Stand-in for Awakened's Power: a class of powers with its name, theme colour and abilities.
package com.awakenedmod.awakened.core.power;

import java.util.List;

import net.minecraft.network.chat.Component;

public record Power(String id, int themeColor, List<Ability> abilities) {
    public Component displayName() {
        return Component.translatable("awakened.power." + id);
    }

    public Ability ability(String abilityId) {
        for (Ability a : abilities) {
            if (a.id().equals(abilityId)) return a;
        }
        return null;
    }
}
