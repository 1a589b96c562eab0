// Stand-in for Minecraft: net.minecraft.gametest.framework.GameTest (marks a game test method).
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest {
    int m_177042_() default 100;
    String m_177043_() default "";
    String m_177046_() default "defaultBatch";
    boolean m_177045_() default true;
    long m_177047_() default 0L;
}
