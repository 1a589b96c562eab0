/*
 * Rewrites the stored skill selection of a fruit-kind-1 entity into a new numbering, once per
 * entity. Also ends the sword action of an Imu avatar when its block is removed.
 */
package com.obtevan.demoniclegends.update19838;

import com.obtevan.demoniclegends.FormSnapshot;
import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.neronaimu.ImuEntity;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class Akuma98 {
    private Akuma98() {}

    public static int translate(int old) {
        // Maps modulo 13. 0, 1 and 3 become 0, 2 becomes 1, and 4 to 12 become 2 to 10. For
        // example, 5 gives 3, and -1 (floorMod 12) gives 10.
        return switch (Math.floorMod(old, 13)) { case 0, 1, 3 -> 0; case 2 -> 1; default -> Math.floorMod(old, 13) - 2; };
    }

    public static void migrate(Entity entity) {
        if (entity.m_9236_().f_46443_ || FruitAbility.kind(entity) != 1) return;
        CompoundTag data = entity.getPersistentData();
        // The flag makes the migration run only once, so an index that was already translated is
        // not translated again.
        if (data.m_128471_("ImuSkillLayout19838")) return;
        int selected = translate(data.m_128451_("LegendsFruitSelect"));
        data.m_128405_("LegendsFruitSelect", selected);
        data.m_128473_("LegendsFruitReady1_4");
        data.m_128473_("LegendsFruitReady1_6");
        data.m_128379_("ImuSkillLayout19838", true);
        // The translated index is also written to the capability and synced, so both copies agree.
        entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(variables -> {
            variables.PlayerSelectNumber = selected;
            variables.syncPlayerVariables(entity);
        });
    }

    public static void blockRemoved(ServerPlayer player) {
        if (!(FruitAbility.avatar(player) instanceof ImuEntity imu)) return;
        if (imu.swordOfWrath() || imu.combatClip().equals("minepiece_sword_combo")) {
            FormSnapshot.set(imu, "ACTION", 0);
            MinePieceBridge.clearAction(imu);
        }
    }
}
