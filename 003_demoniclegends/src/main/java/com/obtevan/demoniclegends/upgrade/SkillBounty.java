package com.obtevan.demoniclegends.upgrade;

import net.minecraft.world.entity.Entity;

/** Treats every skill as unlocked regardless of bounty. */
public final class SkillBounty {
    /**
     * Both arguments are ignored, and each method returns true.
     */
    public static boolean meets(double bounty, long required) { return true; }

    public static boolean unlocked(Entity entity, long required) { return true; }

    private SkillBounty() {}
}
