// Stand-in for Minecraft's LootContextParamSet: which loot inputs a kind of roll requires and allows.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.LinkedHashSet;
import java.util.Set;

public class LootContextParamSet {
    private final Set<LootContextParam<?>> required;
    private final Set<LootContextParam<?>> all;

    LootContextParamSet(Set<LootContextParam<?>> required, Set<LootContextParam<?>> optional) {
        this.required = Set.copyOf(required);
        Set<LootContextParam<?>> both = new LinkedHashSet<>(required);
        both.addAll(optional);
        this.all = Set.copyOf(both);
    }

    public Set<LootContextParam<?>> getRequired() {
        return required;
    }

    public Set<LootContextParam<?>> getAllowed() {
        return all;
    }

    public boolean isAllowed(LootContextParam<?> param) {
        return all.contains(param);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Set<LootContextParam<?>> required = new LinkedHashSet<>();
        private final Set<LootContextParam<?>> optional = new LinkedHashSet<>();

        public Builder required(LootContextParam<?> param) {
            // A parameter already marked optional is moved to required here, while the game's
            // builder throws IllegalArgumentException for this, and likewise in optional for one
            // already required.
            optional.remove(param);
            required.add(param);
            return this;
        }

        public Builder optional(LootContextParam<?> param) {
            if (!required.contains(param)) optional.add(param);
            return this;
        }

        public LootContextParamSet build() {
            return new LootContextParamSet(required, optional);
        }
    }
}
