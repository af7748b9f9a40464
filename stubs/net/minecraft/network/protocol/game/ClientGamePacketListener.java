// Stand-in for Minecraft's ClientGamePacketListener: the client's handler of in-game packets.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.common.ClientCommonPacketListener;

/**
 * Declares only five handlers in this stub, whereas Minecraft's listener has one per clientbound
 * game packet.
 */
public interface ClientGamePacketListener extends ClientCommonPacketListener {
    void handleSystemChat(ClientboundSystemChatPacket packet);

    void setTitleText(ClientboundSetTitleTextPacket packet);

    void setSubtitleText(ClientboundSetSubtitleTextPacket packet);

    void setTitlesAnimation(ClientboundSetTitlesAnimationPacket packet);

    void handleSoundEvent(ClientboundSoundPacket packet);
}
