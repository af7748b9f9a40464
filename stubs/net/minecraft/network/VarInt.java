// Stand-in for Minecraft's VarInt: 7-bits-per-byte variable-length int encoding.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class VarInt {
    public static int getByteSize(int value) {
        for (int i = 1; i < 5; i++) {
            if ((value & -1 << i * 7) == 0) {
                return i;
            }
        }
        return 5;
    }

    public static int read(ByteBuf buf) {
        int result = 0;
        int shift = 0;
        byte b;
        do {
            b = buf.readByte();
            result |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) {
                throw new RuntimeException("VarInt too big");
            }
        } while ((b & 0x80) != 0);
        return result;
    }

    public static ByteBuf write(ByteBuf buf, int value) {
        while ((value & -128) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return buf;
    }
}
