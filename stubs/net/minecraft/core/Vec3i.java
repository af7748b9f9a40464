// Stand-in for Minecraft's Vec3i: an immutable integer x/y/z triple.
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i> {
    public static final Vec3i ZERO = new Vec3i(0, 0, 0);

    private final int x;
    private final int y;
    private final int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    public Vec3i offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new Vec3i(getX() + dx, getY() + dy, getZ() + dz);
    }

    public Vec3i offset(Vec3i other) {
        return offset(other.getX(), other.getY(), other.getZ());
    }

    /**
     * This always makes a new vector, whereas Minecraft returns this for a scale of 1 and ZERO for
     * 0; equals agrees, but identity does not.
     */
    public Vec3i multiply(int scale) {
        return new Vec3i(getX() * scale, getY() * scale, getZ() * scale);
    }

    public Vec3i relative(Direction direction, int distance) {
        return offset(direction.getStepX() * distance, direction.getStepY() * distance, direction.getStepZ() * distance);
    }

    public double distSqr(Vec3i other) {
        double dx = getX() - other.getX();
        double dy = getY() - other.getY();
        double dz = getZ() - other.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    public double distToCenterSqr(double px, double py, double pz) {
        double dx = getX() + 0.5 - px;
        double dy = getY() + 0.5 - py;
        double dz = getZ() + 0.5 - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean closerThan(Vec3i other, double distance) {
        return distSqr(other) < distance * distance;
    }

    public int distManhattan(Vec3i other) {
        return Math.abs(other.getX() - getX()) + Math.abs(other.getY() - getY()) + Math.abs(other.getZ() - getZ());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3i v && getX() == v.getX() && getY() == v.getY() && getZ() == v.getZ();
    }

    @Override
    public int hashCode() {
        return (getY() + getZ() * 31) * 31 + getX();
    }

    @Override
    public int compareTo(Vec3i o) {
        if (getY() != o.getY()) return Integer.compare(getY(), o.getY());
        if (getZ() != o.getZ()) return Integer.compare(getZ(), o.getZ());
        return Integer.compare(getX(), o.getX());
    }

    public String toShortString() {
        return getX() + ", " + getY() + ", " + getZ();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "}";
    }
}
