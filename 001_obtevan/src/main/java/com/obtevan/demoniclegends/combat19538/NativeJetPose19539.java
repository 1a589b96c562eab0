/*
 * Maps a variant number to an animation clip name: 1–2 give pistol clips, 3–4 give gatling clips,
 * anything else gives "empty".
 */
package com.obtevan.demoniclegends.combat19538;

public final class NativeJetPose19539 {
    public static String clip(int variant) {
        return switch (variant) {
            case 1 -> "punch_gomu_pistol1";
            case 2 -> "punch_gomu_pistol2";
            case 3 -> "punch_gomu_gatling1";
            case 4 -> "punch_gomu_gatling2";
            default -> "empty";
        };
    }
    private NativeJetPose19539() {}
}
