package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.ships.physics.FloatingShips;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Floating ship halves collide as solid hulls and carry the entities standing on them.
 */
@Mixin(Entity.class)
public abstract class FloatingShipCollisionMixin {
	/**
	 * The hull shapes near the swept box join the entity collisions the move is tested against.
	 */
	@ModifyVariable(method = "m_198894_(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/phys/AABB;Lnet/minecraft/world/level/Level;Ljava/util/List;)Lnet/minecraft/world/phys/Vec3;", at = @At("HEAD"), argsOnly = true)
	private static List<VoxelShape> newera$hulls(List<VoxelShape> shapes, Entity subject, Vec3 movement, AABB query, Level level) {
		return FloatingShips.collisions(shapes, subject, movement, query, level);
	}

	/**
	 * A rider is moved with the ship before its own move.
	 */
	@Inject(method = "m_6478_(Lnet/minecraft/world/entity/MoverType;Lnet/minecraft/world/phys/Vec3;)V", at = @At("HEAD"))
	private void newera$carry(MoverType type, Vec3 movement, CallbackInfo ci) {
		if (type == MoverType.SELF) FloatingShips.carry((Entity) (Object) this);
	}
}
