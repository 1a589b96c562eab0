// Stand-in for Minecraft: net.minecraft.client.renderer.RenderType (named render types, one per name and texture, as the host caches them).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> CACHE = new ConcurrentHashMap<>();
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;

    /**
     * The crumbling and sort-on-upload flags are not kept here, unlike Minecraft, which stores
     * them on the type.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format; this.mode = mode; this.bufferSize = bufferSize;
    }

    public VertexFormat m_110508_() { return format; }
    public VertexFormat.Mode m_173186_() { return mode; }
    public int m_110507_() { return bufferSize; }

    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    private static RenderType cached(String name, ResourceLocation texture) {
        // Every kind built here differs only by name and texture, unlike Minecraft, whose entity
        // types also carry their own shader, transparency, culling, lightmap and overlay shards.
        return CACHE.computeIfAbsent(name + "[" + texture + "]", key -> m_173215_(name, DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, false,
                CompositeState.m_110628_().m_173290_(new TextureStateShard(texture, false, false)).m_110691_(true)));
    }

    private static final RenderType SOLID = new CompositeRenderType("solid", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 2097152, true, false, CompositeState.m_110628_().m_110691_(true));

    public static RenderType m_110451_() { return SOLID; }
    public static RenderType m_110446_(ResourceLocation texture) { return cached("entity_solid", texture); }
    public static RenderType m_110452_(ResourceLocation texture) { return cached("entity_cutout", texture); }
    public static RenderType m_110458_(ResourceLocation texture) { return cached("entity_cutout_no_cull", texture); }
    public static RenderType m_110467_(ResourceLocation texture) { return cached("entity_cutout_no_cull_z_offset", texture); }
    public static RenderType m_110473_(ResourceLocation texture) { return cached("entity_translucent", texture); }
    public static RenderType m_110488_(ResourceLocation texture) { return cached("eyes", texture); }

    private static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> state.shards.forEach(RenderStateShard::m_110185_), () -> state.shards.forEach(RenderStateShard::m_110188_));
            this.state = state;
        }

        public String toString() { return "RenderType[" + f_110133_ + ":" + state.shards + "]"; }
    }

    public static final class CompositeState {
        final List<RenderStateShard> shards;

        private CompositeState(List<RenderStateShard> shards) { this.shards = shards; }

        public static CompositeStateBuilder m_110628_() { return new CompositeStateBuilder(); }

        public static class CompositeStateBuilder {
            private final List<RenderStateShard> shards = new ArrayList<>();

            private CompositeStateBuilder add(RenderStateShard shard) { shards.add(shard); return this; }
            public CompositeStateBuilder m_173290_(RenderStateShard texture) { return add(texture); }
            public CompositeStateBuilder m_173292_(RenderStateShard shader) { return add(shader); }
            public CompositeStateBuilder m_110685_(RenderStateShard transparency) { return add(transparency); }
            public CompositeStateBuilder m_110661_(RenderStateShard cull) { return add(cull); }
            public CompositeStateBuilder m_110671_(RenderStateShard lightmap) { return add(lightmap); }
            public CompositeStateBuilder m_110677_(RenderStateShard overlay) { return add(overlay); }
            public CompositeStateBuilder m_110687_(RenderStateShard writeMask) { return add(writeMask); }
            public CompositeStateBuilder m_110663_(RenderStateShard depthTest) { return add(depthTest); }
            /**
             * The outline flag is dropped here, unlike Minecraft, where it decides whether the
             * type gets an outline variant.
             */
            public CompositeState m_110691_(boolean outline) { return new CompositeState(List.copyOf(shards)); }
        }
    }
}
