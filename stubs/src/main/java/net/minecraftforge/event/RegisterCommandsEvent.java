// Stand-in for Minecraft Forge: net.minecraftforge.event.RegisterCommandsEvent (posted when the server builds its commands).
package net.minecraftforge.event;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraftforge.eventbus.api.Event;

public class RegisterCommandsEvent extends Event {
    private final Object/*s6-pending*/ dispatcher;
    private final Object/*s6-pending*/ environment;
    private final Object/*s6-pending*/ context;

    public RegisterCommandsEvent(Object/*s6-pending*/ dispatcher, Object/*s6-pending*/ environment, Object/*s6-pending*/ context) {
        this.dispatcher = dispatcher; this.environment = environment; this.context = context;
    }
    public Object/*s6-pending*/ getDispatcher() { return dispatcher; }
    public Object/*s6-pending*/ getCommandSelection() { return environment; }
    public Object/*s6-pending*/ getBuildContext() { return context; }
}
