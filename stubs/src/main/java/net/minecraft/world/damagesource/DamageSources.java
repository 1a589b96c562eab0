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
    private static final ResourceKey<DamageType> IN_FIRE = key("in_fire"), ON_FIRE = key("on_fire"), FALL = key("fall"), GENERIC = key("generic"), MAGIC = key("magic"), MOB_ATTACK = key("mob_attack"), PLAYER_ATTACK = key("player_attack"), EXPLOSION = key("explosion"), PLAYER_EXPLOSION = key("player_explosion"), INDIRECT_MAGIC = key("indirect_magic"), GENERIC_KILL = key("generic_kill");
    private static ResourceKey<DamageType> key(String id) { return ResourceKey.m_135785_(Registries.f_268580_, new net.minecraft.resources.ResourceLocation(id)); }
    private final RegistryAccess access;
    public DamageSources(RegistryAccess access) { this.access = access; }
    /** The registered type for the key; with no registry (or no entry) a direct holder of a type named after the key. */
    private Holder<DamageType> type(ResourceKey<DamageType> key) {
        if (access != null) {
            var registry = access.<DamageType>m_6632_(Registries.f_268580_);
            if (registry.isPresent()) {
                var h = registry.get().m_203636_(key);
                if (h.isPresent() && !h.get().m_203633_() && registry.get() instanceof net.minecraft.core.MappedRegistry<DamageType> mapped) return mapped.m_255290_(key, vanilla(key));
                if (h.isPresent()) return h.get();
            }
        }
        // Minecraft resolves the registry in the constructor and looks keys up with
        // getHolderOrThrow, so a missing registry or key throws there instead of giving a direct
        // holder.
        return Holder.m_205709_(vanilla(key));
    }
    /** Vanilla's data for these types (message id, exhaustion), bound into the damage type registry when first used. */
    private static DamageType vanilla(ResourceKey<DamageType> key) {
        String path = key.m_135782_().m_135815_();
        return switch (path) {
            case "in_fire" -> new DamageType("inFire", 0.1F); case "on_fire" -> new DamageType("onFire", 0.0F); case "out_of_world" -> new DamageType("outOfWorld", 0.0F);
            case "mob_attack" -> new DamageType("mob", 0.1F); case "player_attack" -> new DamageType("player", 0.1F); case "player_explosion" -> new DamageType("explosion.player", 0.1F);
            case "indirect_magic" -> new DamageType("indirectMagic", 0.0F); case "generic_kill" -> new DamageType("genericKill", 0.0F); case "magic" -> new DamageType("magic", 0.0F);
            // Gives any other key its path as the message id with zero exhaustion. So "explosion"
            // gets 0.0 where vanilla uses 0.1, and keys such as "hot_floor" stay snake case where
            // vanilla uses "hotFloor".
            default -> new DamageType(path, 0.0F);
        };
    }
    public DamageSource m_269079_(ResourceKey<DamageType> key) { return new DamageSource(type(key)); }
    public DamageSource m_268998_(ResourceKey<DamageType> key, Entity direct, Entity causing) { return new DamageSource(type(key), direct, causing); }
    public DamageSource m_269549_() { return m_269079_(ON_FIRE); }
    public DamageSource m_268989_() { return m_269079_(FALL); }
    public DamageSource m_269264_() { return m_269079_(GENERIC_KILL); }
    public DamageSource m_269387_() { return m_269079_(MAGIC); }
    public DamageSource m_269525_(Entity direct, Entity causing) { return m_268998_(INDIRECT_MAGIC, direct, causing); }
    public DamageSource m_269333_(LivingEntity mob) { return m_268998_(MOB_ATTACK, mob, mob); }
    public DamageSource m_269075_(Player player) { return m_268998_(PLAYER_ATTACK, player, player); }
    public DamageSource m_269036_(Entity direct, Entity causing) { return m_268998_(causing != null && direct != null ? PLAYER_EXPLOSION : EXPLOSION, direct, causing); }
    public DamageSource m_269104_(Entity direct, Entity causing) { return m_269036_(direct, causing); }
}
