// Stand-in for Minecraft: net.minecraft.world.damagesource.DamageSources (minimal, added on branch s3 for explosions; the entity stand-in on branch s4 supersedes it).
package net.minecraft.world.damagesource;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;

public class DamageSources {
    private final RegistryAccess access;
    public DamageSources(RegistryAccess access) { this.access = access; }
    public DamageSource m_269036_(Entity direct, Entity causing) { return new DamageSource(); }
}
