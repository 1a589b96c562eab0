// Stand-in for Minecraft: net.minecraft.world.level.block.Mirror.
package net.minecraft.world.level.block;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;
    public int m_54843_(int rotation, int steps) {
        int half = steps / 2, r = rotation > half ? rotation - steps : rotation;
        return switch (this) { case FRONT_BACK -> (steps - r) % steps; case LEFT_RIGHT -> (half - r + steps) % steps; default -> rotation; };
    }
}
