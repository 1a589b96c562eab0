package com.obtevan.demoniclegends.standalone;

/**
 * Clears the first three transform values of the right arm chain bones
 * when no variant is given, so held equipment binds to an unposed hand.
 */
public final class LonginusPose90 {
    public static void apply(ModelGeometry geometry, ModelPose pose, String variant) {
        // Any non-null variant leaves the pose untouched.
        if (variant != null) return;

        String[] arms = new String[] {
                "right_arm", "right_forearm", "right_hand", "right_item_socket"
        };
        for (String name : arms) {
            int bone = geometry.boneIndex(name);
            if (bone >= 0) {
                // Each bone has 9 transform floats; only the first three are zeroed. Bone 2 clears
                // indices 18 to 20.
                int o = bone * 9;
                pose.values[o] = pose.values[o + 1] = pose.values[o + 2] = 0.0F;
            }
        }
    }

    private LonginusPose90() {}
}
