// Stand-in for Mojang's PoseStack: a stack of 2D+z transforms (translate and scale) used by GuiGraphics.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(0, 0, 0, 1, 1, 1));
    }

    public void pushPose() {
        stack.push(last().copy());
    }

    public void popPose() {
        // Keeps the base pose on an extra pop, whereas the real class removes that one too.
        if (stack.size() > 1) stack.pop();
    }

    public Pose last() {
        return stack.peek();
    }

    public boolean clear() {
        return stack.size() == 1;
    }

    public void translate(float x, float y, float z) {
        Pose p = last();
        p.tx += x * p.sx;
        p.ty += y * p.sy;
        p.tz += z * p.sz;
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void scale(float x, float y, float z) {
        Pose p = last();
        p.sx *= x;
        p.sy *= y;
        p.sz *= z;
    }

    public void setIdentity() {
        Pose p = last();
        p.tx = p.ty = p.tz = 0;
        p.sx = p.sy = p.sz = 1;
    }

    /** One level of the stack: screen = local * scale + translation, per axis. */
    public static final class Pose {
        public float tx, ty, tz, sx, sy, sz;

        Pose(float tx, float ty, float tz, float sx, float sy, float sz) {
            this.tx = tx;
            this.ty = ty;
            this.tz = tz;
            this.sx = sx;
            this.sy = sy;
            this.sz = sz;
        }

        Pose copy() {
            return new Pose(tx, ty, tz, sx, sy, sz);
        }

        public float x(float localX) {
            return localX * sx + tx;
        }

        public float y(float localY) {
            return localY * sy + ty;
        }
    }
}
