/*
 * Draws the abyss construct's current move each frame by switching on construct.move() and placing
 * shared meshes (tentacle, rubble, wave, shipwreck, beam, water trail) in world space. Each case
 * turns the construct's tick age, aim, origin and synced grab or beam data into points via
 * AbyssScene19536, then hands them to translate, forward and the tentacle, rubble and water
 * helpers. Every helper expresses world points relative to the construct's own position, so pose
 * transforms stay local to the entity being rendered. Each mesh draw takes a per-part callback
 * that adjusts that part's pose.
 */
package com.obtevan.demoniclegends.abyss19536.client;

import com.obtevan.demoniclegends.abyss19536.AbyssConstruct19536;
import com.obtevan.demoniclegends.abyss19536.AbyssMoves19536;
import com.obtevan.demoniclegends.abyss19536.AbyssScene19536;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class AbyssRenderer19536 extends EntityRenderer<AbyssConstruct19536> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("demoniclegends", "textures/entity/abyss19536.png");

	public AbyssRenderer19536(EntityRendererProvider.Context context) {
		super(context);
		// Zeroes this inherited field in the constructor so the value holds for every render of
		// the construct.
		this.f_114477_ = 0.0F;
	}

	@Override
	public ResourceLocation m_5478_(AbyssConstruct19536 entity) {
		return TEXTURE;
	}

	@Override
	public boolean m_5523_(AbyssConstruct19536 entity, Frustum frustum, double x, double y, double z) {
		return entity.m_20182_().m_82557_(new Vec3(x, y, z)) < 65536.0 && frustum.m_113029_(entity.m_6921_());
	}

	@Override
	public void m_7392_(AbyssConstruct19536 construct, float entityYaw, float partialTick, PoseStack poseStack,
			MultiBufferSource buffers, int packedLight) {
		// Fractional age, so every animated curve below moves smoothly between ticks.
		double tick = construct.age(partialTick);
		Vec3 self = construct.m_20182_();
		Vec3 cthulhu = construct.origin();
		ClientLevel level = Minecraft.m_91087_().f_91073_;
		if (level != null && level.m_6815_(construct.ownerEntity()) != null) {
			Entity owner = level.m_6815_(construct.ownerEntity());
			// Interpolates each owner axis between the previous and current value by partialTick,
			// e.g. previous x 10, current x 12, partialTick 0.25 gives 10.5; without the owner,
			// the construct's stored origin is used.
			cthulhu = new Vec3(owner.f_19790_ + (owner.m_20185_() - owner.f_19790_) * partialTick,
					owner.f_19791_ + (owner.m_20186_() - owner.f_19791_) * partialTick,
					owner.f_19792_ + (owner.m_20189_() - owner.f_19792_) * partialTick);
		}

		switch (construct.move()) {
		// Slam: six tentacles, each skipped until its visibility scale turns positive; rubble
		// bursts for 16 ticks from that tentacle's slam start.
		case 1 -> {
			for (int i = 0; i < 6; i++) {
				double scale = AbyssScene19536.slamVisible(i, tick);
				if (scale <= 0.0)
					continue;
				Vec3 base = AbyssScene19536.slamBase(construct.aim(), i);
				Vec3 tip = AbyssScene19536.slamTip(construct.aim(), i, tick);
				tentacle(poseStack, buffers, self, base, tip, scale, tick + i, packedLight);
				int start = AbyssMoves19536.slam(i);
				if (tick >= start && tick < start + 16)
					rubble(poseStack, buffers, self, tip, tick - start, packedLight, 1.2);
			}
		}
		// Grab: eight tentacles, at most Count of which hold a stored target, the rest idling
		// above their ring point.
		case 4 -> {
			CompoundTag grabs = construct.grabs();
			int count = Math.min(8, grabs.m_128451_("Count"));
			// Fades in over ticks 8 to 30 and out from 121 to 136; at tick 19 the fade-in term is
			// (19 - 8) / 22 = 0.5.
			double visible = Math.min(AbyssScene19536.clamp((tick - 8.0) / 22.0), AbyssScene19536.clamp((136.0 - tick) / 15.0));
			for (int i = 0; i < 8; i++) {
				Vec3 base = AbyssScene19536.grabBase(construct.aim(), i);
				Vec3 circle = AbyssScene19536.ring(construct.aim(), i, 8, 5.0);
				Vec3 tip;
				if (i >= count) {
					// Idle tip height sways between 2 and 7 blocks: the sine term spans 1 to 7 and
					// is floored at 2.
					tip = circle.m_82520_(0.0, Math.max(2.0, Math.sin(tick * 0.06 + i) * 3.0 + 4.0), 0.0);
				} else {
					CompoundTag grab = grabs.m_128469_("Grab" + i);
					tip = AbyssScene19536.grapple(new Vec3(grab.m_128459_("X"), grab.m_128459_("Y"), grab.m_128459_("Z")),
							cthulhu, construct.giant() ? 80.0 : 2.45, i, tick);
					// When the level resolves the stored Entity id, the tip snaps one block above
					// that entity instead of the grappled point.
					if (level != null && level.m_6815_(grab.m_128451_("Entity")) != null)
						tip = level.m_6815_(grab.m_128451_("Entity")).m_20182_().m_82520_(0.0, 1.0, 0.0);
				}
				tentacle(poseStack, buffers, self, base, tip, visible, tick + i, packedLight);
				if (tick >= 116 && tick < 130 && i < count)
					rubble(poseStack, buffers, self, tip, tick - 116, packedLight, 1.0);
			}
		}
		// Wave: drawn only for ticks 39 to 102, with the cataclysm mesh bobbing each part by its
		// index.
		case 2 -> {
			if (tick >= 39 && tick < 103) {
				Vec3 front = AbyssScene19536.wave(construct.origin(), construct.aim(), tick);
				Vec3 direction = AbyssScene19536.flat(construct.origin(), construct.aim());
				poseStack.m_85836_();
				translate(poseStack, front, self);
				forward(poseStack, direction);
				// Fades over the last 10 ticks, e.g. tick 98 gives 0.5.
				float alpha = (float) Math.min(1.0, (103.0 - tick) / 10.0);
				AbyssMesh19536.get("cataclysm").draw(poseStack, buffers, (index, shape, pivot, pose) -> {
					pose.m_85837_(0.0, Math.sin(tick * 0.23 + index) * 0.22, 0.0);
				}, packedLight, alpha);
				poseStack.m_85849_();
				// At tick 39 the age is -1, because Java's % keeps the sign, so rubble returns
				// early; from tick 40 the burst loops every 16 ticks.
				rubble(poseStack, buffers, self, front, (tick - 40.0) % 16.0, packedLight, 2.0);
				water(poseStack, buffers, self, construct.origin(), front, tick, packedLight, 0.75F);
			}
		}
		// Ships: three hulls, each shown from tick 10 until 20 ticks after its own impact tick.
		case 3 -> {
			for (int i = 0; i < 3; i++) {
				int impact = AbyssMoves19536.shipImpact(i);
				if (tick < 10.0 || tick >= impact + 20)
					continue;
				// Capping the tick at impact freezes the hull where it landed for the 20 trailing
				// ticks.
				Vec3 position = AbyssScene19536.ship(construct.origin(), construct.shipGoal(i), i, Math.min(tick, impact));
				Vec3 beforeCenter = AbyssScene19536.flat(
						AbyssScene19536.shipStart(construct.origin(), construct.shipGoal(i), i),
						construct.shipGoal(i));
				double breakAge = 0.0;
				poseStack.m_85836_();
				translate(poseStack, position, self);
				forward(poseStack, beforeCenter);
				// Hull sway about z happens only before impact.
				if (tick < impact)
					poseStack.m_252781_(new Quaternionf().rotationZ((float) Math.sin(tick * 0.06 + i) * 0.045F));
				final int ship = i;
				// Drawn with a fixed light value instead of packedLight, at 0.78 alpha.
				AbyssMesh19536.get("shipwreck").draw(poseStack, buffers, (index, shape, pivot, pose) -> {
					double roll = Math.sin(tick * 0.12 + ship + index) * 0.028;
					pose.m_85837_(pivot.x, pivot.y, pivot.z);
					pose.m_252781_(new Quaternionf().rotationZ(
							(float) (roll + (index % 2 == 0 ? 1 : -1) * breakAge * 0.055)));
					pose.m_85837_(-pivot.x, (index == 0 ? -breakAge * 0.045 : breakAge * 0.12) - pivot.y, -pivot.z);
				}, 15728880, 0.78F);
				poseStack.m_85849_();
			}
		}
		// Pressure beam: a spinning, growing charge at the muzzle for the first 40 ticks, then a
		// beam stretched from the muzzle to beamEnd until tick 140.
		case 5 -> {
			Vec3 muzzle = AbyssScene19536.muzzle(cthulhu, construct.giant());
			if (tick < 40.0) {
				double scale = 0.3 + 2.5 * AbyssScene19536.ease(tick / 40.0);
				poseStack.m_85836_();
				translate(poseStack, muzzle, self);
				poseStack.m_85841_((float) scale, (float) scale, (float) scale);
				poseStack.m_252781_(new Quaternionf().rotationXYZ((float) tick * 0.02F, (float) tick * 0.08F,
						(float) tick * 0.04F));
				AbyssMesh19536.get("pressure_beam").draw(poseStack, buffers, null, 15728880, 0.86F);
				poseStack.m_85849_();
			} else {
				Vec3 path = construct.beamEnd().m_82546_(muzzle);
				// The 0.01 threshold skips a near-zero path before it is used as the beam's
				// direction.
				if (tick < 140.0 && path.m_82556_() > 0.01) {
					poseStack.m_85836_();
					translate(poseStack, muzzle, self);
					forward(poseStack, path.m_82541_());
					// Width wobbles between 2.805 and 3.195; the third axis is stretched by a
					// value derived from the path.
					float scale = (float) (3.0 + 0.195 * Math.sin(tick * 1.8));
					poseStack.m_85841_(scale, scale, (float) path.m_82553_());
					AbyssMesh19536.get("pressure_beam").draw(poseStack, buffers, null, 15728880, 0.82F);
					poseStack.m_85849_();
				}
			}
		}
		// Gatling: twenty tentacles, each skipped while its growth scale is not positive.
		case 6 -> {
			for (int i = 0; i < 20; i++) {
				double scale = AbyssScene19536.gatlingGrowth(i, tick);
				if (scale <= 0.0)
					continue;
				Vec3 tip = AbyssScene19536.gatlingTip(construct.aim(), i, tick);
				tentacle(poseStack, buffers, self, AbyssScene19536.gatlingBase(construct.aim(), i), tip, scale, tick + i,
						packedLight);
			}
		}
		default -> {
		}
		}
	}

	/**
	 * Subtracting self turns a world point into an offset from the construct.
	 */
	private static void translate(PoseStack poseStack, Vec3 point, Vec3 self) {
		Vec3 offset = point.m_82546_(self);
		poseStack.m_85837_(offset.f_82479_, offset.f_82480_, offset.f_82481_);
	}

	/**
	 * Turns the pose so the mesh's +Z axis points along direction.
	 */
	private static void forward(PoseStack poseStack, Vec3 direction) {
		poseStack.m_252781_(
				new Quaternionf().rotationTo(new Vector3f(0.0F, 0.0F, 1.0F),
						new Vector3f((float) direction.f_82479_, (float) direction.f_82480_, (float) direction.f_82481_)));
	}

	/**
	 * Each mesh part gets a segment between base and tip from tentacleSegment, with its +Y axis
	 * rotated onto the segment direction and stretched to the segment length.
	 */
	private static void tentacle(PoseStack poseStack, MultiBufferSource buffers, Vec3 self, Vec3 base, Vec3 tip,
			double extension, double tick, int packedLight) {
		AbyssMesh19536.get("tentacle").draw(poseStack, buffers, (index, shape, pivot, pose) -> {
			AbyssScene19536.Segment segment = AbyssScene19536.tentacleSegment(base, tip, extension, index);
			translate(pose, segment.at(), self);
			Vec3 direction = segment.direction();
			Vector3f axis = new Vector3f((float) direction.f_82479_, (float) direction.f_82480_,
					(float) direction.f_82481_);
			pose.m_252781_(new Quaternionf().rotationTo(new Vector3f(0.0F, 1.0F, 0.0F), axis));
			// Radius never drops below 0.05, so a barely extended tentacle keeps some thickness;
			// alpha reaches 1 at extension 0.56, e.g. 0.5 gives 0.9.
			float radius = (float) Math.max(0.05, extension);
			pose.m_85841_(radius, (float) segment.length(), radius);
			pose.m_85837_(0.0, -pivot.y, 0.0);
		}, packedLight, (float) Math.min(1.0, extension * 1.8));
	}

	private static void rubble(PoseStack poseStack, MultiBufferSource buffers, Vec3 self, Vec3 origin, double age,
			int packedLight, double spread) {
		// Rubble lives for 24 ticks; negative ages draw nothing.
		if (age < 0.0 || age > 24.0)
			return;
		AbyssMesh19536.get("rubble").draw(poseStack, buffers, (index, shape, pivot, pose) -> {
			// golden angle in radians, spreads the pieces evenly around the origin
			double angle = index * 2.399963;
			double t = age / 20.0;
			double reach = spread * (0.7 + index % 3) * t;
			// Parabolic hop floored at ground level: for index 1 at age 10, t = 0.5, drop = 4 *
			// 0.5 - 4 * 0.25 = 1.0, and with spread 1 the reach is 1.7 * 0.5 = 0.85.
			double drop = Math.max(0.0, (3 + index % 4) * t - 4.0 * t * t);
			translate(pose, origin.m_82520_(Math.cos(angle) * reach, drop, Math.sin(angle) * reach), self);
			pose.m_252781_(new Quaternionf().rotationXYZ((float) (t * index), (float) t * 2.0F,
					(float) (t * index * 0.4)));
		}, packedLight, (float) Math.min(1.0, (24.0 - age) / 10.0));
	}

	private static void water(PoseStack poseStack, MultiBufferSource buffers, Vec3 self, Vec3 origin, Vec3 front,
			double tick, int packedLight, float alpha) {
		// A non-positive alpha skips the draw.
		if (alpha <= 0.0F)
			return;
		AbyssMesh19536.get("water_trail").draw(poseStack, buffers, (index, shape, pivot, pose) -> {
			// Places part index along the line from origin to front, where index 11 lands on the
			// front, with a small sideways and vertical sway.
			Vec3 point = AbyssScene19536.lerp(origin, front, index / 11.0);
			translate(pose, point.m_82520_(Math.sin(tick * 0.12 + index) * 0.12,
					0.03 * Math.sin(tick * 0.15 + index), 0.0), self);
			forward(pose, AbyssScene19536.flat(origin, front));
		}, packedLight, alpha);
	}
}
