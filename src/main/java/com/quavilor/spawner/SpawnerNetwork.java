/*
 * Defines and handles the three packets for the Cordon Spawner screen. An Open or Action packet
 * from the client is handled on the server thread and ignored when the player is more than 8
 * blocks from the block centre or the block entity is missing. A TOGGLE action flips active. A
 * SET_USED action is decoded into a kind and a value for setUsed. After a recognized action, and
 * after an Open, the server sends a fresh State to that player only. On the client, a State opens
 * SpawnerScreen, and any failure is logged and reported in chat.
 */
package com.quavilor.spawner;

import com.quavilor.client.SpawnerScreen;
import com.quavilor.trial.TrialNetwork;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.LoggerFactory;

/**
 * Packets for the Cordon Spawner screen: the server sends a {@link State} after an
 * open or a change, and the client sends one {@link Action} per screen action for the
 * server to apply.
 */
public final class SpawnerNetwork {

    /**
     * Action 0 flips the spawner on or off. SET_USED starts a separate range of codes, so the two
     * cannot collide.
     */
    public static final int TOGGLE = 0;
    public static final int SET_USED = 1000; // + kind*16 + value, kinds 0-7, value 0-15

    /** The wire action for setting a kind's used credit (value clamped into 0..15; the server clamps to applied). */
    public static int setUsed(int kind, int used) {
        // Only the value is clamped here, and the kind is passed through unchanged. For example,
        // setUsed(2, 20) gives 1000 + 32 + 15 = 1047, and a negative value sends 0.
        return SET_USED + kind * 16 + Math.max(0, Math.min(15, used));
    }

    private SpawnerNetwork() { }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Both sides register under the same version string "3", and the trial packets below are
        // registered under it too.
        PayloadRegistrar registrar = event.registrar("3");
        registrar.playToClient(State.TYPE, State.STREAM_CODEC, SpawnerNetwork::onState);
        registrar.playToServer(Action.TYPE, Action.STREAM_CODEC, SpawnerNetwork::onAction);
        // Lets a client ask the server for a State, so the screen can open without a block
        // interaction.
        registrar.playToServer(Open.TYPE, Open.STREAM_CODEC, SpawnerNetwork::onOpen);
        // the trial packets share this registrar
        TrialNetwork.register(registrar);
    }

    /** Client -> server: asks for a spawner's state so its screen can open. */
    public record Open(BlockPos pos) implements CustomPacketPayload {
        public static final Type<Open> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("quavilor", "spawner_open"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Open> STREAM_CODEC =
                StreamCodec.composite(BlockPos.STREAM_CODEC, Open::pos, Open::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Server -> client: the spawner's current state. */
    public record State(BlockPos pos, int flags, int used, int upgrades) implements CustomPacketPayload {
        public static final Type<State> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("quavilor", "spawner_state"));
        public static final StreamCodec<RegistryFriendlyByteBuf, State> STREAM_CODEC =
                StreamCodec.composite(BlockPos.STREAM_CODEC, State::pos,
                        ByteBufCodecs.VAR_INT, State::flags,
                        ByteBufCodecs.VAR_INT, State::used,
                        ByteBufCodecs.VAR_INT, State::upgrades,
                        State::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client -> server: one screen action. */
    public record Action(BlockPos pos, int action) implements CustomPacketPayload {
        public static final Type<Action> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("quavilor", "spawner_action"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Action> STREAM_CODEC =
                StreamCodec.composite(BlockPos.STREAM_CODEC, Action::pos,
                        ByteBufCodecs.VAR_INT, Action::action,
                        Action::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    private static void onOpen(Open open, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer sp)) return;
            BlockPos pos = open.pos();
            // 64 is 8 squared, so requests from more than 8 blocks from the block centre are
            // dropped.
            if (sp.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) > 64.0D) return;
            CordonSpawnerBlockEntity spawner = CordonSpawnerBlock.at(sp.level(), pos);
            if (spawner != null) openScreen(sp, pos, spawner);
        });
    }

    static State stateOf(BlockPos pos, CordonSpawnerBlockEntity spawner) {
        // Bit 0 is active and bit 1 means Dragon's Breath has been applied. The used credit and
        // the upgrades go in separate packed ints from the block entity.
        int flags = (spawner.active() ? 1 : 0) | (spawner.breath() ? 2 : 0);
        return new State(pos, flags, spawner.packedUsed(), spawner.packedUpgrades());
    }

    /** Server -> one player: push the spawner's state so their screen can show it. */
    static void openScreen(ServerPlayer sp, BlockPos pos, CordonSpawnerBlockEntity spawner) {
        // Only this player gets the packet, and other players with the screen open are not
        // updated.
        PacketDistributor.sendToPlayer(sp, stateOf(pos, spawner));
    }

    private static void onState(State state, IPayloadContext context) {
        context.enqueueWork(() -> {
            // A failure is logged, and the message appears in chat rather than on the action bar
            // because the overlay flag is false.
            try { SpawnerScreen.show(state); } catch (Throwable guiFailure) {
                // log and tell the player
                LoggerFactory.getLogger("quavilor")
                        .error("Cordon Spawner screen failed to open", guiFailure);
                if (context.player() != null) {
                    context.player().displayClientMessage(
                            Component.literal("Cordon Spawner screen failed: " + guiFailure)
                                    .withStyle(ChatFormatting.RED), false);
                }
            }
        });
    }

    private static void onAction(Action action, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer sp)) return;
            BlockPos pos = action.pos();
            if (sp.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) > 64.0D) return;
            CordonSpawnerBlockEntity spawner = CordonSpawnerBlock.at(sp.level(), pos);
            if (spawner == null) return;
            int code = action.action();
            // setActive also resets the wave timer, so a newly started spawner waits a full
            // interval before its first wave.
            if (code == TOGGLE) {
                spawner.setActive(!spawner.active());
            } else if (code >= SET_USED && code < SET_USED + 8 * 16) {
                // set a kind's used credit, clamped server-side into (0..applied)
                int rest = code - SET_USED;
                // Decodes the code back into a kind and a value. For example, 1047 leaves 47,
                // which gives kind 2 and value 15. setUsed ignores a kind outside its used array
                // and clamps the value to that kind's applied ceiling.
                spawner.setUsed(rest / 16, rest % 16);
            } else {
                // An unknown code changes nothing and sends no resync.
                return;
            }
            // A resync follows every recognized action, so the client screen shows the
            // server-clamped values.
            openScreen(sp, pos, spawner); // the sync to this screen
        });
    }
}
