// Stand-in for Minecraft: net.minecraft.world.MenuProvider (names and makes a container menu).
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

public interface MenuProvider extends MenuConstructor {
    Component m_5446_();
}
