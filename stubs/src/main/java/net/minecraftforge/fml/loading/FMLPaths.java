// Stand-in for Minecraft Forge: net.minecraftforge.fml.loading.FMLPaths (game, config and mods directories under the game dir).
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), MODSDIR("mods"), CONFIGDIR("config");

    private static Path gameDir = Path.of("").toAbsolutePath();
    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    /** Sets the game directory the other paths resolve against (the launcher's run directory). */
    public static void loadAbsolutePaths(Path rootPath) { gameDir = rootPath.toAbsolutePath().normalize(); }
    public Path get() { return relative.isEmpty() ? gameDir : gameDir.resolve(relative); }
    public Path relative() { return Path.of(relative); }
}
