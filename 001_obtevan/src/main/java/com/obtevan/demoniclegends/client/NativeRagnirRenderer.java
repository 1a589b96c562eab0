/*
 * Entity renderer that adds nothing of its own; it passes the provider context to ModelRenderer
 * and inherits all of its drawing.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.standalone.ModelRenderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

public final class NativeRagnirRenderer extends ModelRenderer {
    public NativeRagnirRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
