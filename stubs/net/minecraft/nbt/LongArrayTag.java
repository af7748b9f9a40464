// Stand-in for Minecraft's LongArrayTag: an NBT array of long values.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) {
        this.data = data;
    }

    public long[] getAsLongArray() { return data; }
    public int size() { return data.length; }
    @Override public byte getId() { return TAG_LONG_ARRAY; }
    @Override public LongArrayTag copy() { return new LongArrayTag(data.clone()); }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeInt(data.length);
        for (long v : data) {
            output.writeLong(v);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongArrayTag other && Arrays.equals(data, other.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[L;");
        for (int i = 0; i < data.length; i++) {
            out.append(i == 0 ? "" : ",").append(data[i]).append("L");
        }
        return out.append(']').toString();
    }
}
