// Stand-in for Minecraft: net.minecraft.client.multiplayer.PlayerInfo (an entry of the player list).
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.GameType;

public class PlayerInfo {
    private GameType gameMode;

    public PlayerInfo(GameType gameMode) { this.gameMode = gameMode; }

    public GameType m_105325_() { return gameMode; }
    public void m_105317_(GameType mode) { gameMode = mode; }
}
