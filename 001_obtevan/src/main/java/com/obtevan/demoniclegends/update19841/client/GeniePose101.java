/*
 * Writes one frame of genie pose into named GeckoLib bones. A sine bob from the cycle time lifts
 * the root, and the aim is shifted into root-relative space. For each arm, GenieMotion101.pose
 * supplies joint positions, rotations and scales, and bones are offset by the difference from the
 * rest pose. Last come the root lift and the idle sway of the body, ponytail and cloud bones. Any
 * bone name the lookup cannot resolve is skipped.
 */
package com.obtevan.demoniclegends.update19841.client;

import com.obtevan.demoniclegends.update19841.GenieMotion101;

import java.util.function.Function;

import software.bernie.geckolib.cache.object.GeoBone;

/** Applies GenieMotion101 limb poses and idle bobbing to the genie model's bones. */
public final class GeniePose101 {
    /**
     * Overwrites position, rotation and scale of a bone in one step. A null bone, from a name the
     * model lacks, is ignored.
     */
    private static void transform(GeoBone bone, GenieMotion101.V position,
                                  GenieMotion101.V rotation, double scaleX,
                                  double scaleY, double scaleZ) {
        if (bone == null) return;
        bone.updatePosition((float) position.x(), (float) position.y(), (float) position.z());
        // Y and Z rotations are negated for the renderer.
        bone.updateRotation((float) rotation.x(), (float) -rotation.y(), (float) -rotation.z());
        bone.updateScale((float) scaleX, (float) scaleY, (float) scaleZ);
    }

    public static void apply(Function<String, GeoBone> bones, int side, double age,
                             GenieMotion101.V aim, double cycle2, boolean cloud) {
        // Shorter form for callers without a motion: mode 0 and from 0.
        apply(bones, side, age, aim, cycle2, cloud, 0, 0D);
    }

    public static void apply(Function<String, GeoBone> bones, int side, double age,
                             GenieMotion101.V aim, double cycle2, boolean cloud, int mode,
                             double from) {
        // Sine with a period of 3 cycle units. For example, cycle2 = 0.75 gives sin(π/2) = 1, so
        // rootY = 5.2; rootY stays between 1.8 and 5.2.
        double bob = Math.sin(cycle2 * Math.PI * 2D / 3D);
        double rootY = 3.5D + 1.7D * bob;
        // The aim is taken relative to the lifted root so the limbs aim from the bobbing body. A
        // null aim stays null.
        GenieMotion101.V localAim = aim == null ? null
                : aim.sub(new GenieMotion101.V(0D, rootY, 0D));
        GenieMotion101.running(side, (int) Math.floor(age), mode);
        // The right arm is posed first, then the left; each uses the "right_" or "left_" bone
        // prefix and its matching rest pose.
        for (boolean left : new boolean[] { false, true }) {
            String p = left ? "left" : "right";
            GenieMotion101.Rest rest = left ? GenieMotion101.LEFT : GenieMotion101.RIGHT;
            GenieMotion101.Limb limb = GenieMotion101.pose(left, side, age, localAim, mode, from);
            // The upper arm only rotates and stretches along Y; its position offset stays zero.
            transform(bones.apply(p + "_upper"), new GenieMotion101.V(0D, 0D, 0D),
                    limb.upperRotation(), 1D, limb.upperScale(), 1D);
            // Forearm and hand offsets are joint minus rest joint, so a limb in its rest pose
            // moves neither bone. The hand is scaled uniformly by fistScale.
            transform(bones.apply(p + "_forearm"), limb.elbow().sub(rest.elbow()),
                    limb.lowerRotation(), 1D, limb.lowerScale(), 1D);
            transform(bones.apply(p + "_hand"), limb.fist().sub(rest.fist()),
                    limb.lowerRotation(), limb.fistScale(), limb.fistScale(), limb.fistScale());
            // The cuff offset is likewise its worn position minus its rest position at scale 1.
            GenieMotion101.V cuffWorn = GenieMotion101.cuff(limb.elbow(), limb.fist(),
                    limb.fistScale());
            GenieMotion101.V cuffRest = GenieMotion101.cuff(rest.elbow(), rest.fist(), 1D);
            transform(bones.apply(p + "_cuff"), cuffWorn.sub(cuffRest), limb.lowerRotation(),
                    1D, 1D, 1D);
            GeoBone haki = bones.apply(p + "_haki");
            // The haki bone is shown only when cloud is set and limb.haki() is positive; otherwise
            // it is hidden with scale 0.
            double hakiScale = cloud ? limb.haki() * 1.004D : 0D;
            if (haki != null) {
                haki.setHidden(hakiScale <= 0D);
                haki.updateScale((float) hakiScale, (float) hakiScale, (float) hakiScale);
            }
        }
        // The root carries the bob lift, while the body is reset to the identity transform each
        // frame.
        transform(bones.apply("root"), new GenieMotion101.V(0D, rootY, 0D),
                new GenieMotion101.V(0D, 0D, 0D), 1D, 1D, 1D);
        transform(bones.apply("body"), new GenieMotion101.V(0D, 0D, 0D),
                new GenieMotion101.V(0D, 0D, 0D), 1D, 1D, 1D);
        // Sway angles are degrees scaled by bob; at bob = 1 the ponytail tilts 2° and 5°, and the
        // lower cloud tilts 2° and 2.8°.
        transform(bones.apply("ponytail"), new GenieMotion101.V(0D, 0D, 0D),
                new GenieMotion101.V(Math.toRadians(2D * bob), Math.toRadians(5D * bob),
                        0D), 1D, 1D, 1D);
        transform(bones.apply("cloud_base"), new GenieMotion101.V(0D, 0D, 0D),
                new GenieMotion101.V(0D, Math.toRadians(4D * bob), 0D), 1D, 1D, 1D);
        transform(bones.apply("cloud_lower"), new GenieMotion101.V(0D, 0D, 0D),
                new GenieMotion101.V(Math.toRadians(2D * bob), 0D,
                        Math.toRadians(2.8D * bob)), 1D, 1D, 1D);
    }

    private GeniePose101() { }
}
