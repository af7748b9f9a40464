// Stand-in for NeoForge's IPayloadContext: who a received payload is for/from, and a way to run work on the main thread.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.LogicalSide;

public interface IPayloadContext {
    /** On the server the sending player; on the client the local player. */
    Player player();

    LogicalSide side();

    /** Sends a payload back the way this one came. */
    void reply(CustomPacketPayload payload);

    CompletableFuture<Void> enqueueWork(Runnable task);

    <T> CompletableFuture<T> enqueueWork(Supplier<T> task);
}
