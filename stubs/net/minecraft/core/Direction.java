// Stand-in for Minecraft's Direction: the six block faces with their unit steps and axes.
package net.minecraft.core;

import java.util.Locale;

public enum Direction {
    DOWN(0, -1, 0, Axis.Y, AxisDirection.NEGATIVE, -1),
    UP(0, 1, 0, Axis.Y, AxisDirection.POSITIVE, -1),
    NORTH(0, 0, -1, Axis.Z, AxisDirection.NEGATIVE, 2),
    SOUTH(0, 0, 1, Axis.Z, AxisDirection.POSITIVE, 0),
    WEST(-1, 0, 0, Axis.X, AxisDirection.NEGATIVE, 1),
    EAST(1, 0, 0, Axis.X, AxisDirection.POSITIVE, 3);

    private final Vec3i normal;
    private final Axis axis;
    private final AxisDirection axisDirection;
    private final int data2d;

    Direction(int x, int y, int z, Axis axis, AxisDirection axisDirection, int data2d) {
        this.normal = new Vec3i(x, y, z);
        this.axis = axis;
        this.axisDirection = axisDirection;
        this.data2d = data2d;
    }

    public int getStepX() { return normal.getX(); }
    public int getStepY() { return normal.getY(); }
    public int getStepZ() { return normal.getZ(); }
    public Vec3i getNormal() { return normal; }
    public Axis getAxis() { return axis; }
    public AxisDirection getAxisDirection() { return axisDirection; }
    public int get3DDataValue() { return ordinal(); }
    public int get2DDataValue() { return data2d; }
    public String getName() { return name().toLowerCase(Locale.ROOT); }
    public String getSerializedName() { return getName(); }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public Direction getCounterClockWise() {
        return getClockWise().getOpposite();
    }

    public float toYRot() {
        return (data2d & 3) * 90.0F;
    }

    public static Direction from3DDataValue(int value) {
        // For negative input, this wraps with floorMod, so -1 gives EAST. Minecraft takes the
        // absolute remainder, so -1 gives UP.
        return values()[Math.floorMod(value, 6)];
    }

    public static Direction from2DDataValue(int value) {
        for (Direction d : Plane.HORIZONTAL.faces) {
            // Negative input wraps the same way here: -1 matches data2d 3, which is EAST.
            // Minecraft's absolute remainder gives 1, which is WEST.
            if (d.data2d == Math.floorMod(value, 4)) {
                return d;
            }
        }
        return NORTH;
    }

    public static Direction fromYRot(double yRot) {
        return from2DDataValue((int) Math.floor(yRot / 90.0 + 0.5) & 3);
    }

    public static Direction byName(String name) {
        for (Direction d : values()) {
            if (d.getName().equals(name)) {
                return d;
            }
        }
        return null;
    }

    public static Direction get(AxisDirection axisDirection, Axis axis) {
        for (Direction d : values()) {
            if (d.axisDirection == axisDirection && d.axis == axis) {
                return d;
            }
        }
        throw new IllegalArgumentException("No such direction: " + axisDirection + " " + axis);
    }

    @Override
    public String toString() {
        return getName();
    }

    public enum Axis {
        X, Y, Z;

        public boolean isVertical() { return this == Y; }
        public boolean isHorizontal() { return this != Y; }
        public String getName() { return name().toLowerCase(Locale.ROOT); }

        public int choose(int x, int y, int z) {
            return switch (this) {
                case X -> x;
                case Y -> y;
                case Z -> z;
            };
        }

        public double choose(double x, double y, double z) {
            return switch (this) {
                case X -> x;
                case Y -> y;
                case Z -> z;
            };
        }
    }

    public enum AxisDirection {
        POSITIVE(1), NEGATIVE(-1);

        private final int step;

        AxisDirection(int step) {
            this.step = step;
        }

        public int getStep() { return step; }

        public AxisDirection opposite() {
            return this == POSITIVE ? NEGATIVE : POSITIVE;
        }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST),
        VERTICAL(UP, DOWN);

        private final Direction[] faces;

        Plane(Direction... faces) {
            this.faces = faces;
        }

        public boolean test(Direction d) {
            for (Direction f : faces) {
                if (f == d) {
                    return true;
                }
            }
            return false;
        }

        public java.util.stream.Stream<Direction> stream() {
            return java.util.Arrays.stream(faces);
        }

        @Override
        public java.util.Iterator<Direction> iterator() {
            return java.util.Arrays.asList(faces).iterator();
        }
    }
}
