// Stand-in for Minecraft: net.minecraft.world.level.Explosion (rays pick the blocks to blow; entities in range are hurt and pushed).
package net.minecraft.world.level;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private static final ExplosionDamageCalculator DEFAULT = new ExplosionDamageCalculator();
    private final Level level; private final Entity source; private final DamageSource damageSource; private final ExplosionDamageCalculator calc;
    private final double x, y, z; private final float radius; private final boolean fire; private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>(); private final Map<net.minecraft.world.entity.player.Player, Vec3> hitPlayers = new HashMap<>();
    public Explosion(Level level, Entity source, double x, double y, double z, float radius, List<BlockPos> toBlow) { this(level, source, x, y, z, radius, false, BlockInteraction.DESTROY_WITH_DECAY, toBlow); }
    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction mode, List<BlockPos> toBlow) { this(level, source, x, y, z, radius, fire, mode); this.toBlow.addAll(toBlow); }
    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction mode) { this(level, source, null, null, x, y, z, radius, fire, mode); }
    public Explosion(Level level, Entity source, DamageSource damage, ExplosionDamageCalculator calc, double x, double y, double z, float radius, boolean fire, BlockInteraction mode) {
        this.level = level; this.source = source; this.damageSource = damage; this.calc = calc == null ? DEFAULT : calc;
        this.x = x; this.y = y; this.z = z; this.radius = radius; this.fire = fire; this.blockInteraction = mode;
    }
    public Vec3 getPosition() { return new Vec3(x, y, z); }
    public float getRadius() { return radius; }
    public Entity getExploder() { return source; }
    public Entity m_253049_() { return source; }
    public LivingEntity m_252906_() {
        if (source instanceof LivingEntity l) return l;
        if (source instanceof Projectile p && p.m_19749_() instanceof LivingEntity l) return l;
        return null;
    }
    public DamageSource m_46077_() { return damageSource != null ? damageSource : level.m_269111_().m_269036_(source, m_252906_()); }
    public List<BlockPos> m_46081_() { return toBlow; }
    public void m_46080_() { toBlow.clear(); }
    public Map<net.minecraft.world.entity.player.Player, Vec3> m_46078_() { return hitPlayers; }
    public boolean m_254884_() { return blockInteraction != BlockInteraction.KEEP; }
    public void m_46061_() {
        // Minecraft first emits an explode game event at the center; this stub does not.
        Set<BlockPos> set = new HashSet<>();
        for (int i = 0; i < 16; i++) for (int j = 0; j < 16; j++) for (int k = 0; k < 16; k++) {
            if (i != 0 && i != 15 && j != 0 && j != 15 && k != 0 && k != 15) continue;
            double dx = i / 15.0 * 2 - 1, dy = j / 15.0 * 2 - 1, dz = k / 15.0 * 2 - 1, len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            dx /= len; dy /= len; dz /= len;
            float power = radius * (0.7F + level.f_46441_.m_188501_() * 0.6F);
            for (double px = x, py = y, pz = z; power > 0; power -= 0.22500001F, px += dx * 0.3, py += dy * 0.3, pz += dz * 0.3) {
                BlockPos pos = BlockPos.m_274561_(px, py, pz);
                if (!level.m_46805_(pos)) break;
                BlockState state = level.m_8055_(pos); FluidState fluid = level.m_6425_(pos);
                Optional<Float> res = calc.m_6617_(this, level, pos, state, fluid);
                if (res.isPresent()) power -= (res.get() + 0.3F) * 0.3F;
                if (power > 0 && calc.m_6714_(this, level, pos, state, power)) set.add(pos);
            }
        }
        toBlow.addAll(set);
        float d = radius * 2;
        AABB box = new AABB(x - d - 1, y - d - 1, z - d - 1, x + d + 1, y + d + 1, z + d + 1);
        List<Entity> list = level.m_45933_(source, box);
        net.minecraftforge.event.ForgeEventFactory.onExplosionDetonate(level, this, list, d);
        Vec3 center = new Vec3(x, y, z);
        for (Entity e : list) {
            // Minecraft skips entities whose ignoreExplosion is true; this stub does not.
            double dist = Math.sqrt(e.m_20182_().m_82557_(center)) / d;
            if (dist > 1) continue;
            // Minecraft aims from eye height for every entity but primed TNT; here only living
            // entities get it.
            Vec3 dir = e.m_20182_().m_82520_(0, e instanceof LivingEntity ? e.m_20192_() : 0, 0).m_82546_(center);
            if (dir.m_82553_() == 0) continue;
            dir = dir.m_82541_();
            double impact = (1 - dist) * m_46064_(center, e);
            DamageSource src = m_46077_();
            e.m_6469_(src, (float) ((int) ((impact * impact + impact) / 2.0 * 7.0 * d + 1.0)));
            // Minecraft shrinks a living entity's push by its Blast Protection; this stub uses the
            // full impact.
            Vec3 push = dir.m_82490_(impact);
            e.m_20256_(e.m_20184_().m_82549_(push));
            // Minecraft leaves spectators and flying creative players out of this map; here every
            // player hit is kept.
            if (e instanceof net.minecraft.world.entity.player.Player p) hitPlayers.put(p, push);
        }
    }
    public static float m_46064_(Vec3 source, Entity entity) {
        AABB box = entity.m_20191_();
        double dx = 1.0 / ((box.f_82291_ - box.f_82288_) * 2.0 + 1.0), dy = 1.0 / ((box.f_82292_ - box.f_82289_) * 2.0 + 1.0), dz = 1.0 / ((box.f_82293_ - box.f_82290_) * 2.0 + 1.0);
        if (dx < 0 || dy < 0 || dz < 0) return 0.0F;
        double ox = (1.0 - Math.floor(1.0 / dx) * dx) / 2.0, oz = (1.0 - Math.floor(1.0 / dz) * dz) / 2.0;
        int seen = 0, total = 0;
        for (double a = 0; a <= 1; a += dx) for (double b = 0; b <= 1; b += dy) for (double c = 0; c <= 1; c += dz) {
            Vec3 p = new Vec3(box.f_82288_ + (box.f_82291_ - box.f_82288_) * a + ox, box.f_82289_ + (box.f_82292_ - box.f_82289_) * b, box.f_82290_ + (box.f_82293_ - box.f_82290_) * c + oz);
            if (entity.m_9236_().m_45547_(new ClipContext(p, source, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity)).m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS) seen++;
            total++;
        }
        return total == 0 ? 0.0F : (float) seen / total;
    }
    public void m_46075_(boolean particles) {
        if (blockInteraction == BlockInteraction.KEEP) return;
        // Minecraft also plays sound, spawns particles, drops loot, runs block explosion hooks and
        // places fire; this stub only sets non-air blocks to air.
        for (BlockPos pos : toBlow) if (!level.m_8055_(pos).m_60795_()) level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }
    public enum BlockInteraction { KEEP, DESTROY, DESTROY_WITH_DECAY }
}
