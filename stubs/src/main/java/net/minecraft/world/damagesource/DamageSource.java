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

    public String m_19385_() { return m_269415_().msgId; }
    public Entity m_7640_() { return directEntity; }
    public Entity m_7639_() { return causingEntity; }
    public boolean m_269533_(TagKey<DamageType> tag) { return type.m_203656_(tag); }
    public boolean m_276093_(ResourceKey<DamageType> key) { return type.m_203565_(key); }
    /** The type's data; a type no data pack bound (the project's own keys) takes its message id from the key. */
    public DamageType m_269415_() { return type.m_203633_() ? type.m_203334_() : new DamageType(type.m_203543_().map(k -> k.m_135782_().m_135815_()).orElse("generic"), 0.1F); }
    @Override public String toString() { return "DamageSource (" + m_19385_() + ")"; }
}
