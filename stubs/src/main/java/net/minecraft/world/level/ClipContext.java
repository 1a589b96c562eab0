// Stand-in for Minecraft: net.minecraft.world.level.ClipContext (a plain shell; members are added from the project's callers).
package net.minecraft.world.level;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public class ClipContext {
    public enum Block {
    }
    public enum Fluid {
    }
}
