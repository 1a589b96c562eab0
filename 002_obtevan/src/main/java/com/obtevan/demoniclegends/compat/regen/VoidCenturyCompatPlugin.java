/*
 * Mixin config plugin that only lets mixins apply to the two Void Century classes cm and de. It
 * first checks that their bytecode has the exact fields and static methods the covenant and
 * infusion mixins shadow and inject into. The check reads both classes through the Mixin bytecode
 * provider once, caches the result, and counts a read failure as incompatible, so both targets are
 * either patched together or both left alone.
 */
package com.obtevan.demoniclegends.compat.regen;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.service.MixinService;

public final class VoidCenturyCompatPlugin implements IMixinConfigPlugin {
    /**
     * Null until the first relevant shouldApplyMixin call; after that the cached answer is reused
     * for every later target.
     */
    private Boolean compatible;

    /**
     * Returns false on the first missing member: static final Map fields g and n on cm, five
     * static handler signatures on cm, and one static method on de.
     */
    public static boolean supported(ClassNode cm, ClassNode de) {
        for (String name : List.of("g", "n")) {
            // Comparing the masked bits to the full mask requires both static and final, not
            // either one.
            if (cm.fields.stream().noneMatch(f ->
                    f.name.equals(name) && f.desc.equals("Ljava/util/Map;") &&
                            (f.access & (Opcodes.ACC_STATIC | Opcodes.ACC_FINAL)) == (Opcodes.ACC_STATIC | Opcodes.ACC_FINAL)))
                return false;
        }
        for (String sig : List.of(
                "a(Lnet/minecraftforge/event/entity/living/LivingHealEvent;)V",
                "a(Lnet/minecraftforge/event/entity/living/LivingEvent$LivingTickEvent;)V",
                "b(Lnet/minecraftforge/event/entity/living/LivingEvent$LivingTickEvent;)V",
                "a(Lnet/minecraftforge/event/entity/living/MobEffectEvent$Applicable;)V",
                "b(Lnet/minecraft/world/entity/LivingEntity;)V"
        )) {
            // Name plus descriptor gives strings like "a(Lnet/...;)V", the same form the mixins'
            // method selectors use.
            if (cm.methods.stream().noneMatch(m -> (m.name + m.desc).equals(sig)
                    && (m.access & Opcodes.ACC_STATIC) != 0)) return false;
        }
        return de.methods.stream().anyMatch(m -> (m.name + m.desc).equals(
                "a(Lnet/minecraft/world/entity/LivingEntity;Z)V") && (m.access & Opcodes.ACC_STATIC) != 0);
    }

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        // Null means no refmap, which fits the remap = false mixins.
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Any other target is refused without reading bytecode.
        if (!targetClassName.equals("net.mcreator.voidcentury.o.cm") &&
                !targetClassName.equals("net.mcreator.voidcentury.o.de")) return false;
        if (compatible == null) {
            try {
                var provider = MixinService.getService().getBytecodeProvider();
                compatible = supported(provider.getClassNode("net.mcreator.voidcentury.o.cm"),
                        provider.getClassNode("net.mcreator.voidcentury.o.de"));
            } catch (IOException | ClassNotFoundException ex) {
                // An unreadable class counts as incompatible, so the require = 1 injections are
                // not tried against it.
                compatible = false;
            }
        }
        return compatible;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Null adds no mixins beyond those listed in the config.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
