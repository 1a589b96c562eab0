// Stand-in for Minecraft: net.minecraft.world.entity.ai.navigation.GroundPathNavigation.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class GroundPathNavigation extends PathNavigation {
    private boolean avoidSun, canOpenDoors = true, canPassDoors = true;
    public GroundPathNavigation(Mob mob, Level level) { super(mob, level); }
    /**
     * Stored only: paths ignore doors and sunlight, unlike Minecraft.
     */
    public void m_26477_(boolean open) { canOpenDoors = open; }
    public void m_26490_(boolean avoidSun) { this.avoidSun = avoidSun; }
}
