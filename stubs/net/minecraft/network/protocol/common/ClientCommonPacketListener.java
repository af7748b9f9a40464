// Stand-in for Minecraft's ClientCommonPacketListener: the client side's handler of common packets.
package net.minecraft.network.protocol.common;

import net.minecraft.network.PacketListener;

public interface ClientCommonPacketListener extends PacketListener {
    void handleCustomPayload(ClientboundCustomPayloadPacket packet);
}
