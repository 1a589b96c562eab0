// Stand-in for Minecraft: net.minecraft.sounds.SoundSource.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE;
    /**
     * Lowercases the constant name, which gives "records", "blocks" and "players" where Minecraft
     * gives "record", "block" and "player".
     */
    public String m_12676_() { return name().toLowerCase(java.util.Locale.ROOT); }
}
