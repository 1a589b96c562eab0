// Stand-in for Minecraft: net.minecraft.core.Direction (the six block faces).
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);
    private final int dx, dy, dz;
    Direction(int dx, int dy, int dz) { this.dx = dx; this.dy = dy; this.dz = dz; }
    public int m_122429_() { return dx; }
    public int m_122430_() { return dy; }
    public int m_122431_() { return dz; }
    public Direction m_122424_() { return values()[ordinal() ^ 1]; }
    public Axis m_122434_() { return dx != 0 ? Axis.X : dy != 0 ? Axis.Y : Axis.Z; }
    public String m_122433_() { return name().toLowerCase(java.util.Locale.ROOT); }
    public int m_122411_() { return switch (this) { case SOUTH -> 0; case WEST -> 1; case NORTH -> 2; case EAST -> 3; default -> -1; }; }
    /**
     * Negative indexes wrap by floorMod here, so -1 gives EAST. Minecraft takes the absolute
     * remainder, so -1 gives WEST.
     */
    public static Direction m_122407_(int horizontalIndex) { return new Direction[]{SOUTH, WEST, NORTH, EAST}[Math.floorMod(horizontalIndex, 4)]; }
    public static Direction m_122364_(double yRot) { return m_122407_((int) Math.floor(yRot / 90.0 + 0.5) & 3); }
    public float m_122435_() { return (m_122411_() & 3) * 90; }
    public Direction m_122427_() { return switch (this) { case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH; default -> this; }; }
    public Direction m_122428_() { return switch (this) { case NORTH -> WEST; case WEST -> SOUTH; case SOUTH -> EAST; case EAST -> NORTH; default -> this; }; }

    public enum Axis {
        X, Y, Z;
        public boolean m_122479_() { return this != Y; }
    }
}
