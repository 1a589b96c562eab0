/*
 * Creates an explosion for a living owner on the server, choosing which blocks it destroys by
 * marching rays out from the center, then fires the Forge start and detonate events and runs the
 * explosion. Two pieces of shared state tie it together. BUDGETS counts the bursts each level gets
 * per tick. BREAKING is a per-thread flag set only while the explosion runs, and drops reads it to
 * cancel item entities spawned in that window. The block list is filled before onExplosionStart,
 * so listeners see the final selection.
 */
package com.obtevan.demoniclegends.combat19538;

import com.obtevan.demoniclegends.LegendsConfig;
import com.obtevan.demoniclegends.performance.BlastEffects;
import com.obtevan.demoniclegends.upgrade.TerrainRules;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="demoniclegends")
public final class InstantBlast19538 {
    /**
     * Entries are dropped by the WeakHashMap once a level is no longer strongly referenced
     * elsewhere.
     */
    private static final Map<ServerLevel, Budget> BUDGETS = new WeakHashMap<>();
    // Set while the explosion breaks blocks so that the resulting item drops can be cancelled.
    private static final ThreadLocal<Boolean> BREAKING = ThreadLocal.withInitial(() -> false);

    public static void blast(LivingEntity owner, Vec3 center, float power, float range) {
        if (!(owner.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Summing the coordinates makes one test catch a NaN or infinite component; finite values
        // large enough to overflow the sum are rejected too.
        if (!Double.isFinite(center.f_82479_ + center.f_82480_ + center.f_82481_) || !level.m_46805_(BlockPos.m_274446_(center))) {
            return;
        }

        // Only the first two bursts per level tick may break blocks.
        Budget budget = BUDGETS.computeIfAbsent(level, ignored -> new Budget());
        long tick = level.m_46467_();
        if (budget.tick != tick) {
            budget.tick = tick;
            budget.bursts = 0;
        }
        // The counter is incremented on every call, including calls that later fail the config,
        // terrain or griefing checks. The third call in the same tick sees 2 < 2 and keeps blocks.
        boolean broken = budget.bursts++ < 2
                && Boolean.TRUE.equals(LegendsConfig.BLAST_BLOCKS.get())
                && TerrainRules.allowed(level)
                && ForgeEventFactory.getMobGriefingEvent(level, owner);
        Explosion explosion = new Explosion(
                level, owner, center.f_82479_, center.f_82480_, center.f_82481_, power, false,
                broken ? Explosion.BlockInteraction.DESTROY_WITH_DECAY : Explosion.BlockInteraction.KEEP,
                new ArrayList<>());

        // The set removes positions reached by several rays and keeps first-hit order. The caps of
        // 512 blocks and 5000 steps apply across all rays together.
        LinkedHashSet<BlockPos> breakable = new LinkedHashSet<>();
        int visited = 0;
        if (broken) {
            // Cast 128 rays spread evenly over a sphere (golden-angle spiral) and march each one outwards.
            for (int i = 0; i < 128 && breakable.size() < 512 && visited < 5000; i++) {
                // y runs evenly from 0.9921875 at i=0 down to -0.9921875 at i=127, and ring keeps
                // each ray at unit length.
                double y = 1.0D - (2.0D * (i + 0.5D) / 128.0D);
                double ring = Math.sqrt(Math.max(0.0D, 1.0D - y * y));
                double angle = i * 2.399963D;
                Vec3 ray = new Vec3(Math.cos(angle) * ring, y, Math.sin(angle) * ring);
                // i % 7 scales the starting strength from 0.80 to 1.25 of power; with power 4 and
                // i=3 a ray starts at 4.1.
                float remaining = power * (0.80F + (i % 7) * 0.075F);
                for (double distance = 0.0D;
                     distance <= range && remaining > 0.0F && breakable.size() < 512 && visited < 5000;
                     distance += 0.45D, remaining -= 0.22F) {
                    visited++;
                    BlockPos position = BlockPos.m_274446_(center.m_82549_(ray.m_82490_(distance)));
                    // Uses the same check that was applied to the center; a failing position ends
                    // this ray.
                    if (!level.m_46805_(position)) {
                        break;
                    }
                    BlockState state = level.m_8055_(position);
                    if (state.m_60795_()) {
                        continue;
                    }
                    // A negative value from m_60800_, or a block the owner may not destroy, stops
                    // the ray rather than being skipped.
                    if (state.m_60800_(level, position) < 0.0F
                            || !state.canEntityDestroy(level, position, owner)) {
                        break;
                    }
                    // A block of resistance 6 costs another 1.386. It is kept only if strength is
                    // still left after paying.
                    remaining -= (state.getExplosionResistance(level, position, explosion) + 0.30F) * 0.22F;
                    if (remaining > 0.0F) {
                        breakable.add(position.m_7949_());
                    }
                }
            }
        }

        ArrayList<BlockPos> orderedBlocks = new ArrayList<>(breakable);
        // Blocks are sorted nearest-first by the squared distance from each block's center to the
        // blast center.
        orderedBlocks.sort(Comparator.comparingDouble(position -> position.m_252807_().m_82557_(center)));
        explosion.m_46081_().addAll(orderedBlocks);
        // A cancelled start returns with no effects, but the burst has already used up budget.
        if (ForgeEventFactory.onExplosionStart(level, explosion)) {
            return;
        }
        // The detonate event gets an empty entity list and power doubled as its last argument.
        ForgeEventFactory.onExplosionDetonate(level, explosion, new ArrayList<>(), power * 2.0F);
        // The previous value is saved so that a blast started during m_46075_ leaves the flag set
        // for the outer one; the outermost call clears it.
        boolean previous = BREAKING.get();
        BREAKING.set(true);
        try {
            explosion.m_46075_(false);
        } finally {
            if (previous) {
                BREAKING.set(true);
            } else {
                BREAKING.remove();
            }
        }
        BlastEffects.play(level, center);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void drops(EntityJoinLevelEvent event) {
        // Runs at highest priority and cancels every item entity joining on this thread during the
        // blast, whatever its source.
        if (BREAKING.get() && event.getEntity() instanceof ItemEntity) {
            event.setCanceled(true);
        }
    }

    /**
     * Long.MIN_VALUE makes the first call in any level reset the count.
     */
    private static final class Budget { long tick = Long.MIN_VALUE; int bursts; }
    private InstantBlast19538() {}
}
