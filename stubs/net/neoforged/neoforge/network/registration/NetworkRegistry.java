// Stand-in for NeoForge's NetworkRegistry: the registered payloads, and their in-process delivery between server and client.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.LogicalSide;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Each sent payload is looked up by id, put through its codec in one buffer, and handed to the
 * other side's handler on the calling thread. NeoForge instead writes it to the network connection
 * and handles it when it arrives.
 */
public final class NetworkRegistry {
    private static final Map<ResourceLocation, Registration<?>> PAYLOADS = new HashMap<>();

    /** Host hook: the client-side player mirroring a server player, or null when that player has no client here. */
    public static Function<ServerPlayer, Player> clientPlayerOf = player -> null;
    /** Host hook: the server player of the local client, or null when no client is connected. */
    public static Supplier<ServerPlayer> serverPlayerOfClient = () -> null;

    private NetworkRegistry() {
    }

    record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> toClient,
            IPayloadHandler<T> toServer, String version) {
    }

    static synchronized <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> toClient, IPayloadHandler<T> toServer,
            String version) {
        ResourceLocation id = type.id();
        if (PAYLOADS.containsKey(id)) {
            throw new IllegalStateException("Payload " + id + " is already registered");
        }
        // The version is stored but never compared, whereas NeoForge matches payload versions
        // between both sides when a connection is negotiated.
        PAYLOADS.put(id, new Registration<>(type, codec, toClient, toServer, version));
    }

    public static synchronized boolean isRegistered(CustomPacketPayload.Type<?> type) {
        return PAYLOADS.containsKey(type.id());
    }

    /** Server to the client of {@code target}: encode, decode, kept in its connection's sent packets, then the client handler. */
    public static void sendToClient(ServerPlayer target, CustomPacketPayload payload) {
        Registration<CustomPacketPayload> registration = lookup(payload, true);
        Player receiver = clientPlayerOf.apply(target);
        CustomPacketPayload received = roundTrip(registration, payload, target);
        target.connection.send(new ClientboundCustomPayloadPacket(received));
        if (receiver != null) {
            registration.toClient().handle(received, new Context(receiver, LogicalSide.CLIENT, target));
        }
    }

    /** Local client to the server: encode, decode, then the server handler with the sending server player. */
    public static void sendToServer(CustomPacketPayload payload) {
        Registration<CustomPacketPayload> registration = lookup(payload, false);
        ServerPlayer sender = serverPlayerOfClient.get();
        if (sender == null) {
            throw new IllegalStateException("Cannot send " + payload.type().id() + " to the server: no connection");
        }
        CustomPacketPayload received = roundTrip(registration, payload, sender);
        registration.toServer().handle(received, new Context(sender, LogicalSide.SERVER, sender));
    }

    @SuppressWarnings("unchecked")
    private static synchronized Registration<CustomPacketPayload> lookup(CustomPacketPayload payload, boolean toClient) {
        Registration<CustomPacketPayload> registration = (Registration<CustomPacketPayload>) PAYLOADS.get(payload.type().id());
        if (registration == null) {
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " is not registered");
        }
        if ((toClient ? registration.toClient() : registration.toServer()) == null) {
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " may not be sent to the "
                    + (toClient ? "client" : "server"));
        }
        return registration;
    }

    private static CustomPacketPayload roundTrip(Registration<CustomPacketPayload> registration, CustomPacketPayload payload,
            ServerPlayer serverSide) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), serverSide.registryAccess());
        try {
            registration.codec().encode(buf, payload);
            CustomPacketPayload decoded = registration.codec().decode(buf);
            if (buf.readableBytes() > 0) {
                throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes()
                        + " bytes unread");
            }
            return decoded;
        } finally {
            buf.release();
        }
    }

    /** The context handed to a handler; work runs at once, since the host runs both sides on one thread. */
    private record Context(Player player, LogicalSide side, ServerPlayer connection) implements IPayloadContext {
        @Override
        public void reply(CustomPacketPayload payload) {
            if (side == LogicalSide.SERVER) {
                sendToClient(connection, payload);
            } else {
                sendToServer(payload);
            }
        }

        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            try {
                task.run();
                return CompletableFuture.completedFuture(null);
            } catch (Throwable t) {
                return CompletableFuture.failedFuture(t);
            }
        }

        @Override
        public <T> CompletableFuture<T> enqueueWork(Supplier<T> task) {
            try {
                return CompletableFuture.completedFuture(task.get());
            } catch (Throwable t) {
                return CompletableFuture.failedFuture(t);
            }
        }
    }
}
