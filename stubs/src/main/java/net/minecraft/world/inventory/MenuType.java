// Stand-in for Minecraft: net.minecraft.world.inventory.MenuType.
package net.minecraft.world.inventory;

/**
 * Holds only a name here; the game's MenuType also builds its menu.
 */
public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> f_39957_ = new MenuType<>("generic_9x1"), f_39958_ = new MenuType<>("generic_9x2"), f_39959_ = new MenuType<>("generic_9x3");
    public static final MenuType<ChestMenu> f_39960_ = new MenuType<>("generic_9x4"), f_39961_ = new MenuType<>("generic_9x5"), f_39962_ = new MenuType<>("generic_9x6");
    private final String name;
    public MenuType(String name) { this.name = name; }
    public String toString() { return name; }
}
