// Stand-in for Minecraft: net.minecraft.client.player.AbstractClientPlayer (a player as the client sees it: its skin and skin model).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    private static final ResourceLocation DEFAULT_SKIN = new ResourceLocation("textures/entity/player/wide/steve.png");

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) { super(level, BlockPos.f_121853_, 0.0F, profile); }

    public ResourceLocation m_108560_() { return DEFAULT_SKIN; }
    public String m_108564_() { return "default"; }
}
