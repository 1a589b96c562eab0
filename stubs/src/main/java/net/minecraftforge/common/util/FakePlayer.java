// Stand-in for Minecraft Forge: net.minecraftforge.common.util.FakePlayer (a plain shell; members are added from the project's callers).
package net.minecraftforge.common.util;

import net.minecraft.server.level.ServerPlayer;

public class FakePlayer extends ServerPlayer {
}
