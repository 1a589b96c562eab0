// Stand-in for Minecraft: net.minecraft.world.damagesource.DamageSource (a damage type with the entities that caused it).
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity causingEntity, directEntity;
    private final Vec3 damageSourcePosition;

    public DamageSource(Holder<DamageType> type, Entity direct, Entity causing, Vec3 position) { this.type = type; this.directEntity = direct; this.causingEntity = causing; this.damageSourcePosition = position; }
    public DamageSource(Holder<DamageType> type, Entity direct, Entity causing) { this(type, direct, causing, null); }
    public DamageSource(Holder<DamageType> type, Vec3 position) { this(type, null, null, position); }
    public DamageSource(Holder<DamageType> type, Entity entity) { this(type, entity, entity); }
    public DamageSource(Holder<DamageType> type) { this(type, null, null, null); }

    public boolean m_269014_() { return causingEntity != directEntity; }
    public String m_19385_() { return m_269415_().msgId; }
    public Entity m_7640_() { return directEntity; }
    public Entity m_7639_() { return causingEntity; }
    public Vec3 m_7270_() { return damageSourcePosition != null ? damageSourcePosition : directEntity != null ? directEntity.m_20182_() : null; }
    public boolean m_19390_() { return causingEntity instanceof Player p && p.m_150110_().f_35937_; }
    public boolean m_269533_(TagKey<DamageType> tag) { return type.m_203656_(tag); }
    public boolean m_276093_(ResourceKey<DamageType> key) { return type.m_203565_(key); }
    public DamageType m_269415_() { return type.m_203334_(); }
    public Holder<DamageType> m_269150_() { return type; }
    public float m_19377_() { return m_269415_().exhaustion; }
    @Override public String toString() { return "DamageSource (" + m_19385_() + ")"; }
}
