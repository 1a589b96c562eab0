// Stand-in for Minecraft: net.minecraft.client.multiplayer.ClientLevel (a plain shell; members are added from the project's callers).
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
}
