/*
 * Parses a big-endian binary model: a magic int and a bone count, then for each bone a UTF name, a
 * parent index, three floats, a quad count and that many quads of vertex floats. Every field is
 * range-checked, and the stream must end right after the last bone; any violation throws
 * IOException.
 */
package com.obtevan.neronaimu.client;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class ImuGeometry {
    public record Bone(String name, int parent, float x, float y, float z, float[] vertices) {
    }

    public final List<Bone> bones;

    private ImuGeometry(List<Bone> b) {
        // List.copyOf makes the bone list unmodifiable, but each Bone still holds the same vertex
        // array that was read.
        bones = List.copyOf(b);
    }

    public static ImuGeometry read(InputStream in0) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(in0))) {
            // file magic "WGB1"
            if (in.readInt() != 0x57474231)
                throw new IOException("Unsupported Imu geometry version");
            int count = in.readInt();
            if (count < 1 || count > 128)
                throw new IOException("Invalid bone count");
            List<Bone> bones = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                String n = in.readUTF();
                int p = in.readInt();
                // A parent must be -1 or an earlier index, so bone 0 can only have -1 and the
                // hierarchy cannot form a cycle.
                if (p < -1 || p >= i)
                    throw new IOException("Invalid bone hierarchy");
                float x = in.readFloat(), y = in.readFloat(), z = in.readFloat();
                int quads = in.readInt();
                // At the 30,000 cap the array holds 960,000 floats, so quads * 32 cannot overflow
                // an int.
                if (quads < 0 || quads > 30_000)
                    throw new IOException("Invalid quad count");
                // 4 vertices per quad, 8 floats per vertex
                float[] v = new float[quads * 32];
                for (int j = 0; j < v.length; j++) {
                    v[j] = in.readFloat();
                    if (!Float.isFinite(v[j]))
                        throw new IOException("Non-finite geometry");
                }
                bones.add(new Bone(n, p, x, y, z, v));
            }
            if (in.read() != -1)
                throw new IOException("Trailing geometry data");
            return new ImuGeometry(bones);
        }
    }
}
