// Stand-in for Minecraft's FriendlyByteBuf: a ByteBuf wrapper with VarInt, string, NBT, UUID and position helpers.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.WrappedByteBuf;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.UUID;

public class FriendlyByteBuf extends WrappedByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public ByteBuf getSource() { return buf; }

    public int readVarInt() { return VarInt.read(this); }
    public FriendlyByteBuf writeVarInt(int value) { VarInt.write(this, value); return this; }
    public long readVarLong() { return VarLong.read(this); }
    public FriendlyByteBuf writeVarLong(long value) { VarLong.write(this, value); return this; }
    public String readUtf() { return readUtf(MAX_STRING_LENGTH); }
    public String readUtf(int maxLength) { return Utf8String.read(this, maxLength); }
    public FriendlyByteBuf writeUtf(String text) { return writeUtf(text, MAX_STRING_LENGTH); }
    public FriendlyByteBuf writeUtf(String text, int maxLength) { Utf8String.write(this, text, maxLength); return this; }
    public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf()); }
    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) { return writeUtf(id.toString()); }
    public BlockPos readBlockPos() { return readBlockPos(this); }
    public FriendlyByteBuf writeBlockPos(BlockPos pos) { writeBlockPos(this, pos); return this; }
    public UUID readUUID() { return new UUID(readLong(), readLong()); }

    public FriendlyByteBuf writeUUID(UUID id) {
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
        return this;
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) { return type.getEnumConstants()[readVarInt()]; }
    public FriendlyByteBuf writeEnum(Enum<?> value) { return writeVarInt(value.ordinal()); }

    public byte[] readByteArray() {
        // No size check here; Minecraft rejects a length above the readable bytes before
        // allocating.
        byte[] bytes = new byte[readVarInt()];
        readBytes(bytes);
        return bytes;
    }

    public FriendlyByteBuf writeByteArray(byte[] bytes) {
        writeVarInt(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public CompoundTag readNbt() { return readNbt(this); }
    public FriendlyByteBuf writeNbt(Tag tag) { writeNbt(this, tag); return this; }

    public static BlockPos readBlockPos(ByteBuf buf) {
        return BlockPos.of(buf.readLong());
    }

    public static void writeBlockPos(ByteBuf buf, BlockPos pos) {
        buf.writeLong(pos.asLong());
    }

    /** A present flag byte, then the compound in binary NBT; null when absent. */
    public static CompoundTag readNbt(ByteBuf buf) {
        // The leading boolean flag is this stub's own; Minecraft has no such flag and reads the
        // first byte as the tag type, taking TAG_END as absent, so these bytes differ from its
        // format, and Minecraft also caps this read with a 2 MiB quota.
        if (!buf.readBoolean()) {
            return null;
        }
        try {
            return NbtIo.read(new ByteBufInputStream(buf));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void writeNbt(ByteBuf buf, Tag tag) {
        if (tag == null) {
            buf.writeBoolean(false);
            return;
        }
        if (!(tag instanceof CompoundTag compound)) {
            throw new IllegalArgumentException("Only compound tags are written: " + tag);
        }
        buf.writeBoolean(true);
        try {
            NbtIo.write(compound, new DataOutputStream(new ByteBufOutputStream(buf)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
