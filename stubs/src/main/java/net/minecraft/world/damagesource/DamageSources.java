// Stand-in for Minecraft: net.minecraft.world.damagesource.DamageSources (makes damage sources from the damage type registry).
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final RegistryAccess access;
    public DamageSources(RegistryAccess access) { this.access = access; }
    /** The registered type for the key; with no registry (or no entry) a direct holder of a type named after the key. */
    private Holder<DamageType> type(ResourceKey<DamageType> key) {
        if (access != null) { var registry = access.m_6632_(Registries.f_268580_); if (registry.isPresent()) { var h = registry.get().m_203636_(key); if (h.isPresent()) return h.get(); } }
        return Holder.m_205709_(new DamageType(key.m_135782_().m_135815_(), 0.1F));
    }
    public DamageSource m_269079_(ResourceKey<DamageType> key) { return new DamageSource(type(key)); }
    public DamageSource m_268998_(ResourceKey<DamageType> key, Entity direct, Entity causing) { return new DamageSource(type(key), direct, causing); }
    public DamageSource m_269233_() { return m_269079_(DamageTypes.f_268631_); }
    public DamageSource m_269549_() { return m_269079_(DamageTypes.f_268468_); }
    public DamageSource m_268989_() { return m_269079_(DamageTypes.f_268671_); }
    public DamageSource m_269341_() { return m_269079_(DamageTypes.f_268433_); }
    public DamageSource m_269264_() { return m_269079_(DamageTypes.f_286973_); }
    public DamageSource m_269387_() { return m_269079_(DamageTypes.f_268515_); }
    public DamageSource m_269525_(Entity direct, Entity causing) { return m_268998_(DamageTypes.f_268530_, direct, causing); }
    public DamageSource m_269333_(LivingEntity mob) { return m_268998_(DamageTypes.f_268464_, mob, mob); }
    public DamageSource m_269075_(Player player) { return m_268998_(DamageTypes.f_268566_, player, player); }
    public DamageSource m_269036_(Entity direct, Entity causing) { return m_268998_(causing != null && direct != null ? DamageTypes.f_268448_ : DamageTypes.f_268565_, direct, causing); }
    public DamageSource m_269104_(Entity direct, Entity causing) { return m_269036_(direct, causing); }
}
