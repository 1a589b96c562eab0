// Stand-in for Minecraft: net.minecraft.gametest.framework.GameTestAssertException (a failed test assertion).
package net.minecraft.gametest.framework;

public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) { super(message); }
}
