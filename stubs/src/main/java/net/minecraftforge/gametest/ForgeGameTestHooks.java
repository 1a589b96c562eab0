// Stand-in for Minecraft Forge: net.minecraftforge.gametest.ForgeGameTestHooks (registers the mods' game tests once: the
// @GameTestHolder classes found in the mods' files, and what RegisterGameTestsEvent handlers add).
package net.minecraftforge.gametest;

import net.minecraft.gametest.framework.GameTestRegistry;
import net.minecraftforge.event.RegisterGameTestsEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.javafmlmod.AutomaticEventSubscriber;

public class ForgeGameTestHooks {
    private static boolean registered;

    public static synchronized void registerGametests() {
        if (registered) return;
        registered = true;
        RegisterGameTestsEvent event = new RegisterGameTestsEvent();
        try {
            for (String holder : AutomaticEventSubscriber.gameTestHolders()) event.register(Class.forName(holder, true, ForgeGameTestHooks.class.getClassLoader()));
        } catch (ClassNotFoundException e) { throw new IllegalStateException(e); }
        ModLoader.get().postEvent(event);
        event.getClasses().forEach(GameTestRegistry::m_177501_);
    }
}
