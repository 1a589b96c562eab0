// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.WhenEntityDieProcedure (runs when a living entity dies).
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "minepiece")
public class WhenEntityDieProcedure {
    @SubscribeEvent
    public static void onEntityDeath(LivingDeathEvent event) {
        if (event != null && event.getEntity() != null)
            execute(event, event.getEntity().m_9236_(), event.getEntity().m_20185_(), event.getEntity().m_20186_(), event.getEntity().m_20189_(), event.getEntity());
    }

    /** Each player within 16 blocks of the dead (its killer) is credited the dead's worth in bounty (thousands of belly). MinePiece's
     *  own amounts are not known: here a player is worth a tenth of its bounty and a mob its max health, paid in brackets that halve
     *  with each tenfold; a player's worth passes whole, a mob's stops at the killer's limit. */
    private static void execute(Event event, LevelAccessor world, double x, double y, double z, Entity entity) {
        if (!(world instanceof ServerLevel level) || !(entity instanceof LivingEntity dead)) return;
        for (Entity entityiterator : level.m_8583_()) {
            if (!(entityiterator instanceof Player) || GetDistanceIteratorProcedure.execute(entity, entityiterator) > 16) continue;
            MinepieceModVariables.PlayerVariables vars = variables(entityiterator), deadVars = variables(entity);
            double bounty = deadVars.PlayerBounty, health = dead.m_21233_();
            double worth = entity instanceof Player ? bounty / 10 : health;
            double reward = Math.min(worth, 10) + Math.min(Math.max(worth - 10, 0), 90) / 2 + Math.min(Math.max(worth - 100, 0), 900) / 4
                + Math.min(Math.max(worth - 1e3, 0), 9e3) / 8 + Math.min(Math.max(worth - 1e4, 0), 9e4) / 16 + Math.min(Math.max(worth - 1e5, 0), 9e5) / 32
                + Math.min(Math.max(worth - 1e6, 0), 9e6) / 64 + Math.min(Math.max(worth - 1e7, 0), 9e7) / 128;
            if (entity instanceof Player) execute(reward, entityiterator, vars);
            else execute(Math.min(reward, vars.PlayerBountyLimit - vars.PlayerBounty), entityiterator, vars);
        }
    }

    private static MinepieceModVariables.PlayerVariables variables(Entity entity) {
        return entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new MinepieceModVariables.PlayerVariables());
    }
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) { execute(null, world, x, y, z, entity); }


    /** Credits the bounty of the dead to the killer's variables. */
    private static void execute(double amount, Entity killer, MinepieceModVariables.PlayerVariables playerVariables) {
        playerVariables.PlayerBounty += amount;
        playerVariables.syncPlayerVariables(killer);
    }
}
