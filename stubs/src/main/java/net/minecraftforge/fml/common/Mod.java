// Stand-in for Minecraft Forge: net.minecraftforge.fml.common.Mod (a plain shell; members are added from the project's callers).
package net.minecraftforge.fml.common;

public @interface Mod {
    public @interface EventBusSubscriber {
        public enum Bus {
        }
    }
}
