/*
 * Keeps skill visibility in step with form for entities whose FruitAbility kind is 2. visible
 * treats any other kind as visible. For kind 2, a ServerPlayer needs a dragon LegendEntity avatar,
 * and other entities need a FruitForms state of kind 2. The end-phase player tick stores the last
 * result under VISIBLE and, on a change, calls FruitAbility.select with 0 or calls hide.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.LegendEntity;

import net.mcreator.minepiece.procedures.TechniqueDecideProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class NidhoggSkills {
    private static final String VISIBLE = "NidhoggSkillsVisible155";

    public static boolean visible(Entity entity) {
        if (FruitAbility.kind(entity) != 2) return true;
        if (entity instanceof ServerPlayer player) {
            return FruitAbility.avatar(player) instanceof LegendEntity legend && legend.dragon();
        }
        FruitForms.State state = FruitForms.state(entity);
        return state != null && state.kind() == 2;
    }

    /**
     * Returns true only for kind 2 when visible is false. The procedure call is skipped when the
     * level's f_46443_ is set, but the result is still true.
     */
    public static boolean hide(Entity entity) {
        if (FruitAbility.kind(entity) != 2 || visible(entity)) return false;
        if (!entity.m_9236_().f_46443_) TechniqueDecideProcedure.execute(entity, false, false,
                0.0, 0.0, "");
        return true;
    }

    /**
     * LOWEST priority lets other handlers of the same tick run first.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)
                || FruitAbility.kind(player) != 2) return;
        CompoundTag data = player.getPersistentData();
        // Outside fruit mode the stored flag is dropped, so the next fruit-mode tick counts as a
        // change and applies the choice again.
        if (!FruitAbility.fruitMode(player)) {
            data.m_128473_(VISIBLE);
            return;
        }
        boolean visible = visible(player);
        // Acts when no flag is stored or the stored value differs from the current one, so select
        // and hide run once per change rather than every tick.
        if (!data.m_128441_(VISIBLE) || data.m_128471_(VISIBLE) != visible) {
            data.m_128379_(VISIBLE, visible);
            if (visible) FruitAbility.select(player, 0);
            else hide(player);
        }
    }

    private NidhoggSkills() {}
}
