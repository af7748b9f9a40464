// Stand-in for NeoForge's AttachmentHolder: a map-backed IAttachmentHolder that entities and levels extend.
package net.neoforged.neoforge.attachment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class AttachmentHolder implements IAttachmentHolder {
    public static final String ATTACHMENTS_NBT_KEY = "neoforge:attachments";

    private Map<AttachmentType<?>, Object> attachments;

    private Map<AttachmentType<?>, Object> attachments() {
        if (attachments == null) {
            attachments = new LinkedHashMap<>();
        }
        return attachments;
    }

    /** The holder passed to default-value factories and serializers. */
    protected IAttachmentHolder getExposedHolder() {
        return this;
    }

    /** Called after setData on a type that has a sync codec; the server player overrides it to send the value. */
    protected void onSyncedDataSet(AttachmentType<?> type) {
    }

    @Override
    public boolean hasAttachments() {
        return attachments != null && !attachments.isEmpty();
    }

    @Override
    public boolean hasData(AttachmentType<?> type) {
        return attachments != null && attachments.containsKey(type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        Objects.requireNonNull(type, "attachment type");
        T value = (T) attachments().get(type);
        if (value == null) {
            value = type.createDefault(getExposedHolder());
            attachments().put(type, value);
        }
        return value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) {
        Objects.requireNonNull(type, "attachment type");
        Objects.requireNonNull(data, "attachment data");
        T previous = (T) attachments().put(type, data);
        if (type.syncCodec() != null) {
            onSyncedDataSet(type);
        }
        return previous;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T removeData(AttachmentType<T> type) {
        return attachments == null ? null : (T) attachments.remove(type);
    }

    /** The stored attachments, read-only (what a save, a copy or a full sync walks over). */
    public final Map<AttachmentType<?>, Object> attachmentMap() {
        return attachments == null ? Map.of() : Collections.unmodifiableMap(attachments);
    }

    /** Every stored attachment that has a serializer, keyed by its registry name; null when there is none. */
    public final CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        if (attachments == null) {
            return null;
        }
        CompoundTag tag = null;
        for (Map.Entry<AttachmentType<?>, Object> entry : attachments.entrySet()) {
            Tag written = write(entry.getKey(), entry.getValue(), provider);
            if (written == null) {
                continue;
            }
            ResourceLocation key = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(entry.getKey());
            if (key == null) {
                throw new IllegalStateException("Attachment type is not registered: " + entry.getKey());
            }
            if (tag == null) {
                tag = new CompoundTag();
            }
            tag.put(key.toString(), written);
        }
        return tag;
    }

    /** Reads back what serializeAttachments wrote; unknown keys are skipped. */
    public final void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            ResourceLocation id = ResourceLocation.tryParse(key);
            AttachmentType<?> type = id == null ? null : NeoForgeRegistries.ATTACHMENT_TYPES.get(id);
            if (type == null || type.serializer() == null) {
                continue;
            }
            Object value = read(type, tag.get(key), provider);
            if (value != null) {
                attachments().put(type, value);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Tag write(AttachmentType<T> type, Object value, HolderLookup.Provider provider) {
        IAttachmentSerializer<Tag, T> serializer = type.serializer();
        return serializer == null ? null : serializer.write((T) value, provider);
    }

    private <T> T read(AttachmentType<T> type, Tag tag, HolderLookup.Provider provider) {
        IAttachmentSerializer<Tag, T> serializer = type.serializer();
        return serializer.read(getExposedHolder(), tag, provider);
    }

    /** Stores a value without the sync hook (used when copying or receiving a synced value). */
    final <T> void putQuietly(AttachmentType<T> type, T value) {
        attachments().put(type, value);
    }
}
