// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.SkillGomuGomuProcedure (a tick of a Gomu Gomu
// technique: the gear change, technique 25, goes one gear up on its first tick, from none to Gear 2 up to Gear 4, then
// back to none, and ends after 20 ticks; MinePiece's other Gomu Gomu techniques are not rebuilt and end at once).
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public class SkillGomuGomuProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (!(entity instanceof LivingEntity living) || world.m_5776_()) return;
        CompoundTag data = entity.getPersistentData();
        if ((int) data.m_128459_("skill") % 50 != 25) {
            data.m_128347_("skill", 0);
            return;
        }
        data.m_128347_("cnt1", data.m_128459_("cnt1") + 1);
        if (data.m_128459_("cnt1") == 1) {
            MobEffectInstance gear = living.m_21124_(MinepieceModMobEffects.GEAR.get());
            int next = gear == null ? 1 : gear.m_19564_() + 1;
            living.m_21195_(MinepieceModMobEffects.GEAR.get());
            if (next <= 3) living.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), 3000, next, false, false));
            if (entity instanceof Player player) player.m_5661_(Component.m_237113_(next <= 3 ? "Gear " + (next + 1) : "Gear off"), false);
        }
        if (data.m_128459_("cnt1") > 20) data.m_128347_("skill", 0);
    }
}
