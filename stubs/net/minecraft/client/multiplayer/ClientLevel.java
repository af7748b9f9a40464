// Stand-in for Minecraft's ClientLevel: the client's view of a level; in the one-JVM host it reads the server level it mirrors.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class ClientLevel extends Level {
    private final Level source;

    /**
     * Reads blocks, entities, registries and time from the source level, while Minecraft's
     * ClientLevel keeps its own copies filled from server packets.
     */
    public ClientLevel(Level source) {
        super(source.dimension(), true);
        this.source = source;
    }

    /** The level this view mirrors. */
    public Level source() {
        return source;
    }

    @Override
    public RegistryAccess registryAccess() {
        return source.registryAccess();
    }

    @Override
    public long getGameTime() {
        return source.getGameTime();
    }

    @Override
    public long getDayTime() {
        return source.getDayTime();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return source.getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return source.getBlockEntity(pos);
    }

    @Override
    public Entity getEntity(int id) {
        return source.getEntity(id);
    }

    @Override
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        return source.getEntities(except, box, predicate);
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        return source.getEntitiesOfClass(type, box, predicate);
    }
}
