// Stand-in for Minecraft: net.minecraft.world.level.gameevent.GameEvent (a named world event; vibrations are not simulated).
package net.minecraft.world.level.gameevent;

public class GameEvent {
    public static final GameEvent f_157810_ = new GameEvent("block_change", 16);
    private final String name; private final int range;
    public GameEvent(String name, int range) { this.name = name; this.range = range; }
    public String m_157821_() { return name; }
    public int m_157827_() { return range; }
    public String toString() { return "Game Event{ " + name + " , " + range + "}"; }
}
