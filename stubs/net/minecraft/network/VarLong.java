// Stand-in for Minecraft's VarLong: 7-bits-per-byte variable-length long encoding.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class VarLong {
    public static long read(ByteBuf buf) {
        long result = 0L;
        int shift = 0;
        byte b;
        do {
            b = buf.readByte();
            result |= (long) (b & 0x7F) << shift;
            shift += 7;
            if (shift > 70) {
                throw new RuntimeException("VarLong too big");
            }
        } while ((b & 0x80) != 0);
        return result;
    }

    public static ByteBuf write(ByteBuf buf, long value) {
        while ((value & -128L) != 0L) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
        return buf;
    }
}
