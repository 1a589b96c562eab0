/*
 * Builds box geometry for a lightning effect. Six bolts fan out from a fixed origin, alternating
 * sides and climbing in pairs. Each bolt has seven jittered segments plus a two-part fork at
 * segment four. Every segment becomes a wide tinted box and a thin white core box, so each call
 * yields 6 × 9 × 2 = 108 boxes.
 */
package com.obtevan.demoniclegends.susano19524;

import com.obtevan.demoniclegends.update19522.SusanoMesh19522;
import com.obtevan.demoniclegends.update19522.SusanoPose19522;

import java.util.ArrayList;
import java.util.List;

public final class HakiLightning19524 {
    private HakiLightning19524() {
    }

    public static List<SusanoMesh19522.Box> build(double phase) {
        List<SusanoMesh19522.Box> boxes = new ArrayList<>(100);
        // The jitter depends only on floor(phase / 4), so the shape holds for four phase units and
        // then jumps. Phases 0 to 3.99 give step 0, and phase 4 gives step 1.
        int step = (int) Math.floor(phase / 4.0);
        SusanoPose19522.Point origin = new SusanoPose19522.Point(0.0, 1.15, 0.0);

        for (int strike = 0; strike < 6; strike++) {
            double side = strike % 2 == 0 ? -1.0 : 1.0;
            // Integer division pairs the strikes. Strikes 0 and 1 aim at x ±0.60, y 4.20, while
            // strikes 4 and 5 reach x ±1.76, y 7.60. Even strikes go to negative x.
            SusanoPose19522.Point target = new SusanoPose19522.Point(
                    side * (0.60 + (strike / 2) * 0.58),
                    4.20 + (strike / 2) * 1.70,
                    0.10 + (strike % 3) * 0.28);
            SusanoPose19522.Point previous = origin;

            for (int segment = 1; segment <= 7; segment++) {
                double progress = segment / 7.0;
                // Deterministic offsets of up to 0.23, 0.10 and 0.15 on x, y and z bend each point
                // off the straight line from origin to target.
                double lateral = Math.sin(step * 1.83 + strike * 2.10 + segment * 2.54);
                SusanoPose19522.Point jagged = new SusanoPose19522.Point(lateral * 0.23,
                        Math.cos(step + strike + segment) * 0.10,
                        Math.sin(step * 1.4 + strike + segment * 1.9) * 0.15);
                // The first segment starts at the exact origin, and segment 7 ends at the target
                // plus jitter.
                SusanoPose19522.Point current = origin.mix(target, progress).add(jagged);
                segment(boxes, "haki_" + strike + "_" + segment, previous, current);
                if (segment == 4) {
                    // The fork leans toward -side, away from the bolt's direction, then its tip
                    // bends back by side × 0.11.
                    SusanoPose19522.Point fork = current.add(new SusanoPose19522.Point(-side * 0.45, 0.36, 0.20));
                    segment(boxes, "fork_" + strike, current, fork);
                    segment(boxes, "fork_tip_" + strike, fork, fork.add(new SusanoPose19522.Point(side * 0.11, 0.48, -0.08)));
                }
                previous = current;
            }
        }
        return boxes;
    }

    private static void segment(List<SusanoMesh19522.Box> boxes, String name,
            SusanoPose19522.Point start, SusanoPose19522.Point end) {
        // Names carry the strike and segment numbers, so every box name in one build is distinct.
        boxes.add(new SusanoMesh19522.Box("lightning__red_" + name, start, end, 0.055, 0.055, 0xE8FFFFFF));
        boxes.add(new SusanoMesh19522.Box("lightning__core_" + name, start, end, 0.018, 0.018, 0xFFFFFFFF));
    }
}
