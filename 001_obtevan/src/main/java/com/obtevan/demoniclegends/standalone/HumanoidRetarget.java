/*
 * Holds what a humanoid animation needs to drive a baked rig: the torso bone, masks for the main
 * limbs and for cloak bones, reference points for legs and head, and the rig's height. boneIndex
 * resolves track names to bone indices. animationScale rescales mirrored animations to the rig's
 * height.
 */
package com.obtevan.demoniclegends.standalone;

// Maps humanoid animation tracks onto the bones of a baked rig.
@net.minecraftforge.api.distmarker.OnlyIn(net.minecraftforge.api.distmarker.Dist.CLIENT)
final class HumanoidRetarget {
    private static final String[] BONE_NAMES =
            {"head", "neck", "right_arm", "left_arm", "right_leg", "left_leg"};
    private final ModelGeometry geometry;
    final boolean mirrored;
    final int torsoIndex;
    final boolean[] limbMask;
    final boolean[] cloakMask;
    final float[] legCenter = new float[3];
    final float[] headCenter = new float[3];
    private final float heightScale;

    HumanoidRetarget(ModelGeometry g, boolean mirrored) {
        geometry = g;
        this.mirrored = mirrored;
        int torso = g.boneIndex("torso");
        // Falls back to "body". If neither bone exists, torsoIndex is negative and no bone is
        // marked as cloak.
        torsoIndex = torso >= 0 ? torso : g.boneIndex("body");
        limbMask = new boolean[g.names.length];
        for (String name : BONE_NAMES) {
            int b = g.boneIndex(name);
            if (b >= 0)
                limbMask[b] = true;
        }
        // Root-level cloak or cape bones that come after the torso.
        cloakMask = new boolean[g.names.length];
        for (int i = 0; i < g.names.length; i++)
            cloakMask[i] = i > torsoIndex && torsoIndex >= 0 && g.parents[i] < 0
                    && (g.names[i].contains("cloak") || g.names[i].contains("cape"));
        // Never below 1: a rig 2 high gives 2, and one 0.5 high gives 1.
        heightScale = Math.max(1F, g.max[1] - g.min[1]);
        int rl = g.boneIndex("right_leg"), ll = g.boneIndex("left_leg");
        if (rl >= 0 && ll >= 0) {
            for (int a = 0; a < 3; a++)
                legCenter[a] = (g.pivots[rl * 3 + a] + g.pivots[ll * 3 + a]) / 2F;
        } else {
            // Without both legs, x and z stay 0 and y is placed 37.5% up: min y 0 with scale 2
            // gives 0.75.
            legCenter[1] = g.min[1] + heightScale * 0.375F;
        }
        int head = g.boneIndex("head");
        if (head >= 0) {
            System.arraycopy(g.pivots, head * 3, headCenter, 0, 3);
        } else {
            // Without a head bone, y is placed 75% up: min y 0 with scale 2 gives 1.5.
            headCenter[1] = g.min[1] + heightScale * 0.75F;
        }
    }

    // Resolves a track's bone name; "_arm2" falls back to the "_forearm" bone.
    int boneIndex(String name) {
        return switch (name) {
            // When mirrored, "body" maps to names.length, one past the last bone, and "torso"
            // takes the torso index; unmirrored, "torso" gives -1.
            case "body" -> mirrored ? geometry.names.length : torsoIndex;
            case "torso" -> mirrored ? torsoIndex : -1;
            default -> {
                int i = geometry.boneIndex(name);
                if (i < 0 && name.endsWith("_arm2"))
                    i = geometry.boneIndex(name.substring(0, name.length() - 5) + "_forearm");
                yield i;
            }
        };
    }

    float animationScale(ModelAnimation anim) {
        // heightScale 2 with delay 0.5 gives 4. An unmirrored rig or a non-positive delay gives 1.
        return mirrored && anim.delay > 0F ? heightScale / anim.delay : 1F;
    }
}
