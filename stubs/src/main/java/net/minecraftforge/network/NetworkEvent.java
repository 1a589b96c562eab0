// Stand-in for Minecraft Forge: net.minecraftforge.network.NetworkEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.network;

import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    public static class Context {
    }
}
