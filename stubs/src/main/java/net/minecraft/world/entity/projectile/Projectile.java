// Stand-in for Minecraft: net.minecraft.world.entity.projectile.Projectile (a plain shell; members are added from the project's callers).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;

public abstract class Projectile extends Entity {
    // Minimal members the world stand-in calls (added on branch s3); the entity stand-in (branch s4) supersedes them.
    public Entity m_19749_() { return null; }
}
