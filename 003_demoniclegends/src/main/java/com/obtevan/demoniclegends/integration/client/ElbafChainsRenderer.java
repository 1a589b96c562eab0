/*
 * Draws the chained Loki model for a LegendEntity on the client. The mesh is read once, from a
 * resource or from BundledModelStreams when that cannot be opened, into one float array shared by
 * a BatchedRigMesh and an ImuMeshCache fallback. render loads lazily, rotates the pose and tries
 * the batch first. A reload listener closes and rebuilds both meshes, and bounds gives a padded
 * world box around the rotated model.
 */
package com.obtevan.demoniclegends.integration.client;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.client.performance.BatchedRigMesh;
import com.obtevan.demoniclegends.client.resources.BundledModelStreams;
import com.obtevan.demoniclegends.integration.ChainedLokiData;
import com.obtevan.neronaimu.client.ImuMeshCache;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ElbafChainsRenderer {
	private static final ResourceLocation MODEL = new ResourceLocation("demoniclegends", "models/entity/loki_chained.mesh");
	private static final ResourceLocation TEXTURE = new ResourceLocation("demoniclegends",
			"textures/entity/loki_chained.png");
	/**
	 * Both stay null until load succeeds; load treats a non-null batch alone as already loaded,
	 * and the reload listener closes and nulls both before rebuilding.
	 */
	private static BatchedRigMesh batch;
	private static ImuMeshCache compatible;
	/**
	 * One-element arrays reused by every render call; their matrices are overwritten from the
	 * current pose each time instead of being allocated per frame.
	 */
	private static final Matrix4f[] POSITIONS = { new Matrix4f() };
	private static final Matrix3f[] NORMALS = { new Matrix3f() };

	/**
	 * Returns at once when a mesh is loaded, so only the first call after startup or a reload
	 * reads the stream. Any IOException, including the format checks below, becomes an
	 * IllegalStateException and leaves batch null, so a later call tries again.
	 */
	private static void load(ResourceManager manager) {
		if (batch != null)
			return;
		try (DataInputStream stream = new DataInputStream(new BufferedInputStream(NewEraOpen(MODEL, manager)))) {
			// The stream must begin with the expected header int.
			if (stream.readInt() != 0x4C434D31)
				throw new IOException("Invalid chained Loki mesh");
			int count = stream.readInt();
			// count is the number of floats that follow: it must be positive, a multiple of 32 and
			// at most 2,000,000, so 64 passes as two groups of 32 while 0 or 48 fail.
			if (count <= 0 || count % 32 != 0 || count > 2_000_000)
				throw new IOException("Invalid quad count");
			float[] data = new float[count];
			for (int i = 0; i < count; i++) {
				data[i] = stream.readFloat();
				if (!Float.isFinite(data[i]))
					throw new IOException("Non-finite model vertex");
			}
			// The float block must end the stream exactly; a single extra byte fails the load.
			if (stream.read() != -1)
				throw new IOException("Trailing mesh data");
			// The same array is passed to both renderers as a single mesh.
			float[][] meshes = { data };
			batch = new BatchedRigMesh(meshes);
			compatible = new ImuMeshCache(meshes, new boolean[] { false });
		} catch (IOException e) {
			throw new IllegalStateException("Cannot load chained Loki", e);
		}
	}

	@SubscribeEvent
	public static void prepare(EntityRenderersEvent.RegisterRenderers event) {
	}

	public static void render(LegendEntity loki, float partialTick, PoseStack pose, MultiBufferSource buffers,
			int light) {
		// When m_20145_ is true nothing is drawn and no load happens.
		if (loki.m_20145_())
			return;
		load();
		// The finally block runs m_85849_ even if drawing throws, undoing this m_85836_ so the
		// caller's pose stack is left as it was.
		pose.m_85836_();
		try {
			// Yaw is 180 minus a value interpolated with partialTick between f_20884_ and
			// f_20883_, so the mesh turns smoothly between ticks.
			pose.m_252781_(
					Axis.f_252436_.m_252977_(180.0F - Mth.m_14189_(partialTick, loki.f_20884_, loki.f_20883_)));
			POSITIONS[0].set(pose.m_85850_().m_252922_());
			NORMALS[0].set(pose.m_85850_().m_252943_());
			// When the batched path returns false, the same matrices, light and overlay go to the
			// ImuMeshCache's renderNormalized instead.
			if (!batch.render(TEXTURE, buffers, POSITIONS, NORMALS, null, light, OverlayTexture.f_118083_, false, 1.0F,
					1.0F, 1.0F, 1.0F, true)) {
				compatible.renderNormalized(TEXTURE, buffers, POSITIONS, NORMALS, light, OverlayTexture.f_118083_, false);
			}
		} finally {
			pose.m_85849_();
		}
	}

	/**
	 * Rotates the model's local box about Y by the same 180-minus-f_20883_ angle render uses,
	 * without partial-tick interpolation, then takes the axis-aligned box of the rotated
	 * rectangle; bound 0 to 2 act as the minimum corner and 3 to 5 as the maximum. At f_20883_ 180
	 * the angle is 0, so the center moves by (cx, cz) and the extents are halfX and halfZ; at 90,
	 * cos is 0 and sin is 1, so centerX gains cz, centerZ loses cx and the two extents swap.
	 */
	public static AABB bounds(LegendEntity loki) {
		double angle = Math.toRadians(180.0F - loki.f_20883_);
		double cos = Math.cos(angle), sin = Math.sin(angle);
		double cx = (ChainedLokiData.bound(0) + ChainedLokiData.bound(3)) / 2.0;
		double cz = (ChainedLokiData.bound(2) + ChainedLokiData.bound(5)) / 2.0;
		double halfX = (ChainedLokiData.bound(3) - ChainedLokiData.bound(0)) / 2.0;
		double halfZ = (ChainedLokiData.bound(5) - ChainedLokiData.bound(2)) / 2.0;
		double centerX = loki.m_20185_() + cos * cx + sin * cz;
		double centerZ = loki.m_20189_() - sin * cx + cos * cz;
		double extentX = Math.abs(cos) * halfX + Math.abs(sin) * halfZ;
		double extentZ = Math.abs(sin) * halfX + Math.abs(cos) * halfZ;
		// One block of padding is added on every side.
		return new AABB(centerX - extentX - 1.0, loki.m_20186_() + ChainedLokiData.bound(1) - 1.0,
				centerZ - extentZ - 1.0, centerX + extentX + 1.0, loki.m_20186_() + ChainedLokiData.bound(4) + 1.0,
				centerZ + extentZ + 1.0);
	}

	@SubscribeEvent
	public static void reload(RegisterClientReloadListenersEvent event) {
		// On each resource reload the old meshes are closed and cleared before load(manager),
		// because otherwise the batch != null test would keep the old mesh.
		event.registerReloadListener((ResourceManagerReloadListener) manager -> {
			if (batch != null) {
				batch.close();
			}
			if (compatible != null) {
				compatible.close();
			}
			batch = null;
			compatible = null;
			load(manager);
		});
	}

	private ElbafChainsRenderer() {
	}

	/**
	 * Passes the resource manager from Minecraft.m_91087_(); after a successful load this returns
	 * immediately.
	 */
	private static void load() {
		load(Minecraft.m_91087_().m_91098_());
	}

	/**
	 * Falls back to BundledModelStreams.chainedLoki, passing the IOException when the manager
	 * cannot open the resource and null when there is no manager.
	 */
	private static InputStream NewEraOpen(ResourceLocation location, ResourceManager manager) throws IOException {
		if (manager != null) {
			try {
				return manager.m_215593_(location).m_215507_();
			}
			catch (IOException e) {
				return BundledModelStreams.chainedLoki(e);
			}
		}
		return BundledModelStreams.chainedLoki(null);
	}
}
