// Stand-in for Minecraft Forge: net.minecraftforge.event.LootTableLoadEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class LootTableLoadEvent extends Event {
}
