// Stand-in for Awakened's quest request: what a click on a Trials card row's pin or reroll sends, and the server's answer.
package com.awakenedmod.awakened.core.quest;

import com.awakenedmod.awakened.core.data.AwakenedAttachments;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record QuestRequest(int action, String quest) implements CustomPacketPayload {
    public static final int PIN = 0;
    public static final int REROLL = 1;
    public static final Type<QuestRequest> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("awakened", "quest_request"));
    public static final StreamCodec<RegistryFriendlyByteBuf, QuestRequest> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, QuestRequest::action, ByteBufCodecs.STRING_UTF8, QuestRequest::quest,
            QuestRequest::new);

    @Override
    public Type<QuestRequest> type() {
        return TYPE;
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToServer(TYPE, STREAM_CODEC, QuestRequest::handle);
    }

    /** Pins (or unpins) the trial, or rerolls its slot, then syncs the player. */
    private static void handle(QuestRequest request, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (request.action() == PIN) {
                QuestBoard.pin(player, request.quest());
            } else {
                QuestBoard.reroll(player, AwakenedAttachments.quests(player).slotOf(request.quest()));
            }
            QuestSystem.sync(player);
        });
    }
}
