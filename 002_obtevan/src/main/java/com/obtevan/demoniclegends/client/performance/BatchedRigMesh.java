/*
 * Uploads a rig's per-bone vertex arrays to GPU vertex buffers batch by batch, then draws each
 * batch with one shader call. For that call, uniforms carry up to 24 bone pose matrices, normal
 * matrices and visibility flags. RigBatchPlan decides which bones share a batch and which slot
 * each takes, and every vertex stores its slot so the shader can pick that bone's matrices.
 * Uploads happen lazily, one batch per uploadNext call, either through repeated prewarm calls or
 * all at once on the first render. A static set tracks each mesh that holds buffers so a shader
 * reload can release them, after which they upload again on demand.
 */
package com.obtevan.demoniclegends.client.performance;

import com.obtevan.neronaimu.client.ImuMeshCache;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * GPU bone palette for {@link GeoMeshFrame}: one buffer per batch, one draw per batch.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class BatchedRigMesh implements AutoCloseable {

	/**
	 * Identity set of meshes that currently own buffers; a mesh joins on its first upload and
	 * leaves in close.
	 */
	private static final Set<BatchedRigMesh> LIVE = Collections.newSetFromMap(new IdentityHashMap<>());
	private static ShaderInstance shader;

	/**
	 * Each inner array is one bone's vertices, eight floats apiece: position, texture coordinates,
	 * normal; only the outer array is cloned.
	 */
	private final float[][] vertices;
	private final RigBatchPlan plan;
	private VertexBuffer[] buffers;
	/**
	 * Uniform scratch sized for a 24-slot palette: 16 floats per pose matrix, 9 per normal matrix
	 * and one visibility flag per slot.
	 */
	private final float[] poses = new float[24 * 16];
	private final float[] normals = new float[24 * 9];
	private final float[] visible = new float[24];
	/**
	 * Number of batches uploaded so far; batches go up in index order, so every buffer below this
	 * index is ready.
	 */
	private int uploaded;

	public BatchedRigMesh(float[][] boneVertices) {
		this.vertices = boneVertices.clone();
		this.plan = new RigBatchPlan(boneVertices);
	}

	@SubscribeEvent
	public static void register(RegisterShadersEvent event) throws IOException {
		// Every live mesh is closed so it uploads again after the reload; a copy is iterated
		// because close removes entries from LIVE, and the shader stays null until the callback so
		// callers fall back meanwhile.
		for (BatchedRigMesh live : new ArrayList<>(LIVE)) live.close();
		shader = null;
		event.registerShader(new ShaderInstance(event.getResourceProvider(),
				new ResourceLocation("demoniclegends", "elder_batched"),
				DefaultVertexFormat.f_85812_), loaded -> shader = loaded);
	}

	private void uploadNext() {
		if (buffers == null) {
			buffers = new VertexBuffer[plan.batches()];
			LIVE.add(this);
		}
		if (uploaded == buffers.length) return;
		int batch = uploaded;
		// Capacity is 36 bytes per vertex with a floor of 256, e.g. 100 vertices gives 3600 bytes
		// while a tiny batch still gets 256.
		BufferBuilder buffer = new BufferBuilder(Math.max(256, plan.vertices(batch) * 36));
		buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85812_);
		for (int slot = 0; slot < plan.bones(batch); slot++) {
			float[] data = vertices[plan.bone(batch, slot)];
			for (int at = 0; at < data.length; at += 8) {
				// the bone slot travels in the overlay attribute
				buffer.m_5954_(data[at], data[at + 1], data[at + 2], 1, 1, 1, 1,
						data[at + 3], data[at + 4], slot, 0, data[at + 5], data[at + 6], data[at + 7]);
			}
		}
		VertexBuffer vbo = new VertexBuffer(VertexBuffer.Usage.STATIC);
		buffers[batch] = vbo;
		try {
			vbo.m_85921_();
			vbo.m_231221_(buffer.m_231175_());
			uploaded++;
		} catch (RuntimeException | Error error) {
			close();
			throw error;
		} finally {
			VertexBuffer.m_85931_();
		}
	}

	/** One bounded upload step. */
	public boolean prewarm() {
		// False means warming is not finished yet: the shader has not loaded or the call is off
		// the render thread.
		if (shader == null || !RenderSystem.isOnRenderThread()) return false;
		// When batched drawing is not supported for the main buffer source there is nothing to
		// warm, so it reports done.
		if (!ImuMeshCache.supported(Minecraft.m_91087_().m_91269_().m_110104_())) return true;
		uploadNext();
		return uploaded == plan.batches();
	}

	/**
	 * Draws uploaded bones; returns {@code false} when unavailable and CPU mesh must run.
	 * A {@code null} {@code visible} draws every bone.
	 */
	public boolean render(ResourceLocation texture, MultiBufferSource buffers, Matrix4f[] poseMatrices,
			Matrix3f[] normalMatrices, boolean[] visible, int light, int overlay, boolean translucent,
			float r, float g, float b, float a, boolean normalizeNormals) {
		// False tells the caller to take the CPU mesh path instead.
		if (shader == null || !ImuMeshCache.supported(buffers)) return false;
		while (this.buffers == null || uploaded < plan.batches()) uploadNext(); // finish any pending uploads
		((MultiBufferSource.BufferSource) buffers).m_109911_(); // the state below is shared GL state
		RenderType type = translucent ? RenderType.m_110473_(texture) : RenderType.m_110458_(texture);
		type.m_110185_();
		try {
			shader.m_173348_("ImuTint").m_5808_(r, g, b, a);
			shader.m_173348_("ImuNormalizeNormals").m_142617_(normalizeNormals ? 1 : 0);
			// Packed light is split into its low and high 16-bit halves, e.g. 0x00F000F0 becomes
			// (240, 240); overlay is split the same way.
			shader.m_173348_("ImuLight").m_142326_(light & 0xFFFF, light >>> 16);
			shader.m_173348_("ImuOverlay").m_142326_(overlay & 0xFFFF, overlay >>> 16);
			for (int batch = 0; batch < plan.batches(); batch++) {
				boolean drawn = false;
				// Flags are cleared for each batch so a slot shown in the previous batch is not
				// flagged here; pose and normal entries of unflagged slots keep stale values.
				Arrays.fill(this.visible, 0F);
				for (int slot = 0; slot < plan.bones(batch); slot++) {
					int bone = plan.bone(batch, slot);
					if (visible == null || visible[bone]) {
						drawn = true;
						this.visible[slot] = 1F;
						poseMatrices[bone].get(poses, slot * 16);
						normalMatrices[bone].get(normals, slot * 9);
					}
				}
				// A batch with no visible bone issues no draw at all.
				if (!drawn) continue;
				shader.m_173348_("BonePoses").m_5941_(poses);
				shader.m_173348_("BoneNormals").m_5941_(normals);
				shader.m_173348_("BoneVisible").m_5941_(this.visible);
				this.buffers[batch].m_85921_();
				this.buffers[batch].m_253207_(RenderSystem.getModelViewMatrix(), RenderSystem.getProjectionMatrix(), shader);
			}
		} finally {
			// Unbinding and clearing the render state run even if a uniform or draw throws.
			VertexBuffer.m_85931_();
			type.m_110188_();
		}
		return true;
	}

	/**
	 * Can be called repeatedly; null entries left by a failed upload are skipped.
	 */
	@Override public void close() {
		if (buffers != null) for (VertexBuffer buffer : buffers) if (buffer != null) buffer.close();
		buffers = null;
		uploaded = 0;
		LIVE.remove(this);
	}
}
