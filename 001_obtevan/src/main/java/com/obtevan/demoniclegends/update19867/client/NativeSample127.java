/*
 * Samples one pose frame from a rig by writing the named clip and then the ambient clip into one
 * shared local transform array, assembled with the clip's context.
 */
package com.obtevan.demoniclegends.update19867.client;

import com.obtevan.demoniclegends.gear419529.Gear4Rig19529;

import java.util.Arrays;

public final class NativeSample127 {
    public static Gear4Rig19529.Frame sample(Gear4Rig19529 rig, String clip, double clipTime,
            double ambientTime) {
        Gear4Rig19529.Context primary =
                new Gear4Rig19529.Context(0, 0, 0.0D, clipTime, 0, 0, 0, true, false, false, false,
                        false);
        double[][][] local = new double[rig.bones().size()][3][3];
        // Row 2 of each bone's 3x3 starts at 1.0 and the other rows at zero before any clip writes
        // to it.
        for (double[][] matrix : local)
            Arrays.fill(matrix[2], 1.0D);
        rig.nativeApply127(clip, clipTime, primary, local);
        Gear4Rig19529.Context ambient =
                new Gear4Rig19529.Context(0, 0, 0.0D, ambientTime, 0, 0, 0, true, false, false,
                        false, false);
        // ambient is applied after the clip, into the same array, at its own time.
        rig.nativeApply127("ambient", ambientTime, ambient, local);
        return rig.nativeAssemble127(primary, local);
    }
}
