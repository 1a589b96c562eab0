// Stand-in for Minecraft: net.minecraft.world.entity.ai.navigation.FlyingPathNavigation.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class FlyingPathNavigation extends PathNavigation {
    private boolean canOpenDoors, canPassDoors = true;
    public FlyingPathNavigation(Mob mob, Level level) { super(mob, level); }
    /**
     * These flags are only stored and never shape paths, unlike Minecraft.
     */
    public void m_26440_(boolean open) { canOpenDoors = open; }
    public void m_26443_(boolean pass) { canPassDoors = pass; }
}
