/*
 * Turns a model JSON into per-bone float arrays for rendering. bake reads each bone's name and
 * pivot, and passes every cube to cube, which appends the cube's transformed quads to the bone's
 * list. Each vertex is eight floats: position xyz, texture uv, normal xyz. With four vertices per
 * face and six faces per cube, each cube adds 192 floats.
 */
package com.obtevan.demoniclegends.abyss19536;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class AbyssModelData19536 {
	/**
	 * The three arrays run in parallel by bone index, in the JSON's bone order.
	 */
	public record Baked(String[] names, Vector3f[] pivots, float[][] vertices) {}

	/**
	 * Corner indices per face, in FACE_NAMES order. Corner 0 is the origin, 1 is +x, 2 is +x+y, 3
	 * is +y, and 4 to 7 repeat these at +z. The winding makes the cross product point outward:
	 * north gives (0,1,0)×(1,1,0) = (0,0,-1).
	 */
	private static final int[][] FACES = {
			{0, 3, 2, 1}, {4, 5, 6, 7}, {0, 4, 7, 3}, {1, 2, 6, 5}, {3, 7, 6, 2}, {0, 1, 5, 4}
	};
	private static final String[] FACE_NAMES = {"north", "south", "west", "east", "up", "down"};
	/**
	 * Per-vertex offsets within a face's UV rectangle; the first vertex takes (u, v+vSize).
	 */
	private static final float[][] UV = {{0, 1}, {0, 0}, {1, 0}, {1, 1}};

	private AbyssModelData19536() {}

	private static Vector3f vec(JsonArray array) {
		// A missing array becomes a zero vector, so a cube without pivot or rotation is simply not
		// rotated.
		return array == null ? new Vector3f() : new Vector3f(array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat());
	}

	private static void cube(JsonObject object, List<Float> list) {
		// Positions go from 16ths to block units and angles from degrees to radians.
		Vector3f origin = vec(object.getAsJsonArray("origin")).div(16F);
		Vector3f size = vec(object.getAsJsonArray("size")).div(16F);
		Vector3f pivot = vec(object.getAsJsonArray("pivot")).div(16F);
		Vector3f rotation = vec(object.getAsJsonArray("rotation")).mul((float) Math.PI / 180F);
		// The cube rotates about its pivot. Points are shifted by -pivot, rotated about X, then Y,
		// then Z, and shifted back.
		Matrix4f transform = new Matrix4f().translate(pivot).rotateZ(rotation.z).rotateY(rotation.y)
				.rotateX(rotation.x).translate(-pivot.x, -pivot.y, -pivot.z);
		Vector3f[] corners = {
				new Vector3f(origin), new Vector3f(origin.x + size.x, origin.y, origin.z),
				new Vector3f(origin.x + size.x, origin.y + size.y, origin.z), new Vector3f(origin.x, origin.y + size.y, origin.z),
				new Vector3f(origin.x, origin.y, origin.z + size.z), new Vector3f(origin.x + size.x, origin.y, origin.z + size.z),
				new Vector3f(origin.x + size.x, origin.y + size.y, origin.z + size.z), new Vector3f(origin.x, origin.y + size.y, origin.z + size.z)
		};
		for (Vector3f corner : corners)
			transform.transformPosition(corner);
		for (int i = 0; i < 6; i++) {
			int[] face = FACES[i];
			Vector3f normal = new Vector3f(corners[face[1]]).sub(corners[face[0]]).cross(new Vector3f(corners[face[2]]).sub(corners[face[0]])).normalize();
			// Every cube needs a uv entry for all six faces.
			JsonObject faceJson = object.getAsJsonObject("uv").getAsJsonObject(FACE_NAMES[i]);
			// Dividing by 512 maps pixel coordinates onto a 512-pixel texture.
			float u = faceJson.getAsJsonArray("uv").get(0).getAsFloat() / 512F;
			float v = faceJson.getAsJsonArray("uv").get(1).getAsFloat() / 512F;
			float uSize = faceJson.getAsJsonArray("uv_size").get(0).getAsFloat() / 512F;
			float vSize = faceJson.getAsJsonArray("uv_size").get(1).getAsFloat() / 512F;
			for (int j = 0; j < 4; j++) {
				Vector3f vertex = corners[face[j]];
				float[] vertexData = {vertex.x, vertex.y, vertex.z, u + UV[j][0] * uSize, v + UV[j][1] * vSize, normal.x, normal.y, normal.z};
				for (float value : vertexData)
					list.add(value);
			}
		}
	}

	public static Baked bake(JsonObject object) {
		JsonArray bones = object.getAsJsonArray("bones");
		int size = bones.size();
		String[] names = new String[size];
		Vector3f[] pivots = new Vector3f[size];
		float[][] vertices = new float[size][];
		for (int i = 0; i < size; i++) {
			JsonObject bone = bones.get(i).getAsJsonObject();
			names[i] = bone.get("name").getAsString();
			pivots[i] = vec(bone.getAsJsonArray("pivot")).div(16F);
			List<Float> cubeData = new ArrayList<>();
			for (JsonElement cube : bone.getAsJsonArray("cubes"))
				cube(cube.getAsJsonObject(), cubeData);
			// Unboxes the list into the primitive array the Baked record holds.
			vertices[i] = new float[cubeData.size()];
			for (int j = 0; j < cubeData.size(); j++)
				vertices[i][j] = cubeData.get(j);
		}
		return new Baked(names, pivots, vertices);
	}
}
