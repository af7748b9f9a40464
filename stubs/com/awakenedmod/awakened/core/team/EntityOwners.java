// Stand-in for Awakened's EntityOwners: which player summoned an entity.
package com.awakenedmod.awakened.core.team;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;

public final class EntityOwners {
    private static final Map<Entity, UUID> OWNERS = new WeakHashMap<>();

    private EntityOwners() {
    }

    public static synchronized void setOwner(Entity entity, UUID owner) {
        if (owner == null) OWNERS.remove(entity);
        else OWNERS.put(entity, owner);
    }

    public static synchronized UUID ownerOf(Entity entity) {
        return entity == null ? null : OWNERS.get(entity);
    }
}
