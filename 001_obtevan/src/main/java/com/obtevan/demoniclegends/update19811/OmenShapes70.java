/*
 * Builds flat vertex buffers for an animated flame effect and a translucent ellipsoid shell. Each
 * builder clears a Mesh, then appends quads of four vertices of nine floats each: position, three
 * channel values, alpha, limb and index. ribbon makes one quad, and tongue stacks two tapering
 * segments of crossed ribbons. flames lays ribbons along fixed spine and tail paths, adds sliding
 * tongues and, for positive damage, tongues around four hoof points. glass tessellates an
 * ellipsoid cap plus three thin strips.
 */
package com.obtevan.demoniclegends.update19811;

public final class OmenShapes70 {
    public static final int STRIDE = 9;
    public static final int HEAD = 0, BODY = 1, HORSE = 2, TAIL = 3, LF = 4, RF = 5, LH = 6, RH = 7;
    public static final int BACK = 0, HORSE_BACK = 1, UP_TAIL = 2, HOOF = 3, GLASS = 4, REFLECTION = 5;
    public static final String[] ROLES = {"head", "armour", "horse_barrel", "horse_tail",
            "left_front_hoof", "right_front_hoof", "left_hind_hoof", "right_hind_hoof"};

    public static final class Mesh {
        /**
         * Capacity is 32768 floats, room for 3640 whole vertices; flames writes 1088 and glass
         * 2592, so both fit.
         */
        public final float[] data = new float[32 * 1024];
        public int size;

        public void clear() {
            // Only resets the write position; stale floats past size are left in data.
            size = 0;
        }

        public void vertex(double x, double y, double z, int material, int surface, int part, int alpha, int limb, int index) {
            // Checking before writing makes a full buffer throw without leaving a partial vertex.
            if (size + STRIDE > data.length) throw new IllegalStateException("Omen visual budget exceeded");
            data[size++] = (float) x;
            data[size++] = (float) y;
            data[size++] = (float) z;
            data[size++] = material;
            data[size++] = surface;
            data[size++] = part;
            data[size++] = alpha;
            data[size++] = limb;
            data[size++] = index;
        }
    }

    private static double wave(double t, double frequency, double offset) {
        return Math.sin(t * frequency + offset);
    }

    /**
     * Emits one quad in perimeter order: the start edge spans ±w0 along (dx,dz) from the first
     * point, and the end edge spans ±w1 from the second. y is never offset. Every vertex gets the
     * fixed values 5, 2, 8 and 255, part0/part1 in the limb slot and id in the index slot.
     */
    private static void ribbon(Mesh mesh, int id, int part0, double x0, double y0, double z0, int part1,
                               double x1, double y1, double z1, double w0, double w1, double dx, double dz) {
        mesh.vertex(x0 - dx * w0, y0, z0 - dz * w0, 5, 2, 8, 255, part0, id);
        mesh.vertex(x0 + dx * w0, y0, z0 + dz * w0, 5, 2, 8, 255, part0, id);
        mesh.vertex(x1 + dx * w1, y1, z1 + dz * w1, 5, 2, 8, 255, part1, id);
        mesh.vertex(x1 - dx * w1, y1, z1 - dz * w1, 5, 2, 8, 255, part1, id);
    }

    public static void tongue(Mesh mesh, int id, int part, double x, double y, double z, double length, double width,
                              double t, int seed, double direction, double side) {
        // (dx,dz) is the unit heading; its perpendicular (-dz,dx) carries the sideways sway.
        double dx = Math.cos(direction), dz = Math.sin(direction);
        // Scales both segment heights between 0.5 and 1.0 of length, phased per seed so tongues
        // flicker out of step.
        double length5 = .75 + .25 * wave(t, .31, seed * 1.7);
        double sway = wave(t, .19, seed * 2.3) * length * .22;
        double x2 = x - dz * sway, y2 = y + length * .52 * length5, z2 = z + dx * sway + side * .52;
        double x3 = x2 + dx * sway * .5, y3 = y2 + length * .50 * length5, z3 = z2 + dz * sway * .5 + side * .5;
        // One ribbon pair is widened across the heading and one along it, both closing to zero
        // width at the tip.
        ribbon(mesh, id, part, x, y, z, part, x2, y2, z2, width, width * .55, -dz, dx);
        ribbon(mesh, id, part, x2, y2, z2, part, x3, y3, z3, width * .55, 0, -dz, dx);
        ribbon(mesh, id, part, x, y, z, part, x2, y2, z2, width * .75, width * .40, dx, dz);
        ribbon(mesh, id, part, x2, y2, z2, part, x3, y3, z3, width * .40, 0, dx, dz);
    }

    private static final double[][] SPINE = {
            {0, 0, 42.5, 3.54, 1.05}, {1, 0, 40.1, 2.94, 1.20}, {1, 0, 35.5, 2.94, 1.25},
            {1, 0, 31.8, 2.94, 1.30}, {1, 0, 29.1, 2.68, 1.30}, {2, 0, 30.83, 4.5, 1.45},
            {2, 0, 30.83, 11.5, 1.45}, {2, 0, 30.83, 18.5, 1.40}, {2, 0, 30.83, 24.0, 1.30}
    };
    private static final double[][] TAIL_PATH = {
            {0, 27.0, 23.65, 1.55}, {.20, 31.5, 26.10, 3.10}, {-.20, 35.5, 27.30, 3.80},
            {.15, 39.3, 29.00, 3.40}, {.10, 42.3, 30.20, 2.10}, {-.10, 45.3, 29.40, 1.20},
            {.15, 48.0, 28.20, 0}
    };

    public static void flames(Mesh mesh, double t, float damage, float[] limbTips) {
        // Rebuilds from scratch; the same t, damage and limbTips reproduce the same buffer.
        mesh.clear();
        // SPINE rows are part, x, y, z, width; each neighbouring pair becomes a ribbon across x
        // and a 35%-width one across z. Segments 0–4 are BACK, 5–7 HORSE_BACK.
        for (int i = 0; i < SPINE.length - 1; i++) {
            double[] from = SPINE[i], to = SPINE[i + 1];
            double x0 = from[1] + wave(t, .095, i * .8) * .16, x1 = to[1] + wave(t, .095, (i + 1) * .8) * .16;
            int surface = i < 5 ? BACK : HORSE_BACK;
            ribbon(mesh, surface, (int) from[0], x0, from[2], from[3], (int) to[0], x1, to[2], to[3], from[4], to[4], 1, 0);
            ribbon(mesh, surface, (int) from[0], x0, from[2], from[3], (int) to[0], x1, to[2], to[3], from[4] * .35, to[4] * .35, 0, 1);
        }

        for (int i = 0; i < 28; i++) {
            // The 28 tongues start at evenly spaced phases advancing 1 per 100 time units, so they
            // slide and wrap. Below phase 0.47, the y argument runs 40.1 down to 29.85 at z 2.94;
            // above it, the z argument runs 4.5 to 24.0 at y 30.83.
            double p = t / 100.0 + i / 28.0;
            // taper shrinks length and width to 0 in the first and last 5.5% of phase, so wrapping
            // tongues vanish rather than jump; phase 0.0275 gives 0.5.
            double phase = p - Math.floor(p), taper = Math.min(1, Math.min(phase / .055, (1 - phase) / .055));
            boolean horse = phase < .47;
            double u = horse ? phase / .47 : (phase - .47) / .53;
            double x = horse ? 40.1 - u * 10.25 : 30.83;
            double y = horse ? 2.94 : 4.5 + u * 19.5;
            double width = (horse ? 3.2 : 5.5) + 1.15 * (.5 + .5 * Math.sin(i * 1.8));
            tongue(mesh, horse ? 0 : 1, horse ? 1 : 2, Math.sin(i * 2.4 + t * .055) * .95,
                    x, y, width * taper, (.8 + .22 * (i % 3)) * taper, t, i,
                    Math.PI / 2, horse ? 2.5 : 2.2);
        }

        for (int i = 0; i < TAIL_PATH.length - 1; i++) {
            double[] from = TAIL_PATH[i], to = TAIL_PATH[i + 1];
            // The root point is unswayed so the tail stays joined, and sway grows with index
            // toward the tip, whose width is 0.
            double x0 = from[0] + (i == 0 ? 0 : wave(t, .110, i * .8) * i * .12);
            double x1 = to[0] + wave(t, .110, (i + 1) * .8) * (i + 1) * .12;
            double z0 = from[2] + (i == 0 ? 0 : wave(t, .073, i * .6) * i * .10);
            double z1 = to[2] + wave(t, .073, (i + 1) * .6) * (i + 1) * .10;
            int part = i == 0 ? 2 : 3;
            ribbon(mesh, 2, part, x0, from[1], z0, 3, x1, to[1], z1, from[3], to[3], 1, 0);
            ribbon(mesh, 2, part, x0, from[1], z0, 3, x1, to[1], z1, from[3] * .65, to[3] * .65, 0, 1);
        }

        for (int i = 0; i < 9; i++) {
            // Nine tongues alternate sides, spread evenly along the tail with headings of ±0.8
            // rad.
            double side = i % 2 == 0 ? 1 : -1, u = i / 8.0;
            tongue(mesh, 2, 3, side * (2.2 + Math.sin(u * Math.PI) * 1.1), 29.7 + u * 13.0, 25.6 + u * 4.2,
                    5.0 + 2.4 * (.5 + .5 * Math.sin(i * 1.4)), .9 + .18 * (i % 2), t, 35 + i, side * .8, -.65);
        }

        // damage is clamped to [0,1] and scales hoof tongue length, width and spread; at 0.002 or
        // below no hoof tongues are added.
        float visible = Math.max(0, Math.min(1, damage));
        if (visible <= .002f) return;
        for (int limb = 0; limb < 4; limb++) {
            int part = LF + limb;
            // limbTips holds three floats per part at part*3, so it needs at least 24; only x and
            // z are read, and height is fixed at 0.70.
            double ox = limbTips[part * 3], oz = limbTips[part * 3 + 2];
            for (int i = 0; i < 6; i++) {
                // Six tongues per hoof, 60° apart on an ellipse of radii 1.75 in x and 2.25 in z,
                // each heading outward along its angle.
                double angle = i * Math.PI / 3.0;
                tongue(mesh, HOOF, part, ox + Math.cos(angle) * 1.75, .70, oz + Math.sin(angle) * 2.25,
                        (6.4 + 1.6 * (i % 2)) * visible, .72 * visible, t, 50 + limb * 6 + i, angle, 2.2 * visible);
            }
        }
    }

    private static void glassVertex(Mesh mesh, double phi, double theta, int shell, int alpha) {
        // Maps angles onto an ellipsoid centred at (0, 45.6, -0.45) with radii 7.3, 8.3 and 7.6;
        // phi is measured from the +y axis. The three channel values depend only on whether shell
        // is 4.
        double x = 7.3 * Math.sin(phi) * Math.cos(theta), y = 45.6 + 8.3 * Math.cos(phi);
        double z = -.45 + 7.6 * Math.sin(phi) * Math.sin(theta);
        mesh.vertex(x, y, z, shell == 4 ? 169 : 236, shell == 4 ? 203 : 248, shell == 4 ? 220 : 255, alpha, 0, shell);
    }

    public static void glass(Mesh mesh) {
        mesh.clear();
        int rings = 18, slices = 32;
        double cap = 2.5;
        // 18 rings by 32 slices cover phi 0 to 2.5 rad, short of π, so the bottom stays open; each
        // cell is one quad at alpha 14 on shell 4.
        for (int ring = 0; ring < rings; ring++) {
            for (int slice = 0; slice < slices; slice++) {
                double a = ring * cap / rings, b = (ring + 1) * cap / rings;
                double c = slice * Math.PI * 2 / slices, d = (slice + 1) * Math.PI * 2 / slices;
                glassVertex(mesh, a, c, 4, 14);
                glassVertex(mesh, b, c, 4, 14);
                glassVertex(mesh, b, d, 4, 14);
                glassVertex(mesh, a, d, 4, 14);
            }
        }
        // Three narrow shell-5 strips at fixed theta, each 24 quads along phi. The third spans
        // 0.43–0.92 at half-width 0.055 rad and alpha 115; the others span 0.20–1.92 at half-width
        // 0.022 and alpha 105.
        for (int eye = 0; eye < 3; eye++) {
            double theta = eye == 0 ? -2.65 : eye == 1 ? -.48 : -2.54;
            double start = eye == 2 ? .43 : .20, end = eye == 2 ? .92 : 1.92, half = eye == 2 ? .055 : .022;
            for (int i = 0; i < 24; i++) {
                double u = start + (end - start) * i / 24.0, v = start + (end - start) * (i + 1) / 24.0;
                glassVertex(mesh, u, theta - half, 5, eye == 2 ? 115 : 105);
                glassVertex(mesh, v, theta - half, 5, eye == 2 ? 115 : 105);
                glassVertex(mesh, v, theta + half, 5, eye == 2 ? 115 : 105);
                glassVertex(mesh, u, theta + half, 5, eye == 2 ? 115 : 105);
            }
        }
    }

    private OmenShapes70() {
    }
}
