// Stand-in for Minecraft: net.minecraft.world.entity.animal.FlyingAnimal.
package net.minecraft.world.entity.animal;

public interface FlyingAnimal {
    boolean m_29443_();
}
