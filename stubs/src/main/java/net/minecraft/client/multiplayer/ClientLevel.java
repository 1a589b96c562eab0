// Stand-in for Minecraft: net.minecraft.client.multiplayer.ClientLevel (the client's copy of a level: its entities and players are the Level's).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ClientLevel extends Level {
    public Iterable<Entity> m_104735_() { return allEntities(); }

    public List<AbstractClientPlayer> m_6907_() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Player player : super.m_6907_()) if (player instanceof AbstractClientPlayer p) players.add(p);
        return players;
    }

    public Vec3 m_171660_(Vec3 pos, float partialTick) { return new Vec3(0.47, 0.65, 1.0); }
    public Vec3 m_104808_(float partialTick) { return new Vec3(1.0, 1.0, 1.0); }
}
