// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.LogicSwordProcedure (whether the entity holds a sword in its main hand).
package net.mcreator.minepiece.procedures;

import java.util.stream.Stream;
import net.mcreator.minepiece.init.MinepieceModItems;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;

public class LogicSwordProcedure {
    public static boolean execute(Entity entity) {
        return entity instanceof LivingEntity living && isSword(living.m_21205_());
    }

    /** A vanilla sword or one of MinePiece's blades (Gaban's big axe among them). */
    static boolean isSword(ItemStack stack) {
        return stack.m_41720_() instanceof SwordItem || Stream.of(MinepieceModItems.SABER, MinepieceModItems.CUTLASS, MinepieceModItems.ENMA,
            MinepieceModItems.KITETSU_SANDAI, MinepieceModItems.SHUSUI, MinepieceModItems.WADO_ICHIMONJI, MinepieceModItems.YORU,
            MinepieceModItems.BROOK_SWORD, MinepieceModItems.YAKUZA_KASEN_BLADE, MinepieceModItems.BIG_AXE).anyMatch(sword -> stack.m_150930_(sword.get()));
    }
}
