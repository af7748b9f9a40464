// Stand-in for Minecraft's CompoundTag: an NBT map from names to tags; missing keys read as 0, "" or empty.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags;

    public CompoundTag() {
        this(new HashMap<>());
    }

    protected CompoundTag(Map<String, Tag> tags) {
        this.tags = tags;
    }

    @Override public byte getId() { return TAG_COMPOUND; }
    public Set<String> getAllKeys() { return tags.keySet(); }
    public int size() { return tags.size(); }
    public boolean isEmpty() { return tags.isEmpty(); }

    public Tag put(String key, Tag tag) {
        if (tag == null) {
            throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        }
        return tags.put(key, tag);
    }

    public void putByte(String key, byte value) { tags.put(key, ByteTag.valueOf(value)); }
    public void putShort(String key, short value) { tags.put(key, ShortTag.valueOf(value)); }
    public void putInt(String key, int value) { tags.put(key, IntTag.valueOf(value)); }
    public void putLong(String key, long value) { tags.put(key, LongTag.valueOf(value)); }
    public void putFloat(String key, float value) { tags.put(key, FloatTag.valueOf(value)); }
    public void putDouble(String key, double value) { tags.put(key, DoubleTag.valueOf(value)); }
    public void putString(String key, String value) { tags.put(key, StringTag.valueOf(value)); }
    public void putByteArray(String key, byte[] value) { tags.put(key, new ByteArrayTag(value)); }
    public void putIntArray(String key, int[] value) { tags.put(key, new IntArrayTag(value)); }
    public void putLongArray(String key, long[] value) { tags.put(key, new LongArrayTag(value)); }
    public void putBoolean(String key, boolean value) { tags.put(key, ByteTag.valueOf(value)); }

    public void putIntArray(String key, List<Integer> value) {
        putIntArray(key, value.stream().mapToInt(Integer::intValue).toArray());
    }

    public void putLongArray(String key, List<Long> value) {
        putLongArray(key, value.stream().mapToLong(Long::longValue).toArray());
    }

    public void putUUID(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        putIntArray(key, new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public Tag get(String key) { return tags.get(key); }

    public byte getTagType(String key) {
        Tag tag = tags.get(key);
        return tag == null ? TAG_END : tag.getId();
    }

    public boolean contains(String key) { return tags.containsKey(key); }

    public boolean contains(String key, int type) {
        int id = getTagType(key);
        if (id == type) {
            return true;
        }
        return type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE;
    }

    private NumericTag numeric(String key) {
        return tags.get(key) instanceof NumericTag n ? n : null;
    }

    public byte getByte(String key) { NumericTag n = numeric(key); return n == null ? 0 : n.getAsByte(); }
    public short getShort(String key) { NumericTag n = numeric(key); return n == null ? 0 : n.getAsShort(); }
    public int getInt(String key) { NumericTag n = numeric(key); return n == null ? 0 : n.getAsInt(); }
    public long getLong(String key) { NumericTag n = numeric(key); return n == null ? 0L : n.getAsLong(); }
    public float getFloat(String key) { NumericTag n = numeric(key); return n == null ? 0.0F : n.getAsFloat(); }
    public double getDouble(String key) { NumericTag n = numeric(key); return n == null ? 0.0 : n.getAsDouble(); }
    public boolean getBoolean(String key) { return getByte(key) != 0; }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    public byte[] getByteArray(String key) {
        return tags.get(key) instanceof ByteArrayTag t ? t.getAsByteArray() : new byte[0];
    }

    public int[] getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag t ? t.getAsIntArray() : new int[0];
    }

    public long[] getLongArray(String key) {
        return tags.get(key) instanceof LongArrayTag t ? t.getAsLongArray() : new long[0];
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag getList(String key, int type) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == type)) {
            return list;
        }
        return new ListTag();
    }

    public boolean hasUUID(String key) {
        return tags.get(key) instanceof IntArrayTag t && t.size() == 4;
    }

    public UUID getUUID(String key) {
        int[] a = getIntArray(key);
        if (a.length != 4) {
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + a.length + ".");
        }
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public void remove(String key) { tags.remove(key); }

    /** Copies every entry of other into this one; compounds merge recursively. */
    public CompoundTag merge(CompoundTag other) {
        for (String key : other.tags.keySet()) {
            Tag tag = other.tags.get(key);
            if (tag instanceof CompoundTag c && tags.get(key) instanceof CompoundTag mine) {
                mine.merge(c);
            } else {
                put(key, tag.copy());
            }
        }
        return this;
    }

    @Override
    public CompoundTag copy() {
        Map<String, Tag> copy = new HashMap<>();
        tags.forEach((k, v) -> copy.put(k, v.copy()));
        return new CompoundTag(copy);
    }

    @Override
    public void write(DataOutput output) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            output.writeByte(e.getValue().getId());
            output.writeUTF(e.getKey());
            e.getValue().write(output);
        }
        output.writeByte(TAG_END);
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof CompoundTag other && tags.equals(other.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        tags.keySet().stream().sorted().forEach(key -> {
            if (out.length() > 1) {
                out.append(',');
            }
            // Any Unicode letter or digit counts as plain here, whereas the game's printer leaves
            // a key unquoted only when it matches [A-Za-z0-9._+-]+, so a key such as é prints bare
            // here but quoted in the game.
            boolean plain = key.chars().allMatch(c -> Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == '+');
            out.append(plain ? key : StringTag.quoteAndEscape(key)).append(':').append(tags.get(key));
        });
        return out.append('}').toString();
    }
}
