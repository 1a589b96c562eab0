// Stand-in for Minecraft: net.minecraft.world.entity.OwnableEntity.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.level.EntityGetter;

public interface OwnableEntity {
    UUID m_21805_();
    EntityGetter m_9236_();
    default LivingEntity m_269323_() { UUID id = m_21805_(); return id == null ? null : m_9236_().m_46003_(id); }
}
