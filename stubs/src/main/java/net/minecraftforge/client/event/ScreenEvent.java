// Stand-in for Minecraft Forge: net.minecraftforge.client.event.ScreenEvent (screens opening and building their widgets).
package net.minecraftforge.client.event;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * Forge's ScreenEvent also has render, mouse, key and other subevents; this stub has only Init,
 * Opening and Closing.
 */
public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) { this.screen = screen; }
    public Screen getScreen() { return screen; }

    public static abstract class Init extends ScreenEvent {
        private final Consumer<GuiEventListener> add, remove;
        private final List<GuiEventListener> listenerList;

        protected Init(Screen screen, List<GuiEventListener> listenerList, Consumer<GuiEventListener> add, Consumer<GuiEventListener> remove) {
            super(screen); this.listenerList = Collections.unmodifiableList(listenerList); this.add = add; this.remove = remove;
        }
        public List<GuiEventListener> getListenersList() { return listenerList; }
        public void addListener(GuiEventListener listener) { add.accept(listener); }
        public void removeListener(GuiEventListener listener) { remove.accept(listener); }

        @Cancelable
        public static class Pre extends Init {
            public Pre(Screen screen, List<GuiEventListener> list, Consumer<GuiEventListener> add, Consumer<GuiEventListener> remove) { super(screen, list, add, remove); }
        }
        public static class Post extends Init {
            public Post(Screen screen, List<GuiEventListener> list, Consumer<GuiEventListener> add, Consumer<GuiEventListener> remove) { super(screen, list, add, remove); }
        }
    }

    /** A screen is about to open (new screen may be replaced); canceled: it does not open. */
    @Cancelable
    public static class Opening extends ScreenEvent {
        private final Screen currentScreen;
        private Screen newScreen;
        public Opening(Screen currentScreen, Screen screen) { super(screen); this.currentScreen = currentScreen; newScreen = screen; }
        public Screen getCurrentScreen() { return currentScreen; }
        public Screen getNewScreen() { return newScreen; }
        public void setNewScreen(Screen newScreen) { this.newScreen = newScreen; }
    }

    public static class Closing extends ScreenEvent {
        public Closing(Screen screen) { super(screen); }
    }
}
