// Stand-in for Minecraft Forge: net.minecraftforge.eventbus.api.Event.HasResult (an event whose Result the poster reads).
package net.minecraftforge.eventbus.api;

import java.lang.annotation.*;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HasResult {
}
