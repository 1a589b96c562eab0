/*
 * Resolves a beam hit on the server. It gathers the live, non-allied living targets that the
 * segment from the beam's position to its endpoint passes near, or that lie within IMPACT_RADIUS
 * of the endpoint. Each of them is damaged once, hit counts are recorded on the caster, and an
 * impact effect and an explosion go off at the endpoint. resolve does the work, and distance gives
 * the squared box-to-point test it uses in both target passes. Allies are judged against the
 * avatar owner when one exists, otherwise against the caster itself.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.ImpactExplosion;
import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.LegendsConfig;
import com.obtevan.demoniclegends.RagnirBeam;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

public final class ThorBullet {
    /**
     * Splash reach around the endpoint in blocks. It is compared squared (48 * 48 = 2304) against
     * distance, and it also grows the scan box.
     */
    public static final double IMPACT_RADIUS = 48;

    public static void resolve(RagnirBeam beam, ServerLevel level, LegendEntity entity) {
        Vec3 start = beam.m_20182_();
        Vec3 end = beam.endpoint();
        LivingEntity owner = entity.avatarOwner() != null ? entity.avatarOwner() : entity;
        // Insertion-ordered set, so a target reached both by its own box and by one of its parts,
        // or by several parts, is damaged only once.
        Set<LivingEntity> chosen = new LinkedHashSet<>();
        // Box spanning start to end, grown by IMPACT_RADIUS on every side, so any target close
        // enough for the endpoint splash is inside the scan.
        AABB entityScan = new AABB(start, end).m_82400_(IMPACT_RADIUS);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, entityScan,
                candidate -> candidate.m_6084_() && candidate != entity && !LegendDamage.ally(owner, candidate))) {
            if (RagnirBeam.intersects(target.m_20191_(), start, end, 16.0)
                    || distance(target.m_20191_(), end) <= IMPACT_RADIUS * IMPACT_RADIUS) chosen.add(target);
        }
        // Multipart entities are hit through their parent
        for (PartEntity<?> part : level.getPartEntities()) {
            if (part.getParent() instanceof LivingEntity target && target != entity && target.m_6084_()
                    && !LegendDamage.ally(owner, target)
                    && (RagnirBeam.intersects(part.m_20191_(), start, end, 16.0)
                    || distance(part.m_20191_(), end) <= IMPACT_RADIUS * IMPACT_RADIUS)) chosen.add(target);
        }
        float damage = LegendsConfig.BEAM_DAMAGE.get().floatValue();
        int hits = 0;
        for (LivingEntity target : chosen) {
            target.f_19802_ = 0;
            if (LegendDamage.hit(target, beam, owner, damage)) hits++;
        }
        CompoundTag data = entity.getPersistentData();
        // Candidates keeps only this shot's count, while attempts and hits accumulate across
        // shots; a missing key reads as 0, so the first shot starts both totals from zero.
        data.m_128405_("RagnirBeamCandidates", chosen.size());
        data.m_128405_("RagnirBeamAttempts", data.m_128451_("RagnirBeamAttempts") + chosen.size());
        data.m_128405_("RagnirBeamHits", data.m_128451_("RagnirBeamHits") + hits);
        LokiHaki.impact(entity, end, (float) IMPACT_RADIUS);
        ImpactExplosion.detonate(level, entity, beam.m_269291_().m_269104_(entity, entity), end, 30.8F,
                52.8F, true, false);
    }

    /** Squared distance from the point to the nearest point of the box. */
    public static double distance(AABB box, Vec3 point) {
        // Clamping each coordinate to the box gives the nearest box point; e.g. box
        // (0,0,0)-(1,2,1) and point (4,1,0) give offsets -3, 0, 0 and return 9, and a point inside
        // the box returns 0.
        double x = Math.max(box.f_82288_, Math.min(box.f_82291_, point.f_82479_)) - point.f_82479_;
        double y = Math.max(box.f_82289_, Math.min(box.f_82292_, point.f_82480_)) - point.f_82480_;
        double z = Math.max(box.f_82290_, Math.min(box.f_82293_, point.f_82481_)) - point.f_82481_;
        return x * x + y * y + z * z;
    }
}
