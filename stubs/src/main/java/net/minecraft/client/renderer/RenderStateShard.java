// Stand-in for Minecraft: net.minecraft.client.renderer.RenderStateShard (a named piece of GPU state; setup/clear run the given actions).
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    protected final String f_110133_;
    private final Runnable setupState, clearState;

    protected static final RenderStateShard f_173066_ = new Plain("rendertype_entity_translucent_emissive_shader");
    protected static final RenderStateShard f_110139_ = new Plain("translucent_transparency");
    protected static final RenderStateShard f_110110_ = new Plain("no_cull");
    protected static final RenderStateShard f_110152_ = new Plain("lightmap");
    protected static final RenderStateShard f_110154_ = new Plain("overlay");
    protected static final RenderStateShard f_110115_ = new Plain("color_write");

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) { this.f_110133_ = name; this.setupState = setupState; this.clearState = clearState; }

    public void m_110185_() { setupState.run(); }
    public void m_110188_() { clearState.run(); }
    public String toString() { return f_110133_; }

    private static final class Plain extends RenderStateShard { Plain(String name) { super(name, () -> {}, () -> {}); } }

    public static class TextureStateShard extends RenderStateShard {
        private final ResourceLocation texture;

        /**
         * Binds no texture and ignores blur and mipmap here, unlike Minecraft, whose setup binds
         * the texture with those settings.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) { super("texture", () -> {}, () -> {}); this.texture = texture; }

        public String toString() { return f_110133_ + "[" + texture + "]"; }
    }
}
