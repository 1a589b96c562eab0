/*
 * Static helpers for a fighter's moves: choosing targets, yaw-relative geometry, collision-checked
 * relocation and damage. `enemy` is the shared filter that `aim` and `hit` apply to every
 * candidate. `world` and `local` convert between level coordinates and a frame built from the same
 * `forward` vector. `move` depends on `clear` to test every point along its path before it
 * relocates anything.
 */
package com.obtevan.demoniclegends.kid;

import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.demoniclegends.balance.CombatBalance;
import com.obtevan.demoniclegends.fenrir.FenrirDamage;

import java.util.Iterator;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class KidSpace {
    public static boolean enemy(LivingEntity attacker, LivingEntity target) {
        // The target must be non-null, not the attacker, in the same level and not an ally by
        // `LegendDamage.ally`; the remaining checks exclude further states, including players for
        // whom `m_7500_` holds.
        return target != null && target != attacker && target.m_6084_() && target.m_9236_() == attacker.m_9236_()
            && !LegendDamage.ally(attacker, target) && !target.m_5833_()
            && !(target instanceof Player player && player.m_7500_());
    }

    public static Vec3 forward(float yawDegrees) {
        double yaw = Math.toRadians(yawDegrees);
        // The horizontal unit vector for a yaw: 0° gives (0,0,1) and 90° gives (-1,0,0).
        return new Vec3(-Math.sin(yaw), 0d, Math.cos(yaw));
    }

    public static Vec3 world(Vec3 origin, float yaw, Vec3 local) {
        Vec3 forward = forward(yaw);
        // Right is forward turned a quarter turn in the horizontal plane. For yaw 0 it is (1,0,0),
        // so local x moves sideways, local z moves ahead and local y is added as height.
        Vec3 right = new Vec3(forward.f_82481_, 0d, -forward.f_82479_);
        return origin.m_82549_(right.m_82490_(local.f_82479_)).m_82549_(forward.m_82490_(local.f_82481_)).m_82520_(0d, local.f_82480_, 0d);
    }

    public static Vec3 local(Vec3 origin, float yaw, Vec3 world) {
        Vec3 d = world.m_82546_(origin);
        Vec3 f = forward(yaw);
        // This inverts `world` by projecting the offset onto right and forward. With origin zero
        // and yaw 90, local (0,0,2) maps to world (-2,0,0), and this returns (0,0,2) again.
        return new Vec3(d.f_82479_ * f.f_82481_ - d.f_82481_ * f.f_82479_, d.f_82480_, d.m_82526_(f));
    }

    public static LivingEntity aim(LivingEntity attacker, double range) {
        // A mob keeps its current target if that target is an enemy, within range (squared
        // comparison) and passes `m_142582_`; otherwise the look ray decides.
        if (attacker instanceof Mob mob && enemy(attacker, mob.m_5448_()) && attacker.m_20280_(mob.m_5448_()) <= range * range
            && attacker.m_142582_(mob.m_5448_())) return mob.m_5448_();
        Vec3 eye = attacker.m_146892_();
        Vec3 end = eye.m_82549_(attacker.m_20154_().m_82490_(range));
        BlockHitResult block = attacker.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, attacker));
        // The ray is cut at the first block collider, so targets behind walls are never picked.
        if (block.m_6662_() != HitResult.Type.MISS) end = block.m_82450_();
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity candidate : attacker.m_9236_().m_6443_(LivingEntity.class, new AABB(eye, end).m_82400_(1.5),
            candidate -> enemy(attacker, candidate) && attacker.m_142582_(candidate))) {
            AABB box = candidate.m_20191_().m_82400_(0.4);
            Optional<Vec3> hit = box.m_82371_(eye, end);
            // Squared distance along the look ray; standing inside the target counts as closest
            double dist = candidate.m_20191_().m_82390_(eye) ? 0d : hit.map(eye::m_82557_).orElse(Double.MAX_VALUE);
            // Candidates the ray misses keep `MAX_VALUE` and never beat the starting `bestDist`,
            // so the result is null when nothing is crossed.
            if (dist < bestDist) { bestDist = dist; best = candidate; }
        }
        return best;
    }

    public static boolean clear(ServerLevel level, Entity entity, AABB box) {
        double[] xs = { box.f_82288_, box.f_82291_ };
        double[] zs = { box.f_82290_, box.f_82293_ };
        for (double x : xs) for (double z : zs) {
            // All four bottom corners must pass `m_46805_`; if any fails, the box counts as
            // blocked before collisions are even queried.
            if (!level.m_46805_(BlockPos.m_274561_(x, box.f_82289_, z))) return false;
        }
        Iterator<VoxelShape> shapes = level.m_186434_(entity, box).iterator();
        return !shapes.hasNext();
    }

    public static Vec3 floor(ServerLevel level, Vec3 pos, int drop) {
        BlockPos at = BlockPos.m_274446_(pos);
        // The walk goes down at most `drop` blocks and stops at the level's lowest y.
        for (int i = 0; i < drop && at.m_123342_() >= level.m_141937_(); i++, at = at.m_7495_()) {
            if (!level.m_46805_(at)) return null;
            VoxelShape shape = level.m_8055_(at).m_60812_(level, at);
            // The result sits 0.05 above the top of the first non-empty collision shape. A shape
            // topping at 0.5 in block y=64 gives y=64.55.
            if (!shape.m_83281_()) return new Vec3(pos.f_82479_, at.m_123342_() + shape.m_83297_(Direction.Axis.Y) + 0.05d, pos.f_82481_);
        }
        return null;
    }

    public static boolean move(ServerLevel level, LivingEntity entity, Vec3 destination) {
        Vec3 start = entity.m_20182_();
        double distance = start.m_82554_(destination);
        // Moves longer than 16 blocks are refused outright.
        if (distance > 16d) return false;
        // Sample points are about 0.35 apart. A distance of 1 gives ceil(2.86)=3 checks, at 1/3,
        // 2/3 and the destination.
        int steps = Math.max(1, (int) Math.ceil(distance / 0.35d));
        double half = entity.m_20205_() * 0.5d;
        for (int i = 1; i <= steps; i++) {
            Vec3 p = start.m_165921_(destination, i / (double) steps);
            // The box is lifted 0.02 off the feet so it does not touch the floor below; one
            // blocked sample cancels the move, leaving the entity in place.
            if (!clear(level, entity, new AABB(p.f_82479_ - half, p.f_82480_ + 0.02d, p.f_82481_ - half, p.f_82479_ + half, p.f_82480_ + entity.m_20206_(), p.f_82481_ + half))) return false;
        }
        entity.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
        // Motion is zeroed and `f_19789_` reset only after every sample passed.
        entity.m_20256_(Vec3.f_82478_);
        entity.f_19789_ = 0f;
        return true;
    }

    public static boolean resistant(LivingEntity target) {
        // Resistance holds for height above 3.5, width above 2.8, attribute `f_22278_` of at least
        // 0.8, or either of the two flags.
        return target.m_20206_() > 3.5d || target.m_20205_() > 2.8d
            || target.m_21133_(Attributes.f_22278_) >= 0.8d
            || target.m_20159_() || target.m_20160_();
    }

    public static boolean hit(LivingEntity attacker, LivingEntity target, float power) {
        if (!enemy(attacker, target) || power <= 0f) return false;
        // `f_19802_` is cleared before damage is applied; the scaled damage goes to
        // `FenrirDamage.hit` together with six times that amount.
        target.f_19802_ = 0;
        float damage = CombatBalance.damage(attacker, power);
        return FenrirDamage.hit(attacker, target, damage, damage * 6f);
    }

    /**
     * Only static members; no instances.
     */
    private KidSpace() {}
}
