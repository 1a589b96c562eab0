// Stand-in for Minecraft: net.minecraft.client.multiplayer.ClientLevel (the client's copy of a level: its entities and players are the Level's; sky and cloud colours follow the time of day).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ClientLevel extends Level {
    /** The time packet's handling (ClientboundSetTimePacket): the level's game time is the server's. */
    public void setGameTime(long gameTime) { this.gameTime = gameTime; }
    public Iterable<Entity> m_104735_() { return allEntities(); }

    public List<AbstractClientPlayer> m_6907_() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Player player : super.m_6907_()) if (player instanceof AbstractClientPlayer p) players.add(p);
        return players;
    }

    /** The sky colour at a position: the plains sky, darkened by the time of day. */
    public Vec3 m_171660_(Vec3 pos, float partialTick) {
        float light = daylight(partialTick);
        return new Vec3(0x78 / 255.0 * light, 0xA7 / 255.0 * light, light);
    }
    public Vec3 m_104808_(float partialTick) {
        float light = daylight(partialTick);
        return new Vec3(light * 0.9F + 0.1F, light * 0.9F + 0.1F, light * 0.85F + 0.15F);
    }
    private float daylight(float partialTick) {
        double day = (m_46468_() + partialTick) / 24000.0 - 0.25, frac = day - Math.floor(day);
        float time = (float) (frac * 2.0 + (0.5 - Math.cos(frac * Math.PI) / 2.0)) / 3.0F;
        return Math.max(0F, Math.min(1F, (float) Math.cos(time * Math.PI * 2) * 2.0F + 0.5F));
    }
}
