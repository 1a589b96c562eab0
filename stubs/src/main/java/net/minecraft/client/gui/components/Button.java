// Stand-in for Minecraft: net.minecraft.client.gui.components.Button (a plain shell; members are added from the project's callers).
package net.minecraft.client.gui.components;

public class Button extends AbstractWidget {
    public interface OnPress {
    }
}
