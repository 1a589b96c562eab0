// Stand-in for Minecraft Forge: net.minecraftforge.client.event.RegisterParticleProvidersEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class RegisterParticleProvidersEvent extends Event {
}
