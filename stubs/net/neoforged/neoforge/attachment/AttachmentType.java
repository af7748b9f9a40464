// Stand-in for NeoForge's AttachmentType: how an attachment's default is made, saved, copied on death and synced.
package net.neoforged.neoforge.attachment;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.nbt.Tag;

public final class AttachmentType<T> {
    private final Function<IAttachmentHolder, T> defaultValueSupplier;
    private final IAttachmentSerializer<?, T> serializer;
    private final boolean copyOnDeath;
    private final StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec;

    private AttachmentType(Builder<T> builder) {
        this.defaultValueSupplier = builder.defaultValueSupplier;
        this.serializer = builder.serializer;
        this.copyOnDeath = builder.copyOnDeath;
        this.syncCodec = builder.syncCodec;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValueSupplier) {
        return new Builder<>(holder -> defaultValueSupplier.get());
    }

    public static <T> Builder<T> builder(Function<IAttachmentHolder, T> defaultValueConstructor) {
        return new Builder<>(defaultValueConstructor);
    }

    public T createDefault(IAttachmentHolder holder) {
        return defaultValueSupplier.apply(holder);
    }

    /** Null when the attachment is never saved. */
    @SuppressWarnings("unchecked")
    public <S extends Tag> IAttachmentSerializer<S, T> serializer() {
        return (IAttachmentSerializer<S, T>) serializer;
    }

    public boolean copyOnDeath() {
        return copyOnDeath;
    }

    /** Null when the attachment is not synced to the client. */
    public StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec() {
        return syncCodec;
    }

    public static class Builder<T> {
        private final Function<IAttachmentHolder, T> defaultValueSupplier;
        private IAttachmentSerializer<?, T> serializer;
        private boolean copyOnDeath;
        private StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec;

        private Builder(Function<IAttachmentHolder, T> defaultValueSupplier) {
            this.defaultValueSupplier = defaultValueSupplier;
        }

        /**
         * NeoForge's builder also takes a Codec here, while this stub only accepts an
         * IAttachmentSerializer.
         */
        public <S extends Tag> Builder<T> serialize(IAttachmentSerializer<S, T> serializer) {
            if (this.serializer != null) {
                throw new IllegalStateException("Serializer already set");
            }
            this.serializer = serializer;
            return this;
        }

        /** Keeps the value when a player dies and respawns; needs a serializer. */
        public Builder<T> copyOnDeath() {
            if (serializer == null) {
                throw new IllegalStateException("copyOnDeath requires a serializer");
            }
            this.copyOnDeath = true;
            return this;
        }

        public Builder<T> sync(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.syncCodec = streamCodec;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
