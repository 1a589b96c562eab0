// Stand-in for Minecraft: net.minecraft.client.gui.screens.Screen (a GUI screen: its size, font, widgets; clicks and keys go to the widgets; init posts Forge's ScreenEvent.Init).
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class Screen implements GuiEventListener {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    public int f_96543_, f_96544_;
    protected Font f_96547_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<AbstractWidget> renderables = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) { this.f_96539_ = title; }

    public Component m_96636_() { return f_96539_; }

    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft; this.f_96547_ = minecraft.f_91062_; this.f_96543_ = width; this.f_96544_ = height;
        m_169413_();
        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Pre(this, children, this::m_142416_, this::m_169411_))) m_7856_();
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, children, this::m_142416_, this::m_169411_));
    }
    public void m_6574_(Minecraft minecraft, int width, int height) { m_6575_(minecraft, width, height); }
    protected void m_7856_() {}
    public void m_86600_() {}
    public void m_7861_() {}
    public boolean m_7043_() { return true; }
    public boolean m_6913_() { return true; }
    public void m_7379_() { f_96541_.m_91152_(null); }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : new ArrayList<>(renderables)) widget.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
    /**
     * Draws nothing, where Minecraft shades or textures the background.
     */
    public void m_280273_(GuiGraphics graphics) {}

    protected <T extends GuiEventListener> T m_142416_(T widget) {
        if (widget instanceof AbstractWidget w) renderables.add(w);
        children.add(widget);
        return widget;
    }
    protected <T extends GuiEventListener> T m_7787_(T widget) { children.add(widget); return widget; }
    protected void m_169411_(GuiEventListener widget) { children.remove(widget); renderables.remove(widget); if (focused == widget) focused = null; }
    protected void m_169413_() { children.clear(); renderables.clear(); focused = null; }
    public List<? extends GuiEventListener> m_6702_() { return children; }
    protected void m_264313_(GuiEventListener widget) { m_7522_(widget); }
    public void m_7522_(GuiEventListener widget) {
        if (focused != null) focused.m_93692_(false);
        focused = widget;
        if (widget != null) widget.m_93692_(true);
    }
    public GuiEventListener m_7222_() { return focused; }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : new ArrayList<>(children))
            if (child.m_6375_(mouseX, mouseY, button)) { m_7522_(child); return true; }
        return false;
    }
    /**
     * Goes to the focused widget; Minecraft sends it to the child under the mouse.
     */
    public boolean m_6348_(double mouseX, double mouseY, int button) { return focused != null && focused.m_6348_(mouseX, mouseY, button); }
    /**
     * Minecraft passes it on only for the left button after a click has started dragging.
     */
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { return focused != null && focused.m_7979_(mouseX, mouseY, button, dragX, dragY); }
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (GuiEventListener child : new ArrayList<>(children)) if (child.m_5953_(mouseX, mouseY) && child.m_6050_(mouseX, mouseY, delta)) return true;
        return false;
    }
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && m_6913_()) { m_7379_(); return true; }
        // Any other key goes only to the focused widget; Minecraft's Screen also moves focus with
        // Tab and the arrow keys.
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }
    public boolean m_5534_(char c, int modifiers) { return focused != null && focused.m_5534_(c, modifiers); }
}
