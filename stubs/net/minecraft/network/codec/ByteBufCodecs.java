// Stand-in for Minecraft's ByteBufCodecs: the basic stream codecs (numbers, strings, NBT, collections, registries).
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.Utf8String;
import net.minecraft.network.VarInt;
import net.minecraft.network.VarLong;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.IntFunction;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((b, v) -> b.writeByte(v), ByteBuf::readByte);
    StreamCodec<ByteBuf, Short> SHORT = StreamCodec.of((b, v) -> b.writeShort(v), ByteBuf::readShort);
    StreamCodec<ByteBuf, Integer> UNSIGNED_SHORT = StreamCodec.of(ByteBuf::writeShort, ByteBuf::readUnsignedShort);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(VarLong::write, VarLong::read);
    StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    StreamCodec<ByteBuf, byte[]> BYTE_ARRAY = StreamCodec.of((b, v) -> {
        VarInt.write(b, v.length);
        b.writeBytes(v);
    }, b -> {
        byte[] bytes = new byte[VarInt.read(b)];
        b.readBytes(bytes);
        return bytes;
    });
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(FriendlyByteBuf.MAX_STRING_LENGTH);
    StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = StreamCodec.of(
            (b, v) -> FriendlyByteBuf.writeNbt(b, v),
            b -> {
                CompoundTag tag = FriendlyByteBuf.readNbt(b);
                if (tag == null) {
                    throw new IllegalStateException("Expected non-null compound tag");
                }
                return tag;
            });
    /**
     * Only compound tags go through this codec: encoding any other Tag fails the cast to
     * CompoundTag, and decoding never yields another kind, unlike Minecraft's TAG, which carries a
     * tag of any type.
     */
    StreamCodec<ByteBuf, Tag> TAG = COMPOUND_TAG.map(t -> t, t -> (CompoundTag) t);
    StreamCodec<ByteBuf, Optional<CompoundTag>> OPTIONAL_COMPOUND_TAG = StreamCodec.of(
            (b, v) -> FriendlyByteBuf.writeNbt(b, v.orElse(null)),
            b -> Optional.ofNullable(FriendlyByteBuf.readNbt(b)));

    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((b, v) -> Utf8String.write(b, v, maxLength), b -> Utf8String.read(b, maxLength));
    }

    static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return StreamCodec.of((b, v) -> {
            b.writeBoolean(v.isPresent());
            v.ifPresent(value -> codec.encode(b, value));
        }, b -> b.readBoolean() ? Optional.of(codec.decode(b)) : Optional.empty());
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(
            IntFunction<C> factory, StreamCodec<? super B, V> codec) {
        return collection(factory, codec, Integer.MAX_VALUE);
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(
            IntFunction<C> factory, StreamCodec<? super B, V> codec, int maxSize) {
        return StreamCodec.of((b, c) -> {
            // An oversized count throws IllegalStateException on both sides here, where Minecraft
            // throws an EncoderException when writing and a DecoderException when reading.
            if (c.size() > maxSize) {
                throw new IllegalStateException(c.size() + " elements exceeded max size of: " + maxSize);
            }
            VarInt.write(b, c.size());
            for (V v : c) {
                codec.encode(b, v);
            }
        }, b -> {
            int size = VarInt.read(b);
            if (size > maxSize) {
                throw new IllegalStateException(size + " elements exceeded max size of: " + maxSize);
            }
            C c = factory.apply(Math.min(size, 65536));
            for (int i = 0; i < size; i++) {
                c.add(codec.decode(b));
            }
            return c;
        });
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec.CodecOperation<B, V, C> collection(
            IntFunction<C> factory) {
        return codec -> collection(factory, codec);
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> collection(java.util.ArrayList::new, codec);
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return codec -> collection(java.util.ArrayList::new, codec, maxSize);
    }

    static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(
            IntFunction<? extends M> factory, StreamCodec<? super B, K> keys, StreamCodec<? super B, V> values) {
        return StreamCodec.of((b, m) -> {
            VarInt.write(b, m.size());
            m.forEach((k, v) -> {
                keys.encode(b, k);
                values.encode(b, v);
            });
        }, b -> {
            int size = VarInt.read(b);
            M m = factory.apply(Math.min(size, 65536));
            for (int i = 0; i < size; i++) {
                K k = keys.decode(b);
                m.put(k, values.decode(b));
            }
            return m;
        });
    }

    /** Writes an entry of the registry named by the key as its location, looked up in the buffer's registries. */
    static <T> StreamCodec<RegistryFriendlyByteBuf, T> registry(ResourceKey<? extends Registry<T>> registryKey) {
        // Entries go over the stream as their location string, unlike Minecraft, which writes each
        // entry's numeric registry id as a VarInt.
        return StreamCodec.of((b, v) -> {
            ResourceLocation id = b.registryAccess().registryOrThrow(registryKey).getKey(v);
            if (id == null) {
                throw new IllegalStateException("Can't find id for '" + v + "' in registry " + registryKey);
            }
            Utf8String.write(b, id.toString(), FriendlyByteBuf.MAX_STRING_LENGTH);
        }, b -> {
            ResourceLocation id = ResourceLocation.parse(Utf8String.read(b, FriendlyByteBuf.MAX_STRING_LENGTH));
            T value = b.registryAccess().registryOrThrow(registryKey).get(id);
            if (value == null) {
                throw new IllegalStateException("Unknown entry " + id + " in registry " + registryKey);
            }
            return value;
        });
    }

    static <T> StreamCodec<RegistryFriendlyByteBuf, Holder<T>> holderRegistry(ResourceKey<? extends Registry<T>> registryKey) {
        StreamCodec<RegistryFriendlyByteBuf, T> values = registry(registryKey);
        return StreamCodec.of((b, h) -> values.encode(b, h.value()),
                b -> b.registryAccess().registryOrThrow(registryKey).wrapAsHolder(values.decode(b)));
    }
}
