// Stand-in for Minecraft Forge: net.minecraftforge.registries.ObjectHolder (a static field GameData fills from a registry after it is built).
package net.minecraftforge.registries;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface ObjectHolder {
    String registryName();
    String value();
}
