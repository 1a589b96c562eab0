// Stand-in for Minecraft: net.minecraft.world.level.block.Rotation.
package net.minecraft.world.level.block;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;
    /**
     * NONE still applies modulo steps here; the game's Rotation returns the rotation unchanged.
     */
    public int m_55949_(int rotation, int steps) { return (rotation + ordinal() * steps / 4) % steps; }
}
