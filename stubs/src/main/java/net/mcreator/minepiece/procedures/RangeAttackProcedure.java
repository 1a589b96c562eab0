// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.RangeAttackProcedure (the entity's attack on every living thing within its "Range" of a point, for its "Damage", pushed by its "knockback").
package net.mcreator.minepiece.procedures;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class RangeAttackProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (!(world instanceof Level level) || !(entity instanceof LivingEntity attacker)) return;
        CompoundTag data = entity.getPersistentData();
        double range = data.m_128459_("Range");
        Vec3 center = new Vec3(x, y, z);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(range), e -> e != entity && e.m_6084_())) {
            if (target.m_20191_().m_82399_().m_82554_(center) > range) continue;
            target.m_6469_(attacker instanceof Player p ? p.m_269291_().m_269075_(p) : attacker.m_269291_().m_269333_(attacker), (float) data.m_128459_("Damage"));
            Vec3 away = target.m_20182_().m_82546_(entity.m_20182_());
            if (away.m_82556_() > 1.0E-4) target.m_20256_(target.m_20184_().m_82549_(new Vec3(away.f_82479_, 0, away.f_82481_).m_82541_().m_82490_(data.m_128459_("knockback"))));
        }
    }
}
