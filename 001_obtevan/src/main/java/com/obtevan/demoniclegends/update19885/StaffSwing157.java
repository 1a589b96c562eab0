/*
 * Treats a player in Imu's final form as holding the staff. A player counts if FormState127 says
 * so, or if the fruit state has kind 1 and a true ImuFruitFinal152 flag. hand then substitutes the
 * staff item and clip renames punch animations to sword ones.
 */
package com.obtevan.demoniclegends.update19885;

import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.update19867.FormItems127;
import com.obtevan.demoniclegends.update19867.FormState127;

import net.mcreator.minepiece.procedures.LogicSwordProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Imu's final form holds the staff and swaps punch clips for sword clips. */
public final class StaffSwing157 {
    public static boolean finalForm(net.minecraft.world.entity.player.Player player) {
        if (FormState127.imu(player)) return true;
        FruitForms.State state = FruitForms.state(player);
        return state != null && state.kind() == 1 && state.render().m_128471_("ImuFruitFinal152");
    }
    public static boolean armed(Entity entity) {
        // && binds tighter than ||, so LogicSwordProcedure is consulted for any entity, player or
        // not, unless it is already a final-form player.
        return entity instanceof net.minecraft.world.entity.player.Player player && finalForm(player)
                || LogicSwordProcedure.execute(entity);
    }
    public static ItemStack hand(net.minecraft.world.entity.player.Player player) {
        return finalForm(player) ? FormItems127.staff() : player.m_21205_();
    }
    public static String clip(net.minecraft.world.entity.player.Player player, String gecko) {
        // Null names and players outside the final form pass through unchanged; unlisted clip
        // names fall to the default below.
        if (!finalForm(player) || gecko == null) return gecko;
        return switch (gecko) {
            case "punch_right" -> "sword_to_right";
            case "punch_left" -> "sword_to_left";
            case "punch_overhead" -> "sword_overhead";
            case "speed_attack_punch" -> "speed_attack_sword";
            default -> gecko;
        };
    }
    private StaffSwing157() {}
}
