// Stand-in for Minecraft's NbtAccounter: a size quota for NBT reads (kept only as a value here).
package net.minecraft.nbt;

public class NbtAccounter {
    private final long quota;

    public NbtAccounter(long quota, int maxDepth) {
        this.quota = quota;
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE, 512);
    }

    public static NbtAccounter create(long quota) {
        return new NbtAccounter(quota, 512);
    }

    public long getQuota() {
        return quota;
    }
}
