/*
 * Routes Cthulhu fruit input on the server. layout() rewrites an old stored selection, once per
 * entity, into an index into CthulhuMenuPolicy19546's slot list. slot() reads the selection as an
 * ability number, and cast() and the player tick fire AbyssCombat19536 casts. layout() is called
 * before any slot read so stored values are already converted.
 */
package com.obtevan.demoniclegends.update19546;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.abyss19536.AbyssCombat19536;
import com.obtevan.demoniclegends.cthulhu19518.CthulhuController19518;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class CthulhuInput19546 {
    private CthulhuInput19546() { }

    public static int semantic(int persisted) {
        return CthulhuMenuPolicy19546.semantic(persisted);
    }

    public static int migrate(int persisted) {
        return CthulhuMenuPolicy19546.migrate(persisted);
    }

    /**
     * The CthulhuLayout19546 flag makes the rewrite happen once, since running it again would
     * remap an index, turning 3 into 1. A stored 5 becomes index 3, which semantic() reads back as
     * 5. The index is also copied to PlayerSelectNumber and synced.
     */
    public static void layout(Entity entity) {
        if (entity.m_9236_().f_46443_ || !CthulhuController19518.fruit(entity)) return;
        CompoundTag data = entity.getPersistentData();
        if (data.m_128471_("CthulhuLayout19546")) return;
        int semantic = migrate(data.m_128451_("LegendsFruitSelect"));
        data.m_128405_("LegendsFruitSelect", semantic);
        data.m_128379_("CthulhuLayout19546", true);
        entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(forms -> {
            forms.PlayerSelectNumber = semantic;
            forms.syncPlayerVariables(entity);
        });
    }

    public static int slot(Entity entity) {
        layout(entity);
        return semantic(FruitAbility.selected(entity));
    }

    public static boolean handles(Entity entity) {
        return entity != null && CthulhuController19518.fruit(entity) && FruitAbility.fruitMode(entity);
    }

    /**
     * A missing capability returns false; otherwise either m_7500_() or enough PlayerEnergy allows
     * the cost.
     */
    public static boolean afford(ServerPlayer player, int amount) {
        MinepieceModVariables.PlayerVariables forms = player.getCapability(
                MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        return forms != null && (player.m_7500_() || forms.PlayerEnergy >= amount);
    }

    /**
     * Returns true whenever handles() does, so on the client the input counts as consumed although
     * only a ServerPlayer casts.
     */
    public static boolean cast(Entity entity) {
        if (!handles(entity)) return false;
        layout(entity);
        if (entity instanceof ServerPlayer) AbyssCombat19536.cast(entity);
        return true;
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        if (!handles(player)) return;
        layout(player);
        // The casting check stops a held PRESS_Z flag from restarting the cast every tick.
        if (CthulhuController19518.active(player) && player.getPersistentData().m_128471_("PRESS_Z")
                && slot(player) == 6 && !AbyssCombat19536.casting(player))
            AbyssCombat19536.cast(player);
    }
}
