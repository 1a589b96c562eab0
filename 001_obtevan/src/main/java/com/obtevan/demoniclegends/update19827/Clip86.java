package com.obtevan.demoniclegends.update19827;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Plane clipping in float[] {x,y,z,u,v} vertices, Sutherland-Hodgman along one axis. */
public final class Clip86 {
    private Clip86() {
    }

    /** Keeps the part of a convex quad on a side of a plane along one axis. */
    public static List<float[]> half(float[][] in, int axis, float plane, boolean keepLow) {
        List<float[]> out = new ArrayList<>(6);
        float[] prev = in[in.length - 1];
        // The edge from the last vertex back to the first is handled first, so every edge is
        // visited exactly once.
        boolean prevIn = keepLow ? prev[axis] <= plane : prev[axis] >= plane;
        for (float[] cur : in) {
            boolean curIn = keepLow ? cur[axis] <= plane : cur[axis] >= plane;
            if (prevIn != curIn) {
                // The two ends lie on opposite sides, so they differ along the axis and t stays
                // within 0..1. Every component is interpolated, including u and v.
                float t = (plane - prev[axis]) / (cur[axis] - prev[axis]);
                float[] v = new float[prev.length];
                for (int i = 0; i < v.length; i++) {
                    v[i] = prev[i] + (cur[i] - prev[i]) * t;
                }
                // Pinned exactly to the plane so rounding does not leave the new vertex slightly
                // off it.
                v[axis] = plane;
                add(out, v);
            }
            if (curIn) {
                add(out, cur);
            }
            prev = cur;
            prevIn = curIn;
        }
        // The loop can close on a vertex equal to the first one.
        if (out.size() > 1 && same(out.get(0), out.get(out.size() - 1))) {
            out.remove(out.size() - 1);
        }
        return out;
    }

    private static boolean same(float[] a, float[] b) {
        // Compares position only; u and v are ignored.
        return Math.abs(a[0] - b[0]) + Math.abs(a[1] - b[1]) + Math.abs(a[2] - b[2]) < 1.0e-7;
    }

    private static void add(List<float[]> out, float[] v) {
        if (out.isEmpty() || !same(out.get(out.size() - 1), v)) {
            out.add(v);
        }
    }

    /** Splits a convex polygon into quads; anything but a quad becomes a fan of
        triangles, each stored as a quad with its last vertex repeated. */
    public static List<float[][]> quads(List<float[]> polygon) {
        // Fewer than three vertices, such as a quad clipped away entirely, yields no faces.
        if (polygon.size() < 3) {
            return List.of();
        }
        if (polygon.size() == 4) {
            return Collections.singletonList(polygon.toArray(float[][]::new));
        }
        List<float[][]> out = new ArrayList<>();
        // Fan from vertex 0. Example: a pentagon gives (0,1,2), (0,2,3) and (0,3,4).
        for (int i = 1; i + 1 < polygon.size(); i++) {
            out.add(new float[][]{polygon.get(0), polygon.get(i), polygon.get(i + 1), polygon.get(i + 1)});
        }
        return out;
    }
}
