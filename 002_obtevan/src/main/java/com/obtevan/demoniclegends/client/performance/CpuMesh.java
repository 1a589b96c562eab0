/*
 * Transforms a flat vertex array on the CPU and writes it to a vertex consumer. Vertices are first
 * collapsed to their distinct positions and normals, so each draw transforms those once and then
 * indexes them for every vertex. The constructor builds the index tables; draw fills reusable
 * output arrays, so one instance serves one draw at a time.
 */
package com.obtevan.demoniclegends.client.performance;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/** CPU-side mesh transform that transforms each distinct point and normal only once. */
public final class CpuMesh {

	/**
	 * The source layout is eight floats per vertex: position, texture coordinates, normal; the
	 * array is held, not copied.
	 */
	private final float[] vertices, points, directions, transformedPoints, transformedDirections;
	private final int[] pointIndices, normalIndices;
	private final Vector3f scratch = new Vector3f();

	public CpuMesh(float[] vertices) {
		this.vertices = vertices;
		// Floats beyond the last multiple of eight are ignored.
		int count = vertices.length / 8;
		pointIndices = new int[count];
		normalIndices = new int[count];
		HashMap<Key, Integer> pointMap = new HashMap<>();
		HashMap<Key, Integer> normalMap = new HashMap<>();
		ArrayList<float[]> uniquePoints = new ArrayList<>();
		ArrayList<float[]> uniqueNormals = new ArrayList<>();
		// For example, a cube of six quads has 24 vertices but only 8 distinct corners and 6
		// distinct normals, so draw transforms 14 vectors instead of 48.
		for (int vertex = 0; vertex < count; vertex++) {
			int at = vertex * 8;
			Key point = Key.of(vertices[at], vertices[at + 1], vertices[at + 2]);
			Integer pointIndex = pointMap.get(point);
			if (pointIndex == null) {
				pointIndex = uniquePoints.size();
				pointMap.put(point, pointIndex);
				uniquePoints.add(new float[]{vertices[at], vertices[at + 1], vertices[at + 2]});
			}
			pointIndices[vertex] = pointIndex;
			Key normal = Key.of(vertices[at + 5], vertices[at + 6], vertices[at + 7]);
			Integer normalIndex = normalMap.get(normal);
			if (normalIndex == null) {
				normalIndex = uniqueNormals.size();
				normalMap.put(normal, normalIndex);
				uniqueNormals.add(new float[]{vertices[at + 5], vertices[at + 6], vertices[at + 7]});
			}
			normalIndices[vertex] = normalIndex;
		}
		points = flatten(uniquePoints);
		directions = flatten(uniqueNormals);
		transformedPoints = new float[points.length];
		transformedDirections = new float[directions.length];
	}

	private static float[] flatten(List<float[]> values) {
		float[] packed = new float[values.size() * 3];
		for (int at = 0; at < values.size(); at++)
			System.arraycopy(values.get(at), 0, packed, at * 3, 3);
		return packed;
	}

	public int vertexCount() { return vertices.length / 8; }
	public int pointCount() { return points.length / 3; }
	public int normalCount() { return directions.length / 3; }

	public void draw(VertexConsumer buffer, Matrix4f pose, Matrix3f normal, int light, int overlay,
			float red, float green, float blue, float alpha, boolean normalizeNormals) {
		for (int at = 0; at < points.length; at += 3) {
			pose.transformPosition(points[at], points[at + 1], points[at + 2], scratch);
			transformedPoints[at] = scratch.x;
			transformedPoints[at + 1] = scratch.y;
			transformedPoints[at + 2] = scratch.z;
		}
		for (int at = 0; at < directions.length; at += 3) {
			normal.transform(directions[at], directions[at + 1], directions[at + 2], scratch);
			// Renormalizing is optional because a normal matrix that carries scale changes the
			// normals' length.
			if (normalizeNormals) scratch.normalize();
			transformedDirections[at] = scratch.x;
			transformedDirections[at + 1] = scratch.y;
			transformedDirections[at + 2] = scratch.z;
		}
		for (int vertex = 0; vertex < pointIndices.length; vertex++) {
			int point = pointIndices[vertex] * 3;
			int direction = normalIndices[vertex] * 3;
			int source = vertex * 8;
			// Texture coordinates come unchanged from the source, while color, overlay and light
			// are the same for every vertex.
			buffer.m_5954_(transformedPoints[point], transformedPoints[point + 1], transformedPoints[point + 2],
					red, green, blue, alpha, vertices[source + 3], vertices[source + 4], overlay, light,
					transformedDirections[direction], transformedDirections[direction + 1], transformedDirections[direction + 2]);
		}
	}

	/**
	 * Keys compare raw float bits, so values merge only when bit-identical: 0.0 and -0.0 stay
	 * separate.
	 */
	private record Key(int x, int y, int z) {
		static Key of(float x, float y, float z) {
			return new Key(Float.floatToIntBits(x), Float.floatToIntBits(y), Float.floatToIntBits(z));
		}
	}
}
