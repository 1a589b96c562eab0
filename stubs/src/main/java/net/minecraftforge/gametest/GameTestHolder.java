// Stand-in for Minecraft Forge: net.minecraftforge.gametest.GameTestHolder (a class holding @GameTest methods of a namespace).
package net.minecraftforge.gametest;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GameTestHolder {
    String value() default "minecraft";
}
