// Stand-in for Minecraft's ListTag: an NBT list whose elements all share one type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;
    private byte type;

    public ListTag() {
        this(new ArrayList<>(), TAG_END);
    }

    ListTag(List<Tag> list, byte type) {
        this.list = list;
        this.type = type;
    }

    public byte getElementType() { return type; }
    @Override public byte getId() { return TAG_LIST; }
    @Override public int size() { return list.size(); }
    @Override public Tag get(int index) { return list.get(index); }

    private boolean updateType(Tag tag) {
        if (tag.getId() == TAG_END) {
            return false;
        }
        if (type == TAG_END) {
            type = tag.getId();
            return true;
        }
        return type == tag.getId();
    }

    @Override
    public Tag set(int index, Tag tag) {
        Tag old = list.get(index);
        if (!updateType(tag)) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        }
        list.set(index, tag);
        return old;
    }

    @Override
    public void add(int index, Tag tag) {
        if (!updateType(tag)) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        }
        list.add(index, tag);
    }

    public boolean addTag(int index, Tag tag) {
        if (!updateType(tag)) {
            return false;
        }
        list.add(index, tag);
        return true;
    }

    @Override
    public Tag remove(int index) {
        Tag old = list.remove(index);
        if (list.isEmpty()) {
            type = TAG_END;
        }
        return old;
    }

    @Override
    public void clear() {
        list.clear();
        type = TAG_END;
    }

    public CompoundTag getCompound(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag getList(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof ListTag l ? l : new ListTag();
    }

    public String getString(int i) {
        if (i < 0 || i >= list.size()) {
            return "";
        }
        Tag tag = list.get(i);
        return tag instanceof StringTag ? tag.getAsString() : tag.toString();
    }

    public int getInt(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof IntTag t ? t.getAsInt() : 0;
    }

    public short getShort(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof ShortTag t ? t.getAsShort() : 0;
    }

    public long getLong(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof LongTag t ? t.getAsLong() : 0L;
    }

    public double getDouble(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof DoubleTag t ? t.getAsDouble() : 0.0;
    }

    public float getFloat(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof FloatTag t ? t.getAsFloat() : 0.0F;
    }

    public int[] getIntArray(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof IntArrayTag t ? t.getAsIntArray() : new int[0];
    }

    public long[] getLongArray(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof LongArrayTag t ? t.getAsLongArray() : new long[0];
    }

    @Override
    public ListTag copy() {
        List<Tag> copy = new ArrayList<>(list.size());
        for (Tag tag : list) {
            copy.add(tag.copy());
        }
        return new ListTag(copy, type);
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(list.isEmpty() ? TAG_END : type);
        output.writeInt(list.size());
        for (Tag tag : list) {
            tag.write(output);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListTag other && list.equals(other.list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            out.append(i == 0 ? "" : ",").append(list.get(i));
        }
        return out.append(']').toString();
    }
}
