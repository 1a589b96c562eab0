// Stand-in for Minecraft: net.minecraft.world.entity.ai.navigation.PathNavigation (straight-line steering to a point or entity; no node paths).
package net.minecraft.world.entity.ai.navigation;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

public abstract class PathNavigation {
    protected final Mob f_26494_;
    protected final Level f_26495_;
    protected double f_26497_;
    private boolean active, canFloat;
    private double tx, ty, tz;
    private Entity targetEntity;

    public PathNavigation(Mob mob, Level level) { this.f_26494_ = mob; this.f_26495_ = level; }
    public boolean m_26519_(double x, double y, double z, double speed) { targetEntity = null; tx = x; ty = y; tz = z; f_26497_ = speed; active = true; return true; }
    public boolean m_5624_(Entity entity, double speed) { targetEntity = entity; f_26497_ = speed; active = true; return true; }
    public Path m_26524_(Set<BlockPos> targets, int reach, boolean offsetUpward, int accuracy, float followRange) { return null; }
    public Path m_26570_() { return null; }
    public boolean m_26571_() { return !active; }
    public void m_26573_() { active = false; targetEntity = null; }
    public void m_7008_(boolean canFloat) { this.canFloat = canFloat; }
    public void m_7638_() {
        if (!active) return;
        if (targetEntity != null) { if (targetEntity.m_213877_()) { m_26573_(); return; } tx = targetEntity.m_20185_(); ty = targetEntity.m_20186_(); tz = targetEntity.m_20189_(); }
        double dx = tx - f_26494_.m_20185_(), dy = ty - f_26494_.m_20186_(), dz = tz - f_26494_.m_20189_();
        double reach = Math.max(0.5, f_26494_.m_20205_() / 2.0 + (targetEntity != null ? targetEntity.m_20205_() / 2.0 : 0));
        if (dx * dx + dz * dz < reach * reach && (this instanceof FlyingPathNavigation ? Math.abs(dy) < 1.0 : Math.abs(dy) < 2.0)) { m_26573_(); return; }
        f_26494_.m_21566_().m_6849_(tx, ty, tz, f_26497_);
    }
}
