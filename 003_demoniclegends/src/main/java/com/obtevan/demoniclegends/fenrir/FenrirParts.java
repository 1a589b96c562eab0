/*
 * Builds the seven hit volumes of a Fenrir body, keeps them placed around it, and maps them back
 * to the body in damage and entity searches. create makes the parts and numbers them right after
 * the parent's id. align recomputes each active part's box from the body's position, yaw and
 * crouch, and parks inactive ones. hurt forwards part damage to the parent once per source per
 * tick, and targets rewrites a search result so that active parts appear as their parent. The only
 * shared state is the weak map of the last forwarded hit per parent.
 */
package com.obtevan.demoniclegends.fenrir;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

public final class FenrirParts {
    private record Hit(long tick, DamageSource source) {}
    /**
     * Last forwarded hit per parent; weak keys let an entry go once nothing else references its
     * parent.
     */
    private static final Map<LivingEntity, Hit> HITS = new WeakHashMap<>();

    /** Creates the seven root-owned volume regions used by the Fenrir rig. */
    public static FenrirPart[] create(LivingEntity parent) {
        FenrirPart[] parts = new FenrirPart[7];
        for (int i = 0; i < parts.length; i++) parts[i] = new FenrirPart(parent, i);
        // Ids follow the parent's, e.g. a parent with id 100 gets parts 101 to 107.
        ids(parent, parts, parent.m_19879_());
        return parts;
    }

    /** Assigns consecutive entity IDs after the given base ID. */
    public static void ids(LivingEntity parent, FenrirPart[] parts, int baseId) {
        if (parts == null) return;
        for (int i = 0; i < parts.length; i++) parts[i].m_20234_(baseId + i + 1);
    }

    /** Places each part's volume around the body according to its region and the body's yaw. */
    public static void align(LivingEntity parent) {
        // Does nothing for entities that are not FenrirMultipart or whose part array is null.
        if (!(parent instanceof FenrirMultipart multipart) || multipart.newEraFenrirParts() == null) return;
        for (FenrirPart part : multipart.newEraFenrirParts()) {
            if (!part.active()) { part.park(); continue; }
            Vec3 offset;
            double length, height, width;
            if (part.region == 0) {
                offset = FenrirSpace.world(parent, 0, 4.7, 0); length = 4.0; height = 3.7; width = 9.5;
            } else if (part.region == 1) {
                offset = FenrirSpace.world(parent, 0,
                        Math.max(1.2, 6.2 - FenrirController.crouch(parent) * 4.8), 7.6);
                length = 3.2; height = 4.8; width = 4.8;
            } else if (part.region == 6) {
                offset = FenrirSpace.world(parent, 0, 1.2, -7.1);
                length = 3.0; height = 5.8; width = 4.0;
            } else {
                // Regions 2 to 5 become i 0 to 3: even i sits 1.5 to one side and odd i 1.5 to the
                // other, while i 0 and 1 sit 4.1 ahead and i 2 and 3 sit 4.4 behind.
                int i = part.region - 2;
                offset = FenrirSpace.world(parent, i % 2 == 0 ? -1.5 : 1.5, 0, i < 2 ? 4.1 : -4.4);
                length = 1.6; height = 5.4; width = 3.0;
            }
            // Scales the offset from the body's position by 1.56, as the sizes on the next line,
            // so the whole layout grows around the body; e.g. region 0 ends up 4.7 × 1.56 = 7.332
            // above it.
            Vec3 scaledOffset = parent.m_20182_().m_82549_(offset.m_82546_(parent.m_20182_()).m_82490_(1.56));
            length *= 1.56; height *= 1.56; width *= 1.56;
            double radians = Math.toRadians(parent.m_146908_());
            // Half extents of the axis-aligned bounds of the rotated rectangle: at yaw 0 length
            // spans x and width spans z, at yaw 90 they swap, and at yaw 45 both become (length +
            // width) / 2 × 0.707.
            double yawX = Math.abs(Math.cos(radians)) * length / 2.0 + Math.abs(Math.sin(radians)) * width / 2.0;
            double yawZ = Math.abs(Math.sin(radians)) * length / 2.0 + Math.abs(Math.cos(radians)) * width / 2.0;
            // The box starts at the scaled offset's height and reaches upward by height, not
            // centred on it.
            part.place(new AABB(scaledOffset.f_82479_ - yawX, scaledOffset.f_82480_, scaledOffset.f_82481_ - yawZ,
                    scaledOffset.f_82479_ + yawX, scaledOffset.f_82480_ + height, scaledOffset.f_82481_ + yawZ));
        }
    }

    /** Forwards damage to the body, ignoring the same source hitting it again in the same tick. */
    public static boolean hurt(LivingEntity parent, DamageSource source, float amount) {
        long tick = parent.m_9236_().m_46467_();
        Hit previous = HITS.get(parent);
        // Compared by identity, so only the same DamageSource object arriving again in the same
        // game tick is dropped; one source object reaching several parts in a tick reaches the
        // body once.
        if (previous != null && previous.tick == tick && previous.source == source) return false;
        // Recorded before the parent is hurt, so a nested call with the same source during that
        // hurt is also dropped.
        HITS.put(parent, new Hit(tick, source));
        return parent.m_6469_(source, amount);
    }

    /** Resolves Fenrir parts in a search result to their parent entity. */
    public static List<Entity> targets(LevelAccessor level, List<Entity> parts, AABB searchArea,
            Predicate<? super Entity> predicate, Entity exclude) {
        // Inside a FenrirDamage scope whose owner is the searcher, the whole result becomes just
        // the scoped target if it passes the predicate, else empty.
        if (FenrirDamage.scoped() && exclude == FenrirDamage.owner()) {
            LivingEntity target = FenrirDamage.target();
            return target != null && predicate.test(target) ? List.of(target) : List.of();
        }
        // When a form 2 attacker searches while its persistent skill value is 100 or 101,
        // basicNative runs and the search returns nothing.
        if (FenrirController.form(exclude) == 2 && exclude instanceof LivingEntity attacker) {
            double skill = exclude.getPersistentData().m_128459_("skill");
            if (skill == 100 || skill == 101) { FenrirController.basicNative(attacker); return List.of(); }
        }
        // Insertion-ordered set removes duplicates when several parts, or a part and its parent,
        // resolve to the same body.
        LinkedHashSet<Entity> resolved = new LinkedHashSet<>();
        for (Entity part : parts) {
            if (part instanceof FenrirPart fenrirPart) {
                // Inactive parts and parents failing the predicate are dropped; other entities are
                // kept without a predicate check.
                if (fenrirPart.active() && predicate.test(fenrirPart.getParent())) resolved.add(fenrirPart.getParent());
            } else resolved.add(part);
        }
        if (level instanceof ServerLevel serverLevel) {
            // Also scans every part entity of the server level, so active parts whose boxes
            // intersect the search area are found even when absent from the given list.
            for (PartEntity<?> part : serverLevel.getPartEntities()) {
                if (part instanceof FenrirPart fenrirPart && fenrirPart.active()
                        && fenrirPart.m_20191_().m_82381_(searchArea)
                        && predicate.test(fenrirPart.getParent())) {
                    resolved.add(fenrirPart.getParent());
                }
            }
        }
        // Removing exclude last stops a searcher from finding itself through its own parts.
        resolved.remove(exclude);
        return new ArrayList<>(resolved);
    }

    private FenrirParts() {}
}
