/*
 * Drives one repeating strike effect. Every non-negative tick plays a sweep sound at a centre
 * point. Every eighth tick also casts a ray straight down from above a point on a ring around that
 * centre and blasts where the ray hits a block.
 */
package com.obtevan.demoniclegends.combat19540;

import com.obtevan.demoniclegends.combat19538.InstantBlast19538;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public final class MambaImpact19540 {
    public static void punch(LivingEntity caster, Vec3 position, float volume) {
        SoundEvent value = ForgeRegistries.SOUND_EVENTS.getValue(
            new ResourceLocation("minecraft", "entity.player.attack.sweep"));
        // If the sweep sound is not registered, nothing plays. Otherwise it plays at pitch 1.5.
        if (value != null) caster.m_9236_().m_5594_(null, BlockPos.m_274446_(position),
            value, SoundSource.PLAYERS, volume, 1.5F);
    }

    public static void tick(LivingEntity caster, UUID target, int elapsed) {
        if (elapsed < 0) return;
        // The target is looked up only on a ServerLevel. With no target, or none found, the centre
        // falls 16 units out along the caster's m_20154_ vector.
        LivingEntity primary = caster.m_9236_() instanceof ServerLevel level
            && target != null && level.m_8791_(target) instanceof LivingEntity it
            ? it : null;
        Vec3 center = primary != null ? primary.m_20182_()
            : caster.m_20182_().m_82549_(caster.m_20154_().m_82490_(16));
        punch(caster, center, .50F);
        // Blasts fire only at elapsed 0, 8, 16 and so on.
        if (elapsed % 8 != 0) return;
        // The angle moves 2.399963 radians per tick. The radius is 2 + elapsed mod 5: elapsed 8
        // gives 5, 16 gives 3 and 24 gives 6.
        double angle = elapsed * 2.399963d;
        double radius = 2 + Math.floorMod(elapsed, 5);
        Vec3 sky = center.m_82520_(Math.cos(angle) * radius, 5, Math.sin(angle) * radius);
        // The ray runs from 5 above the ring point to 9 below it, and hits blocks but not fluids.
        BlockHitResult hit = caster.m_9236_().m_45547_(new ClipContext(sky,
            sky.m_82520_(0, -14, 0), ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE, caster));
        // A ray that meets no block causes no blast.
        if (hit.m_6662_() != HitResult.Type.MISS)
            InstantBlast19538.blast(caster, hit.m_82450_(), 2.40F, 3.50F);
    }

    private MambaImpact19540() {}
}
