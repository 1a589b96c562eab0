// Stand-in for Minecraft: net.minecraft.client.renderer.ShaderInstance (a shader program by name; its uniforms keep nothing, no GPU here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance implements AutoCloseable {
    private final String name;
    private final VertexFormat format;
    private final Map<String, Uniform> uniforms = new HashMap<>();

    public ShaderInstance(ResourceProvider resources, ResourceLocation name, VertexFormat format) { this.name = String.valueOf(name); this.format = format; }

    /**
     * An unknown name makes a new uniform here, unlike Minecraft, which returns null for a uniform
     * the shader lacks.
     */
    public Uniform m_173348_(String uniform) { return uniforms.computeIfAbsent(uniform, u -> new Uniform()); }
    public String m_173365_() { return name; }
    public VertexFormat m_173364_() { return format; }
    public void m_173363_() {}
    public void m_173362_() {}
    public void close() {}
}
