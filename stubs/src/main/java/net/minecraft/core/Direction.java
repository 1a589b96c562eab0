// Stand-in for Minecraft: net.minecraft.core.Direction (a plain shell; members are added from the project's callers).
package net.minecraft.core;

import com.mojang.math.Axis;

public enum Direction {
    ;
    public enum Axis {
    }
}
