/*
 * Parses a binary mesh stream into a list of bones, each with a name, a parent index, a
 * translation, a rotation and a flat float array of vertex data. The public read and readRig both
 * call one private parser and differ only in whether the vertex floats are kept or skipped. The
 * parser checks a header marker, the bone count, parent ordering, the quad count and that every
 * vertex float is finite, and it rejects trailing bytes, so a returned Geometry has 1 to 128 bones
 * whose parents come before them.
 */
package com.obtevan.demoniclegends.client;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Binary mesh: bone hierarchy with per-bone quads of four 8-float vertices. */
public final class Geometry {
    public final List<Bone> bones;
    public record Bone(String name, int parent, float x, float y, float z,
                       float rx, float ry, float rz, float[] vertices) {}
    private Geometry(List<Bone> b) { bones = List.copyOf(b); }

    public static Geometry read(InputStream input) throws IOException { return read(input, true); }
    /** Reads only the bone hierarchy and transforms, skipping vertex data. */
    public static Geometry readRig(InputStream input) throws IOException { return read(input, false); }

    private static Geometry read(InputStream input, boolean withVertices) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(input))) {
            // The stream must open with this fixed big-endian int, or it is rejected before any
            // bone is read.
            if (in.readInt() != 0x57474232) throw new IOException("Unsupported character geometry version");
            int count = in.readInt();
            if (count < 1 || count > 128) throw new IOException("Invalid bone count");
            List<Bone> values = new ArrayList<>();
            for (int idx = 0; idx < count; idx++) {
                String name = in.readUTF();
                int parent = in.readInt();
                // A parent must be -1 or the index of an earlier bone, so bone 0 can only have -1
                // and the hierarchy resolves in one forward pass.
                if (parent < -1 || parent >= idx) throw new IOException("Invalid bone hierarchy");
                float x = in.readFloat(), y = in.readFloat(), z = in.readFloat();
                float rx = in.readFloat(), ry = in.readFloat(), rz = in.readFloat();
                int quads = in.readInt();
                if (quads < 0 || quads > 100_000) throw new IOException("Invalid quad count");
                // Each quad is four vertices of eight floats, so 32 floats; for example, 3 quads
                // give 96 floats. The 100,000 cap keeps quads * 32 at no more than 3.2 million,
                // inside int range.
                float[] data = new float[withVertices ? quads * 32 : 0];
                // The rig-only path skips 128 bytes per quad. skipNBytes throws EOFException if
                // the stream ends early.
                if (!withVertices) in.skipNBytes((long) quads * 32 * Float.BYTES);
                for (int j = 0; j < data.length; j++) {
                    data[j] = in.readFloat();
                    if (!Float.isFinite(data[j])) throw new IOException("Non-finite geometry");
                }
                values.add(new Bone(name, parent, x, y, z, rx, ry, rz, data));
            }
            // Any byte left after the last bone makes the whole file invalid.
            if (in.read() != -1) throw new IOException("Trailing geometry data");
            return new Geometry(values);
        }
    }
}
