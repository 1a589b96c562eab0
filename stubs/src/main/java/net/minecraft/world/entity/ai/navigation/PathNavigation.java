// Stand-in for Minecraft: net.minecraft.world.entity.ai.navigation.PathNavigation (straight paths: from the mob to the nearest target block, followed node by node).
package net.minecraft.world.entity.ai.navigation;

import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob f_26494_;
    protected final Level f_26495_;
    protected Path f_26496_;
    protected double f_26497_;
    private boolean canFloat;

    public PathNavigation(Mob mob, Level level) { this.f_26494_ = mob; this.f_26495_ = level; }

    /** A two-node path from the mob's block to the nearest target (one block up with offsetUpward); no terrain search. */
    public Path m_148222_(Set<BlockPos> targets, int regionOffset, boolean offsetUpward, int accuracy, float followRange) {
        if (targets.isEmpty()) return null;
        BlockPos start = f_26494_.m_20183_(), best = null;
        for (BlockPos t : targets) if (best == null || t.m_123331_(start) < best.m_123331_(start)) best = t;
        if (offsetUpward) best = best.m_7494_();
        return new Path(List.of(new Node(start.m_123341_(), start.m_123342_(), start.m_123343_()), new Node(best.m_123341_(), best.m_123342_(), best.m_123343_())), best, true);
    }
    public boolean m_26519_(double x, double y, double z, double speed) { return m_26536_(m_148222_(Set.of(BlockPos.m_274561_(x, y, z)), 8, false, 1, 0.0F), speed); }
    /**
     * Aims at the entity's own block, while Minecraft's moveTo for an entity asks for a path one
     * block up.
     */
    public boolean m_5624_(Entity entity, double speed) { return m_26536_(m_148222_(Set.of(entity.m_20183_()), 16, false, 1, 0.0F), speed); }
    /** Path and moves under the other names the Cthulhu navigation mixin hooks. */
    public Path m_26524_(Set<BlockPos> targets, int regionOffset, boolean offsetUpward, int accuracy, float followRange) { return m_148222_(targets, regionOffset, offsetUpward, accuracy, followRange); }
    public boolean m_26536_(Path path, double speed) {
        if (path == null) { f_26496_ = null; return false; }
        f_26496_ = path; f_26497_ = speed;
        if (path.m_77399_() == 0 && path.m_77398_() > 1) path.m_77374_();
        return !path.m_77392_();
    }
    public Path m_26570_() { return f_26496_; }
    public boolean m_26571_() { return f_26496_ == null || f_26496_.m_77392_(); }
    public void m_26573_() { f_26496_ = null; }
    /**
     * Stored only and paths ignore it, while Minecraft passes it to the node evaluator.
     */
    public void m_7008_(boolean canFloat) { this.canFloat = canFloat; }
    /**
     * No stuck detection or path recompute, unlike Minecraft's tick.
     */
    public void m_7638_() {
        if (m_26571_()) return;
        Vec3 next = f_26496_.m_77380_(f_26496_.m_77399_());
        double dx = next.f_82479_ - f_26494_.m_20185_(), dy = next.f_82480_ - f_26494_.m_20186_(), dz = next.f_82481_ - f_26494_.m_20189_();
        double reach = f_26494_.m_20205_() > 0.75F ? f_26494_.m_20205_() / 2.0 : 0.75 - f_26494_.m_20205_() / 2.0;
        if (dx * dx + dz * dz < reach * reach && Math.abs(dy) < (this instanceof FlyingPathNavigation ? reach + 0.5 : 1.0)) {
            f_26496_.m_77374_();
            if (m_26571_()) return;
            next = f_26496_.m_77380_(f_26496_.m_77399_());
        }
        f_26494_.m_21566_().m_6849_(next.f_82479_, next.f_82480_, next.f_82481_, f_26497_);
    }
}
