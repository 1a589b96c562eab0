// Stand-in for Minecraft Forge: net.minecraftforge.event.server.ServerStoppingEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

public class ServerStoppingEvent extends Event {
}
