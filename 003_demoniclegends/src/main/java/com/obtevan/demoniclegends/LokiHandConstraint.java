/*
 * Adjusts a 27-entry array of bone matrices in place for animation ids 90 to 92. For each call it
 * shifts item bones 16–19 so the item's primary grip lands on the right palm. For id 91, and only
 * while progress is between 0.285 and 1.45, it first bends both arms with a two-bone solver so
 * each hand meets its own grip on the item. Grip and joint points are local positions read once
 * from a JSON resource. Each point is turned into its current position by transforming it with the
 * matrix of the bone it belongs to.
 */
package com.obtevan.demoniclegends;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class LokiHandConstraint {
    /**
     * Loaded during class initialisation; an IOException is rethrown as
     * ExceptionInInitializerError, so the class fails to load instead of running with no data.
     */
    private static final JsonObject DATA = read();
    private static JsonObject read() { try (InputStream in = LokiHandConstraint.class.getResourceAsStream("/assets/demoniclegends/loki_constraints.json")) { return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject(); } catch (IOException e) { throw new ExceptionInInitializerError(e); } }
    /**
     * A new vector is built on each call, and this matters: transformPosition writes its result
     * into the vector it is given, so callers may change the returned value. Each entry must be an
     * array of at least three numbers.
     */
    public static Vector3f socket(String name) { JsonArray values = DATA.getAsJsonArray(name); return new Vector3f(values.get(0).getAsFloat(), values.get(1).getAsFloat(), values.get(2).getAsFloat()); }

    // Rotation about origin, then moved so that origin lands on position.
    private static Matrix4f around(Vector3f origin, Vector3f position, Quaternionf rotation) {
        // A point p maps to position + R(p − origin). When origin equals position, this is a plain
        // rotation about that point.
        return new Matrix4f().translation(position).rotate(rotation).translate(-origin.x, -origin.y, -origin.z);
    }

    public static void apply(int id, float progress, Matrix4f[] matrices) {
        // Any other id, or an array that is not exactly 27 long, leaves every matrix untouched.
        if (id < 90 || id > 92 || matrices.length != 27) return;
        Vector3f rightPalm = matrices[15].transformPosition(socket("right_palm"));
        Vector3f primaryGrip = matrices[16].transformPosition(socket("primary_grip"));

        if (id == 91 && progress >= 0.285F && progress <= 1.45F) {
            // This is the vector from the primary grip to the secondary grip in the item's current
            // pose. The left palm is aimed at rightPalm plus this offset.
            Vector3f secondaryOffset = matrices[16].transformPosition(socket("secondary_grip")).sub(primaryGrip);
            Vector3f shoulder = matrices[5].transformPosition(socket("shoulder"));
            Vector3f elbow = matrices[6].transformPosition(socket("elbow"));
            Vector3f leftPalm = matrices[7].transformPosition(socket("left_palm"));
            Vector3f rightShoulder = matrices[13].transformPosition(socket("right_shoulder"));
            Vector3f rightElbow = matrices[14].transformPosition(socket("right_elbow"));
            // Each reach is the sum of the bone segments minus 0.015, so the loop below aims
            // slightly short of full extension.
            float leftArmLength = shoulder.distance(elbow) + elbow.distance(leftPalm) - 0.015F;
            float rightArmLength = rightShoulder.distance(rightElbow) + rightElbow.distance(rightPalm) - 0.015F;

            // Iteratively pull the right hand so both hands can reach their grips on the weapon.
            Vector3f hand = new Vector3f(rightPalm);
            // Each pass first pulls the hand onto the right arm's reach sphere. It then moves the
            // hand by the same amount that brings hand + offset back onto the left reach sphere.
            // For example, if leftDist is 1.2 and leftArmLength is 1.0, the hand moves 0.2 toward
            // the left shoulder. The loop always runs 40 passes and never checks for convergence.
            for (int iter = 0; iter < 40; iter++) {
                Vector3f toShoulder = new Vector3f(hand).sub(rightShoulder);
                float rightDist = toShoulder.length();
                // The hand is set to shoulder + (reach/dist)·toShoulder, which is the point at
                // full reach in the same direction.
                if (rightDist > rightArmLength) hand.set(rightShoulder).fma(rightArmLength / rightDist, toShoulder);
                Vector3f candidate = new Vector3f(hand).add(secondaryOffset);
                Vector3f toShoulder2 = new Vector3f(candidate).sub(shoulder);
                float leftDist = toShoulder2.length();
                if (leftDist > leftArmLength) hand.add(new Vector3f(shoulder).fma(leftArmLength / leftDist, toShoulder2).sub(candidate));
            }
            solve(matrices, 13, 14, 15, "right_shoulder", "right_elbow", "right_palm", hand);
            // The palm is read again after solving, because solve may return early or clamp. The
            // left target must follow where the right palm actually ended up.
            rightPalm = matrices[15].transformPosition(socket("right_palm"));
            solve(matrices, 5, 6, 12, "shoulder", "elbow", "left_palm", new Vector3f(rightPalm).add(secondaryOffset));
        }

        // Move the held item so its primary grip sits in the right palm.
        Vector3f offset = new Vector3f(rightPalm).sub(primaryGrip);
        // Only the translation column changes, so the item keeps its rotation. All four item bones
        // move together.
        for (int i = 16; i <= 19; i++) matrices[i].m30(matrices[i].m30() + offset.x).m31(matrices[i].m31() + offset.y).m32(matrices[i].m32() + offset.z);
    }

    // Two-bone IK: bends the arm so its end reaches target, elbow pushed towards a fixed pole direction.
    private static void solve(Matrix4f[] matrices, int parentIndex, int childStart, int childEnd, String parentSocket, String midSocket, String endSocket, Vector3f target) {
        // The end bone is 7 when the parent is 5 and 15 otherwise, so this solver fits only the
        // chains starting at 5 or 13.
        int endIndex = parentIndex == 5 ? 7 : 15;
        Vector3f parentPos = matrices[parentIndex].transformPosition(socket(parentSocket));
        Vector3f midPos = matrices[childStart].transformPosition(socket(midSocket));
        Vector3f endPos = matrices[endIndex].transformPosition(socket(endSocket));
        float upperLength = midPos.distance(parentPos);
        float lowerLength = endPos.distance(midPos);

        Vector3f toTarget = new Vector3f(target).sub(parentPos);
        float targetDist = toTarget.length();
        // The solver skips targets at the shoulder or beyond full reach plus 0.12. Targets inside
        // that 0.12 margin fall through and get clamped to an almost straight arm.
        if (targetDist < 0.001F || targetDist > upperLength + lowerLength + 0.12F) return;

        toTarget.div(targetDist);
        // The distance is clamped inside (|u−l|, u+l), so the triangle exists and the square root
        // below never gets a negative value.
        float clampedDist = Math.max(Math.abs(upperLength - lowerLength) + 0.0001F, Math.min(upperLength + lowerLength - 0.0001F, targetDist));
        // The x sign is mirrored for the chain starting at 13. The part of the pole along the
        // target is removed so the elbow bends sideways. A fixed fallback is used when the pole is
        // parallel to the target.
        Vector3f poleDir = new Vector3f(parentIndex == 13 ? 0.8F : -0.8F, -0.12F, -1.4F);
        poleDir.sub(new Vector3f(toTarget).mul(poleDir.dot(toTarget)));
        if (poleDir.lengthSquared() < 0.00001F) poleDir.set(-0.55F, -0.12F, -1.0F).sub(new Vector3f(toTarget).mul(toTarget.dot(new Vector3f(-0.55F, -0.12F, -1.0F))));
        poleDir.normalize();

        // This is the law of cosines: a = (u² − l² + d²)/(2d) measured along the target axis, and
        // h = √(u² − a²) off the axis. With u = l = d = 1, a = 0.5 and h ≈ 0.866.
        float alongTarget = (upperLength * upperLength - lowerLength * lowerLength + clampedDist * clampedDist) / (2.0F * clampedDist);
        float offsetFromAxis = (float) Math.sqrt(Math.max(0.0F, upperLength * upperLength - alongTarget * alongTarget));
        Vector3f elbowPos = new Vector3f(parentPos).fma(alongTarget, toTarget).fma(offsetFromAxis, poleDir);

        // rot1 turns the upper bone about the shoulder toward the new elbow. rot2 turns the lower
        // bone about the old elbow, and around() then moves that elbow to elbowPos.
        Quaternionf rot1 = new Quaternionf().rotationTo(new Vector3f(midPos).sub(parentPos).normalize(), new Vector3f(elbowPos).sub(parentPos).normalize());
        Quaternionf rot2 = new Quaternionf().rotationTo(new Vector3f(endPos).sub(midPos).normalize(), new Vector3f(target).sub(elbowPos).normalize());
        Matrix4f m1 = around(parentPos, parentPos, rot1);
        Matrix4f m2 = around(midPos, elbowPos, rot2);

        // Each transform is pre-multiplied, so it acts on already-posed positions. The children
        // get m2 alone, because m2 already maps the old elbow straight to the new one.
        matrices[parentIndex].set(m1.mul(matrices[parentIndex], new Matrix4f()));
        for (int j = childStart; j <= childEnd; j++) matrices[j].set(m2.mul(matrices[j], new Matrix4f()));
    }

    /**
     * The class holds only static members and is never instantiated.
     */
    private LokiHandConstraint() {}
}
