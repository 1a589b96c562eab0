// Stand-in for Minecraft: net.minecraft.world.level.portal.PortalInfo (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.portal;

public class PortalInfo {
}
