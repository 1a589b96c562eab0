/*
 * Checks an ASM class tree for JEI's search input layer and, when needed, appends a synthetic
 * public method that passes its two double arguments to the existing SRG-named method and returns
 * that result. apply runs needed first, so it can be handed any ClassNode and returns false
 * without changing it unless the check passes.
 */
package com.obtevan.demoniclegends.compat;

import java.util.List;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Adds an {@code isMouseOver(DD)Z} method to JEI's {@code SearchInputLayer} that forwards to
 * the SRG-named {@code m_5953_}, when the class only has the latter as a concrete,
 * non-private instance method.
 */
public final class JeiHoverBridge implements Opcodes {
    public static final String TARGET = "mezz.jei.gui.input.handlers.SearchInputLayer";
    private static final String DESC = "(DD)Z";

    private JeiHoverBridge() {}

    public static boolean needed(ClassNode cls) {
        // ClassNode names use slash-separated internal form, so the dotted TARGET is converted
        // before comparing.
        if (!TARGET.replace('.', '/').equals(cls.name)) return false;

        boolean sharedSlot = false;
        for (MethodNode current : cls.methods) {
            if (!DESC.equals(current.desc)) continue;

            // An existing method with this name and descriptor means the bridge would be a
            // duplicate, so this wins over any m_5953_ match.
            if (current.name.equals("isMouseOver")) return false;

            if (current.name.equals("m_5953_") && (current.access & (ACC_PRIVATE | ACC_STATIC | ACC_ABSTRACT)) == 0) {
                sharedSlot = true;
            }
        }
        return sharedSlot;
    }

    public static boolean apply(ClassNode cls) {
        if (!needed(cls)) return false;

        MethodNode method = new MethodNode(ACC_PUBLIC | ACC_SYNTHETIC, "isMouseOver", DESC, null, null);
        method.visitCode();
        // Slot 0 is this, and each double takes two slots (1-2 and 3-4), which gives 5 locals; the
        // stack peaks at 1 + 2 + 2 = 5.
        method.visitVarInsn(ALOAD, 0);
        method.visitVarInsn(DLOAD, 1);
        method.visitVarInsn(DLOAD, 3);
        method.visitMethodInsn(INVOKEVIRTUAL, cls.name, "m_5953_", DESC, false);
        method.visitInsn(IRETURN);
        method.visitMaxs(5, 5);
        method.visitEnd();
        cls.methods.add(method);
        return true;
    }
}
