// Stand-in for Minecraft's com.mojang.math: com.mojang.math.Axis (a plain shell; members are added from the project's callers).
package com.mojang.math;

public class Axis {
}
