// Stand-in for Minecraft's DataComponentType: the key of one kind of item data, with its (optional) NBT form and stream codec.
package net.minecraft.core.component;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

import java.util.function.Function;

public interface DataComponentType<T> {
    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    /** True when the component is not saved with the item. */
    boolean isTransient();

    StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec();

    /** Stand-in for the Codec: the value as NBT (only for persistent types). */
    Tag writeTag(T value);

    /** Stand-in for the Codec: reads the value back from writeTag's NBT. */
    T readTag(Tag tag);

    class Builder<T> {
        private Function<T, Tag> writer;
        private Function<Tag, T> reader;
        private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        /** Stand-in for persistent(Codec): how the value is written to and read from NBT. */
        public Builder<T> persistent(Function<T, Tag> writer, Function<Tag, T> reader) {
            this.writer = writer;
            this.reader = reader;
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        public Builder<T> cacheEncoding() {
            return this;
        }

        public DataComponentType<T> build() {
            return new Simple<>(writer, reader, streamCodec);
        }
    }

    class Simple<T> implements DataComponentType<T> {
        private final Function<T, Tag> writer;
        private final Function<Tag, T> reader;
        private final StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        Simple(Function<T, Tag> writer, Function<Tag, T> reader, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.writer = writer;
            this.reader = reader;
            this.streamCodec = streamCodec;
        }

        @Override
        public boolean isTransient() {
            return writer == null;
        }

        @Override
        public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
            if (streamCodec == null) {
                throw new IllegalStateException(this + " is not network synchronized");
            }
            return streamCodec;
        }

        @Override
        public Tag writeTag(T value) {
            if (writer == null) {
                throw new IllegalStateException(this + " is not persistent");
            }
            return writer.apply(value);
        }

        @Override
        public T readTag(Tag tag) {
            if (reader == null) {
                throw new IllegalStateException(this + " is not persistent");
            }
            return reader.apply(tag);
        }

        @Override
        public String toString() {
            ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
            return id != null ? id.toString() : "DataComponentType[unregistered]";
        }
    }
}
