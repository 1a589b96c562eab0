// Stand-in for Minecraft Forge: net.minecraftforge.registries.RegisterEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
}
