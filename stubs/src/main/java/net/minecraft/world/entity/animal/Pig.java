// Stand-in for Minecraft: net.minecraft.world.entity.animal.Pig.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class Pig extends PathfinderMob {
    public Pig(EntityType<? extends Pig> type, Level level) { super(type, level); }
    /** A farm animal stays in the world however far the players are. */
    @Override public boolean m_6785_(double distanceSqr) { return false; }
}
