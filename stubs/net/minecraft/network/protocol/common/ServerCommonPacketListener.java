// Stand-in for Minecraft's ServerCommonPacketListener: the server side's handler of common packets.
package net.minecraft.network.protocol.common;

import net.minecraft.network.PacketListener;

public interface ServerCommonPacketListener extends PacketListener {
    void handleCustomPayload(ServerboundCustomPayloadPacket packet);
}
