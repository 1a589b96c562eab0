/*
 * Fixed arm measurements used by JudgmentPose1983: shoulder and closed-hand offsets given as
 * right, up and forward values for its point helper, with the right value mirrored by side, plus
 * how far the wrist sits behind the knuckles.
 */
package com.obtevan.demoniclegends.venom1980;

public final class JudgmentGeometry1983
{
    public static final double SHOULDER_X = 2.738726246749388;
    public static final double SHOULDER_Y = 8.30746961513981;
    public static final double SHOULDER_Z = 0.0;
    public static final double HAND_X = 3.6516349956658503;
    public static final double HAND_Y = 4.716695202735057;
    public static final double HAND_Z = -2.982168579793778;
    public static final double FIST_BACK = 0.6694664158720726;
    public static final double UPPER_LENGTH = 3.0088403838310214;
    public static final double LOWER_LENGTH = 2.0978281979709137;
    private JudgmentGeometry1983() {}
}
