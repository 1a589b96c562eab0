// Stand-in for Minecraft: net.minecraft.world.entity.LightningBolt (strikes once: burns and hurts what stands near, then goes).
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;
    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) { super(type, level); }
    public void m_20874_(boolean visualOnly) { this.visualOnly = visualOnly; }
    /** Vanilla lights fire blocks here; the stand-in's world places none. */
    private void m_20870_(int extraIgnitions) {}
    /** Vanilla scrapes oxidation off a struck copper block; the stand-in has no copper. */
    private static void m_147150_(Level level, net.minecraft.core.BlockPos pos) {}
    @Override public void m_8119_() {
        super.m_8119_();
        if (life == 2 && !m_9236_().f_46443_) { m_20870_(4); m_147150_(m_9236_(), m_20183_()); }
        if (life == 2 && !visualOnly && !m_9236_().f_46443_)
            for (Entity e : m_9236_().m_6249_(this, m_20191_().m_82377_(3.0, 3.0, 3.0), Entity::m_6084_)) if (!net.minecraftforge.event.ForgeEventFactory.onEntityStruckByLightning(e, this)) { e.m_20254_(8); e.m_6469_(m_269291_().m_269549_(), 5.0F); }
        if (--life < 0) m_146870_();
    }
    @Override protected void m_8097_() {}
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
}
