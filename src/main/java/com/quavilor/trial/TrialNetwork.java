/*
 * Defines a client-to-server payload carrying a quest id and an index, registers its codec and
 * handler, and on receipt hands the pair to TrialPool.action on the server thread.
 */
package com.quavilor.trial;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Trial pool packets sent from the client to the server. */
public final class TrialNetwork {
    private TrialNetwork() {
    }

    public record PoolAction(String quest, int index) implements CustomPacketPayload {
        public static final Type<PoolAction> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("quavilor", "trial_pool"));
        /**
         * Encodes the quest as a UTF-8 string followed by the index as a VarInt.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, PoolAction> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, PoolAction::quest, ByteBufCodecs.VAR_INT, PoolAction::index,
                PoolAction::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public static void register(PayloadRegistrar registrar) {
        registrar.playToServer(PoolAction.TYPE, PoolAction.STREAM_CODEC, TrialNetwork::onAction);
    }

    private static void onAction(PoolAction packet, IPayloadContext context) {
        // enqueueWork defers the handling to the server's main thread instead of the network
        // thread.
        context.enqueueWork(() -> {
            // Only a server-side player triggers the action; for any other sender the packet is
            // ignored.
            if (context.player() instanceof ServerPlayer player) {
                TrialPool.action(player, packet.quest(), packet.index());
            }
        });
    }
}
