/*
 * Exposes three Camera methods, m_90584_, m_90568_ and m_90566_, as interface methods that any
 * Camera cast to this interface can call.
 */
package com.obtevan.demoniclegends.mixin;

import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = Camera.class, remap = false)
public interface FenrirCameraAccess {
	@Invoker("m_90584_")
	void newEraNidhoggPosition1932(double x, double y, double z);

	@Invoker("m_90568_")
	void newEraFenrirMove(double strafe, double up, double forward);

	@Invoker("m_90566_")
	double newEraFenrirZoom(double amount);
}
