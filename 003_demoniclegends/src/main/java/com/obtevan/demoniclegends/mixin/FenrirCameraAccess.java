/*
 * Lets code call three Camera methods, m_90568_, m_90566_ and m_90584_, through this interface by
 * casting a Camera to it.
 */
package com.obtevan.demoniclegends.mixin;

import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = Camera.class, remap = false)
public interface FenrirCameraAccess {
    @Invoker("m_90568_")
    void newEraFenrirMove(double forward, double strafe, double vertical);

    @Invoker("m_90566_")
    double newEraFenrirZoom(double zoom);

    @Invoker("m_90584_")
    void newEraNidhoggPosition1932(double x, double y, double z);
}
