/*
 * Decides for each particle request whether a managed burst particle may spawn. A type is managed
 * when its registry namespace is one of three listed mod namespaces or it is one of six vanilla
 * burst types, and that answer is cached per type. Managed requests are dropped beyond 96 blocks
 * from the camera, thinned between 48 and 96 blocks, and otherwise charged to a BurstBudget kept
 * per client level, keyed by game time and a position cell.
 */
package com.obtevan.demoniclegends.client.performance;

import com.obtevan.demoniclegends.performance.BurstBudget;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Limits managed burst particles: very far requests are discarded, medium-distance
 * requests are thinned, and the rest draw from a per-level burst budget.
 */
public final class ClientParticleBudget {
    private static final WeakHashMap<ClientLevel, BurstBudget> BUDGETS = new WeakHashMap<>();
    private static final Map<ParticleType<?>, Boolean> MANAGED = new IdentityHashMap<>();
    private static final Set<String> VANILLA_BURSTS = Set.of(
            "cloud", "smoke", "large_smoke", "poof", "explosion", "explosion_emitter");

    public static boolean allow(ClientLevel level, ParticleOptions options,
                                double x, double y, double z) {
        if (level == null) return true;
        // Cached by type identity, so each type's registry lookup runs once until clear(); a type
        // with no registry key is unmanaged.
        boolean managed = MANAGED.computeIfAbsent(options.m_6012_(), type -> {
            ResourceLocation key = ForgeRegistries.PARTICLE_TYPES.getKey(type);
            return key != null && (Set.of("minepiece", "demoniclegends", "neronaimu")
                    .contains(key.m_135827_()) || key.m_135827_().equals("minecraft")
                    && VANILLA_BURSTS.contains(key.m_135815_()));
        });
        if (!managed) return true;
        // A NaN or infinite coordinate makes the sum non-finite, and such requests are refused.
        if (!Double.isFinite(x + y + z)) return false;
        Vec3 eye = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        double dx = x - eye.f_82479_, dy = y - eye.f_82480_, dz = z - eye.f_82481_;
        double squared = dx * dx + dy * dy + dz * dz;
        // Squared distances avoid a square root: 100 blocks gives 10000 > 9216 and is dropped,
        // while 60 blocks gives 3600 > 2304 and goes to thinning.
        if (squared > 96.0 * 96.0) return false;
        // Medium distance: keep roughly one request in four, varying by position and tick.
        if (squared > 48.0 * 48.0 && ((BurstBudget.cell(x * 8.0, y * 8.0, z * 8.0) ^ level.m_46467_()) & 3L) != 0L) return false;
        // Weak keys let a level's budget go once the level is no longer referenced elsewhere.
        BurstBudget budget = BUDGETS.computeIfAbsent(
                level, ignored -> new BurstBudget(128, 40, 1));
        return budget.grant(
                level.m_46467_(), BurstBudget.cell(x, y, z), 1) > 0;
    }

    /**
     * Called from the resource reload listener, which also makes the managed-type cache look up
     * each type again.
     */
    public static void clear() { BUDGETS.clear(); MANAGED.clear(); }

    private ClientParticleBudget() {}
}
