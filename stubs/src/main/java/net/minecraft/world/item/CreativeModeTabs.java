// Stand-in for Minecraft: net.minecraft.world.item.CreativeModeTabs (a plain shell; members are added from the project's callers).
package net.minecraft.world.item;

public class CreativeModeTabs {
}
