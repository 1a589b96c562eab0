/*
 * Reports true only for a non-null buffer source whose class is exactly
 * MultiBufferSource.BufferSource, so subclasses and other implementations fail.
 */
package com.obtevan.demoniclegends.update19871.client;

import net.minecraft.client.renderer.MultiBufferSource;

public final class GpuGuard131 {

    private GpuGuard131() {}


    public static boolean safe(

            MultiBufferSource bufferSource
    ) {

        return bufferSource != null

                && bufferSource.getClass() ==

                MultiBufferSource.BufferSource.class;
    }
}
