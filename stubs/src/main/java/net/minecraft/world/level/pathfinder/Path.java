// Stand-in for Minecraft: net.minecraft.world.level.pathfinder.Path (nodes to walk to a target).
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class Path {
    private final List<Node> nodes; private final BlockPos target; private final boolean reached; private int nextNodeIndex;
    public Path(List<Node> nodes, BlockPos target, boolean reached) { this.nodes = nodes; this.target = target; this.reached = reached; }
    public void m_77374_() { nextNodeIndex++; }
    public boolean m_77392_() { return nextNodeIndex >= nodes.size(); }
    public Node m_77395_() { return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1); }
    public Node m_77375_(int i) { return nodes.get(i); }
    public int m_77398_() { return nodes.size(); }
    public int m_77399_() { return nextNodeIndex; }
    public void m_77393_(int i) { nextNodeIndex = i; }
    /**
     * The offset from the node's corner is always 0.5, whereas the real path widens it for
     * entities one block wide or more.
     */
    public Vec3 m_77380_(int i) { Node n = nodes.get(i); return new Vec3(n.f_77271_ + 0.5, n.f_77272_, n.f_77273_ + 0.5); }
    public BlockPos m_77400_() { return nodes.get(nextNodeIndex).m_77288_(); }
    public Node m_77401_() { return nodes.get(nextNodeIndex); }
    public BlockPos m_77406_() { return target; }
    public boolean m_77403_() { return reached; }
}
