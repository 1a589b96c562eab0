/*
 * Loads the spear model from a bundled JSON resource on the first get() call, into parts that each
 * hold quad vertex data and rotation and scale keyframes. pose() fills one matrix per part by
 * walking parent chains, and the ready flags make each part be posed once per call, parents before
 * children. poses and ready are mutable state of the single cached instance, so poses hold the
 * result of the latest pose() call. grip() places a model relative to an arm pose, and
 * bodyHeight() measures the vertical extent of separate rig data.
 */
package com.obtevan.demoniclegends.update19813;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Longinus spear mesh loaded from JSON, with a per-part pose cache. */
public final class LonginusMesh72 {
	/**
	 * parent is an index into parts, or -1 for a root. vertices holds 8 floats per vertex:
	 * position xyz, uv, normal xyz. times, rotations and scales are parallel keyframe arrays, with
	 * rotations in degrees ordered x, y, z.
	 */
	public static final class Part {
		public String name;
		public int parent;
		public float[] origin, vertices, times;
		public float[][] rotations, scales;
		public boolean flame;
	}

	/**
	 * Set by the first successful get() and returned by every later call.
	 */
	private static LonginusMesh72 cached;
	/**
	 * Parent origin used for root parts, so a root is translated by its own origin.
	 */
	private static final float[] ZERO = new float[3];
	public final Part[] parts;
	public final Matrix4f[] poses;
	/**
	 * Marks which poses entries are already computed within the current pose() call.
	 */
	private final boolean[] ready;
	public final String texture;
	public final float length, height;
	public final float[] grip = {8f, -16.08f, 8f};

	private LonginusMesh72() throws IOException {
		try (InputStream input = LonginusMesh72.class
				.getResourceAsStream("/assets/demoniclegends/weapon_models/longinus_spear.json")) {
			if (input == null)
				throw new FileNotFoundException("longinus_spear");
			var root = JsonParser.parseReader(
					new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
			texture = root.get("texture").getAsString();
			// Loop length in seconds, clamped to at least 0.05 so the modulo in pose() never
			// divides by zero.
			length = Math.max(.05f, root.get("length").getAsFloat());
			var jsonParts = root.getAsJsonArray("parts");
			parts = new Part[jsonParts.size()];
			poses = new Matrix4f[parts.length];
			ready = new boolean[parts.length];
			// First pass maps every name to its index, so a part can name a parent listed after
			// it. With duplicate names the later index wins, and an unknown parent name gives
			// null, whose unboxing throws a NullPointerException.
			HashMap<String, Integer> indices = new HashMap<>();
			for (int i = 0; i < parts.length; i++)
				indices.put(jsonParts.get(i).getAsJsonObject().get("name").getAsString(), i);
			float min = Float.POSITIVE_INFINITY, max = Float.NEGATIVE_INFINITY;
			for (int i = 0; i < parts.length; i++) {
				var json = jsonParts.get(i).getAsJsonObject();
				Part part = parts[i] = new Part();
				poses[i] = new Matrix4f();
				part.name = json.get("name").getAsString();
				part.parent = json.get("parent").isJsonNull() ? -1
						: indices.get(json.get("parent").getAsString());
				part.origin = vec(json.getAsJsonArray("origin"));
				part.flame = json.has("flame") && json.get("flame").getAsBoolean();
				var quads = json.getAsJsonArray("quads");
				// 32 floats per quad: 4 vertices × 8 floats.
				part.vertices = new float[quads.size() * 32];
				int at = 0;
				for (var jsonQuad : quads) {
					JsonObject quad = jsonQuad.getAsJsonObject();
					var verts = quad.getAsJsonArray("vertices");
					var uvs = quad.getAsJsonArray("uv");
					float[] a = vec(verts.get(0).getAsJsonArray());
					float[] b = vec(verts.get(1).getAsJsonArray());
					float[] c = vec(verts.get(2).getAsJsonArray());
					// One flat normal per quad, from the cross product of edges a→b and a→c. A
					// degenerate quad with squared length at most 1e-10 gets (0, 1, 0).
					Vector3f normal = new Vector3f(b[0] - a[0], b[1] - a[1], b[2] - a[2])
							.cross(new Vector3f(c[0] - a[0], c[1] - a[1], c[2] - a[2]));
					if (normal.lengthSquared() > 1.0e-10)
						normal.normalize();
					else
						normal.set(0.0f, 1.0f, 0.0f);
					for (int vertex = 0; vertex < 4; vertex++) {
						float[] v = vec(verts.get(vertex).getAsJsonArray());
						// Tracks Y plus the part's own origin Y across all parts, ignoring parent
						// chains and rotation, for the height below.
						min = Math.min(min, v[1] + part.origin[1]);
						max = Math.max(max, v[1] + part.origin[1]);
						part.vertices[at++] = v[0];
						part.vertices[at++] = v[1];
						part.vertices[at++] = v[2];
						part.vertices[at++] = uvs.get(vertex).getAsJsonArray().get(0).getAsFloat();
						part.vertices[at++] = uvs.get(vertex).getAsJsonArray().get(1).getAsFloat();
						part.vertices[at++] = normal.x;
						part.vertices[at++] = normal.y;
						part.vertices[at++] = normal.z;
					}
				}
				var motion = json.getAsJsonArray("motion");
				// With no motion array a part has zero keyframes and pose() only translates it.
				int keys = motion == null ? 0 : motion.size();
				part.times = new float[keys];
				part.rotations = new float[keys][];
				part.scales = new float[keys][];
				for (int i2 = 0; i2 < keys; i2++) {
					var keyframe = motion.get(i2).getAsJsonObject();
					part.times[i2] = keyframe.get("time").getAsFloat();
					part.rotations[i2] = vec(keyframe.getAsJsonArray("rotation"));
					part.scales[i2] = vec(keyframe.getAsJsonArray("scale"));
				}
			}
			height = max - min;
			// The negated comparison also rejects NaN. A mesh with no quads leaves min at +∞ and
			// max at −∞, so height is −∞ and loading fails.
			if (!(height > 0))
				throw new IOException("Empty Longinus mesh");
		}
	}

	private static float[] vec(JsonArray values) {
		return new float[] { values.get(0).getAsFloat(), values.get(1).getAsFloat(),
				values.get(2).getAsFloat() };
	}

	/**
	 * The IOException is wrapped in an IllegalStateException; cached stays null after a failure,
	 * so the next call loads again.
	 */
	public static LonginusMesh72 get() {
		if (cached == null)
			try {
				cached = new LonginusMesh72();
			} catch (IOException exception) {
				throw new IllegalStateException(exception);
			}
		return cached;
	}

	public void pose(float animationSeconds) {
		Arrays.fill(ready, false);
		// Wraps any time, including negative times, into [0, length): with length 2, −0.5 gives
		// (−0.5 % 2 + 2) % 2 = 1.5.
		float looped = (animationSeconds % length + length) % length;
		for (int i = 0; i < parts.length; i++)
			pose(i, looped);
	}

	/**
	 * Recursive: a parent is posed first, so the parent's matrix is final before it is copied.
	 */
	private void pose(int index, float time) {
		if (ready[index])
			return;
		Part part = parts[index];
		if (part.parent >= 0)
			pose(part.parent, time);
		float[] parentOrigin = part.parent >= 0 ? parts[part.parent].origin : ZERO;
		Matrix4f pose = poses[index];
		if (part.parent >= 0)
			pose.set(poses[part.parent]);
		else
			pose.identity();
		// Translates by the offset from the parent's origin, so origins are absolute model
		// coordinates: parent (0, 10, 0) and child (0, 12, 0) give (0, 2, 0).
		pose.translate(part.origin[0] - parentOrigin[0], part.origin[1] - parentOrigin[1],
				part.origin[2] - parentOrigin[2]);
		if (part.times.length > 0) {
			// Picks the first pair of keys that brackets the time. If none does, as before the
			// first key or after the last, both indices stay 0 and the first keyframe is held.
			int first = 0, second = 0;
			for (int k = 0; k < part.times.length - 1; k++)
				if (time >= part.times[k] && time <= part.times[k + 1]) {
					first = k;
					second = k + 1;
					break;
				}
			// Fraction of the way between the two keys; equal key times give 0 instead of dividing
			// by zero. Keys at 0 and 1 with time 0.25 give 0.25, so a Z rotation going from 0 to
			// 40 becomes 10°.
			float span = part.times[second] == part.times[first] ? 0
					: (time - part.times[first]) / (part.times[second] - part.times[first]);
			float[] r0 = part.rotations[first], r1 = part.rotations[second];
			float[] s0 = part.scales[first], s1 = part.scales[second];
			// Interpolates each axis linearly, then post-multiplies rotations about Z, Y and X in
			// that order, then scale.
			pose.rotateZ((float) Math.toRadians(r0[2] + (r1[2] - r0[2]) * span))
					.rotateY((float) Math.toRadians(r0[1] + (r1[1] - r0[1]) * span))
					.rotateX((float) Math.toRadians(r0[0] + (r1[0] - r0[0]) * span))
					.scale(s0[0] + (s1[0] - s0[0]) * span, s0[1] + (s1[1] - s0[1]) * span,
							s0[2] + (s1[2] - s0[2]) * span);
		}
		ready[index] = true;
	}

	/**
	 * Overwrites and returns out: the arm pose, offset by right, down and forward, uniformly
	 * scaled, then shifted so the given origin point lands at that offset.
	 */
	public static Matrix4f grip(Matrix4f out, Matrix4f armPose, float right, float down,
			float forward, float scale, float[] origin) {
		return out.set(armPose).translate(right, down, forward).scale(scale)
				.translate(-origin[0], -origin[1], -origin[2]);
	}

	/**
	 * Skips parts whose lower-cased name contains effect, flame, halo or aura. Each quad array is
	 * read in 23-float records, taking index v + 4 + corner × 5 as Y for 4 corners: the record at
	 * 0 reads 4, 9, 14 and 19. With no vertices read the result is −∞.
	 */
	public static float bodyHeight(float[][][] rigVertices, String[] rigNames) {
		float min = Float.POSITIVE_INFINITY, max = Float.NEGATIVE_INFINITY;
		for (int i = 0; i < rigVertices.length; i++) {
			String name = rigNames[i].toLowerCase(Locale.ROOT);
			if (name.contains("effect") || name.contains("flame") || name.contains("halo")
					|| name.contains("aura"))
				continue;
			for (float[] quad : rigVertices[i])
				for (int v = 0; v < quad.length; v += 23)
					for (int corner = 0; corner < 4; corner++) {
						float y = quad[v + 4 + corner * 5];
						min = Math.min(min, y);
						max = Math.max(max, y);
					}
		}
		return max - min;
	}
}
