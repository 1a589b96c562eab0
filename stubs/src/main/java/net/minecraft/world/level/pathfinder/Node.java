// Stand-in for Minecraft: net.minecraft.world.level.pathfinder.Node (one step of a path).
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps only coordinates, without the search costs, node type or previous-node link that the real
 * node has.
 */
public class Node {
    public final int f_77271_, f_77272_, f_77273_;
    public Node(int x, int y, int z) { f_77271_ = x; f_77272_ = y; f_77273_ = z; }
    public BlockPos m_77288_() { return new BlockPos(f_77271_, f_77272_, f_77273_); }
    public Vec3 m_77289_() { return new Vec3(f_77271_, f_77272_, f_77273_); }
    public float m_77293_(Node o) { float a = o.f_77271_ - f_77271_, b = o.f_77272_ - f_77272_, c = o.f_77273_ - f_77273_; return (float) Math.sqrt(a * a + b * b + c * c); }
}
