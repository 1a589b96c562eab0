// Stand-in for Minecraft Forge: net.minecraftforge.event.RegisterGameTestsEvent (collects the classes whose game tests the game
// registers; Forge adds the @GameTestHolder classes of the mods, and any mod may add more on its mod bus).
package net.minecraftforge.event;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterGameTestsEvent extends Event implements IModBusEvent {
    private final Set<Class<?>> classes = new LinkedHashSet<>();
    public void register(Class<?> testClass) { classes.add(testClass); }
    public Set<Class<?>> getClasses() { return classes; }
}
