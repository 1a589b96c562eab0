/*
 * Draws extra accessory geometry on the bones of a GeckoLib-rendered LuffyWanoCountryEntity from a
 * JSON mesh that is loaded on first use and then cached. renderForBone looks up the bone's name in
 * that mesh, transforms each stored vertex by the current pose and writes it with the entity's
 * texture. Nothing is drawn in gear-five form or for hidden bones.
 */
package com.obtevan.demoniclegends.client;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public final class ElbaphAccessoryLayer extends GeoRenderLayer<LuffyWanoCountryEntity> {
    private static final ResourceLocation MESH=new ResourceLocation("demoniclegends","models/entity/elbaph_accessories.json");
    /**
     * Null until the first render. A failed load throws before this is assigned, so the next call
     * tries again.
     */
    private Map<String,float[]> meshes;
    public ElbaphAccessoryLayer(GeoRenderer<LuffyWanoCountryEntity> renderer){super(renderer);}
    // Each bone maps to a flat list of vertices: x, y, z, u, v, nx, ny, nz
    private Map<String,float[]> meshes(){
        if(meshes!=null) return meshes;
        var loaded=new HashMap<String,float[]>();
        try(var reader=new InputStreamReader(Minecraft.m_91087_().m_91098_().m_215593_(MESH).m_215507_(),StandardCharsets.UTF_8)){
            for(var entry:JsonParser.parseReader(reader).getAsJsonObject().entrySet()){
                var array=entry.getValue().getAsJsonArray();
                // 32 floats make one quad, four vertices of eight values each; any other length
                // fails the whole load.
                if(array.size()%32!=0) throw new IllegalArgumentException("Invalid accessory quad "+entry.getKey());
                var values=new float[array.size()];
                for(int i=0;i<values.length;i++) values[i]=array.get(i).getAsFloat();
                loaded.put(entry.getKey(),values);
            }
        }catch(Exception exception){throw new IllegalStateException("Elbaph accessory mesh",exception);}
        return meshes=loaded;
    }
    @Override
    public void renderForBone(PoseStack stack,LuffyWanoCountryEntity entity,GeoBone bone,RenderType renderType,MultiBufferSource buffers,VertexConsumer vertexConsumer,float partialTick,int light,int overlay){
        if(ElbaphLuffyModel.gearFive(entity)||bone.isHidden()) return;
        var data=meshes().get(bone.getName());
        if(data==null) return;
        var consumer=buffers.m_6299_(RenderType.m_110458_(getTextureResource(entity)));
        var matrix=stack.m_85850_().m_252922_();
        // The normal matrix keeps normals perpendicular under non-uniform scale; each normal is
        // renormalized after it is transformed.
        var normalMatrix=matrix.normal(new Matrix3f());
        var normal=new Vector3f();
        // Vertices go out in stored order, four at a time forming each quad.
        for(int i=0;i<data.length;i+=8){
            normalMatrix.transform(normal.set(data[i+5],data[i+6],data[i+7])).normalize();
            // White vertex colour leaves the texture unchanged; light and overlay come from the
            // caller.
            consumer.m_252986_(matrix,data[i],data[i+1],data[i+2]).m_6122_(255,255,255,255).m_7421_(data[i+3],data[i+4]).m_86008_(overlay).m_85969_(light).m_5601_(normal.x,normal.y,normal.z).m_5752_();
        }
    }
}
