// Stand-in for Minecraft Forge: net.minecraftforge.eventbus.api.Cancelable (inherited by the subclasses of a cancelable event).
package net.minecraftforge.eventbus.api;

import java.lang.annotation.*;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Cancelable {
}
