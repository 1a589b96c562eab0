/*
 * Poses a Loki entity's arms and hammer during hammer actions 90, 91, 92 and 94. apply checks the
 * entity's state, lets frame write model-space matrices for the arm and hammer bones, then
 * premultiplies bones 5 to 19 by matrix 0. frame traces an eased path for the right hand and the
 * hammer swing, clamps both hands into arm reach, and calls solve for each arm, a two-bone IK
 * built on LokiHandConstraint sockets.
 */
package com.obtevan.demoniclegends.update19852;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.LokiHandConstraint;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.integration.ElbafChains;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Poses Loki's arms and hammer during the hammer actions. */
public final class LokiArms112 {
    public static void apply(LegendEntity entity, float time, Matrix4f[] matrices) {
        if (!(entity.profile() == Profile.LOKI && !entity.dragon() && matrices.length == 27
                && !ElbafChains.chained(entity)
                && entity.m_21205_().m_150930_(DemonicLegends.HAMMER.get()))) return;
        // The mul below writes into a new matrix, so this copy stays the same root transform for
        // every bone.
        Matrix4f original = new Matrix4f(matrices[0]);
        if (!frame(entity.action(), entity.actionTime(time), matrices)) return;
        for (int bone = 5; bone <= 19; bone++) {
            matrices[bone].set(original.mul(matrices[bone], new Matrix4f()));
        }
    }

    public static boolean frame(int action, float time, Matrix4f[] matrices) {
        if (matrices.length != 27 || (action != 90
                && action != 91
                && action != 92
                && action != 94)) return false;
        float duration = action == 90 ? 1.20F
                : action == 91 ? 0.80F : 1.10F;
        boolean lift = action == 91 || action == 94;
        // Durations are 1.20 for 90, 0.80 for 91 and 1.10 otherwise; one eases over the first 55%,
        // two over the rest, so for action 90 two runs from 0.66 to 1.20.
        float strike = duration * 0.55F;
        float one = ease(time / strike);
        float two = ease((time - strike) / (duration - strike));
        // Eases back to rest from 0.12 to 0.77 after the action ends; action 94 never returns.
        float catchTime = action == 94 ? 0F
                : ease((time - duration - 0.12F) / 0.65F);

        Vector3f rest = LokiHandConstraint.socket("right_palm");
        // Moves from rest toward the raised point by one, then toward the forward point by two,
        // then back to rest by catchTime.
        Vector3f target = new Vector3f(rest).lerp(new Vector3f(lift ? 0F : 5F, 49F, -2F), one)
                .lerp(new Vector3f(lift ? 0F : 5F, 43F, -10F), two).lerp(rest, catchTime);
        if (action == 94) {
            target.set(rest).lerp(new Vector3f(0F, 46F, -10F), ease(time / 0.45F));
            one = ease(time / 0.45F);
            two = one;
        }
        // The non-94 swing reaches 65° when one is 1 and two is 0, reaches -90° when both are 1,
        // and falls to 0° once catchTime is 1.
        Quaternionf swing = new Quaternionf().rotationX((float) Math.toRadians(action == 94
                ? -90F * one : (65F * one - 155F * two) * (1F - catchTime)));
        // Offset from the right grip to the left grip, turned with the hammer.
        Vector3f hold = swing.transform(new Vector3f(
                LokiHandConstraint.socket("secondary_grip"))
                .sub(LokiHandConstraint.socket("primary_grip")));
        boolean bimanual = lift && time >= 0.285F;

        Vector3f rightShoulder = LokiHandConstraint.socket("right_shoulder");
        Vector3f leftShoulder = LokiHandConstraint.socket("shoulder");
        // 0.03 short of a straight arm, so clamped targets stop short of full extension.
        float rightReach = reach(false) - 0.03F;
        float leftReach = reach(true) - 0.03F;
        // Alternately clamp both hands into reach while keeping them on the hammer's grips
        for (int pass = 0; pass < 24; pass++) {
            project(target, rightShoulder, rightReach);
            if (bimanual) {
                Vector3f left = new Vector3f(target).add(hold);
                Vector3f before = new Vector3f(left);
                project(left, leftShoulder, leftReach);
                // Moves the right hand by the left hand's correction, keeping the grip offset
                // between the two hands.
                target.add(left.sub(before));
            }
        }
        solve(matrices, false, target);
        solve(matrices, true, bimanual ? new Vector3f(target).add(hold)
                : LokiHandConstraint.socket("left_palm"));

        // Maps the primary grip socket onto the right hand target, turned by the swing; parts 16
        // to 19 share this matrix.
        Matrix4f hammer = new Matrix4f().translation(target).rotate(swing)
                .translate(LokiHandConstraint.socket("primary_grip").negate());
        for (int part = 16; part <= 19; part++) matrices[part].set(hammer);
        return true;
    }

    private static float reach(boolean left) {
        Vector3f shoulder = LokiHandConstraint.socket(left
                ? "shoulder" : "right_shoulder");
        Vector3f elbow = LokiHandConstraint.socket(left
                ? "elbow" : "right_elbow");
        Vector3f palm = LokiHandConstraint.socket(left
                ? "left_palm" : "right_palm");
        return shoulder.distance(elbow) + elbow.distance(palm);
    }

    private static void project(Vector3f point, Vector3f center, float radius) {
        Vector3f offset = new Vector3f(point).sub(center);
        float distance = offset.length();
        // For example, with the center at the origin and radius 4, (0,10,0) becomes (0,4,0);
        // points already inside stay where they are.
        if (distance > radius) point.set(center).fma(radius / distance, offset);
    }

    private static float ease(float time) {
        float value = Math.max(0F, Math.min(1F, time));
        // Clamped smoothstep: ease(0.25) = 0.15625.
        return value * value * (3F - 2F * value);
    }

    /**
     * Two-bone IK that places the elbow so both segments keep their rest lengths and the palm
     * lands on the target, or as near along its direction as the arm allows. It writes the upper
     * arm to bone 5 or 13 and the forearm to bones 6–12 or 14–15.
     */
    public static void solve(Matrix4f[] matrices, boolean left, Vector3f target) {
        int parent = left ? 5 : 13;
        int firstChild = left ? 6 : 14;
        int wrist = left ? 7 : 15;
        int lastChild = left ? 12 : 15;
        Vector3f shoulder = LokiHandConstraint.socket(left
                ? "shoulder" : "right_shoulder");
        Vector3f elbow = LokiHandConstraint.socket(left
                ? "elbow" : "right_elbow");
        Vector3f palm = LokiHandConstraint.socket(left
                ? "left_palm" : "right_palm");
        float upper = shoulder.distance(elbow);
        float lower = elbow.distance(palm);
        Vector3f axis = new Vector3f(target).sub(shoulder);
        float distance = axis.length();
        // A target on the shoulder gives no direction, so the arm keeps its current matrices.
        if (distance < 1e-06) return;
        axis.div(distance);
        // Keeps the distance inside what a triangle with these sides can span, so bend below is a
        // real number.
        distance = Math.max(Math.abs(upper - lower) + 0.001F,
                Math.min(upper + lower - 0.001F, distance));
        Vector3f goal = new Vector3f(shoulder).fma(distance, axis);
        Vector3f side = new Vector3f(left ? -0.9F : 0.9F, -0.2F, -0.75F);
        side.fma(-side.dot(axis), axis);
        if (side.lengthSquared() < 1e-06) side.set(0F, 0F, -1F).fma(axis.z, axis);
        side.normalize();
        // Law of cosines: with upper = lower = 10 and distance 12, projected is 144 / 24 = 6 and
        // bend is √(100 − 36) = 8.
        float projected = (upper * upper - lower * lower + distance * distance)
                / (2F * distance);
        float bend = (float) Math.sqrt(Math.max(0F, upper * upper - projected * projected));
        Vector3f elbowTarget = new Vector3f(shoulder)
                .fma(projected, axis).fma(bend, side);

        Quaternionf upperRotation = new Quaternionf().rotationTo(
                new Vector3f(elbow).sub(shoulder).normalize(),
                new Vector3f(elbowTarget).sub(shoulder).normalize());
        Quaternionf lowerRotation = new Quaternionf().rotationTo(
                new Vector3f(palm).sub(elbow).normalize(),
                new Vector3f(goal).sub(elbowTarget).normalize());
        matrices[parent].set(new Matrix4f().translation(shoulder)
                .rotate(upperRotation).translate(new Vector3f(shoulder).negate()));
        // Turns the forearm about its rest elbow, then moves that elbow to elbowTarget.
        Matrix4f childMatrix = new Matrix4f().translation(elbowTarget).rotate(lowerRotation)
                .translate(new Vector3f(elbow).negate());
        for (int bone = firstChild; bone <= lastChild; bone++) matrices[bone].set(childMatrix);
    }

    private LokiArms112() {}
}
