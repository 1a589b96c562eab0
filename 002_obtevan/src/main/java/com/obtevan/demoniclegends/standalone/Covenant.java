/*
 * Works out each living entity's covenant rank (0 to 4) and turns it into regeneration. rank
 * combines stored NBT values, a possessed body's rank, a fruit ability and, for non-players, the
 * entity's registry id. grant writes a player's rank both to the live tag and to the persisted
 * sub-tag, so it survives respawn. The server tick handler calls CovenantSuppression.maintain
 * every tick and, every 10th tick, recomputes rank and calls refresh to keep regeneration topped
 * up. power is an on-demand burst whose cooldown key is the same one CovenantSuppression pushes
 * back after an infused hit.
 */
package com.obtevan.demoniclegends.standalone;

import com.obtevan.demoniclegends.CombatFixes;
import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.upgrade.Possession;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;

import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Covenant {
    /**
     * Registry paths that give rank 2; they only count under the namespaces listed in rank.
     */
    private static final Set<String> KNIGHTS = Set.of(
            "harald", "sommers", "killingham", "garling", "shamrock", "gunko", "shanks_knightsof_god");
    /**
     * Registry paths that give rank 3, under the same namespace rule.
     */
    private static final Set<String> ELDERS = Set.of(
        "ju_peter", "ju_peter_beast", "marcus_mars", "marcus_mars_beast",
        "warcury", "warcury_beast", "saturn", "jaygarcia_saturn",
        "ethanbaron_v_nusjuro");

    public static int rank(LivingEntity entity) {
        // A possessing player takes the rank of the possessed actor, so the player's own tags are
        // ignored while possession lasts.
        if (entity instanceof ServerPlayer player && Possession.session(player) != null)
            return rank(Possession.session(player).actor);
        CompoundTag data = entity.getPersistentData();
        // Missing keys read as 0, so an entity with no covenant data starts at rank 0.
        int rank = Math.max(data.m_128451_("LegendsCovenantRank"), data.m_128451_("ImuCovenantLevel"));
        if (entity instanceof Player player) {
            CompoundTag saved = data.m_128469_("PlayerPersisted");
            rank = Math.max(rank, Math.max(saved.m_128451_("LegendsCovenantRank"), saved.m_128451_("voidcentury_covenant")));
            // Fruit kind 1 forces the top rank whatever the stored values are.
            if (FruitAbility.kind(player) == 1) rank = 4;
            // DomiCovenant alone guarantees at least rank 1, and the result is clamped to 4:
            // stored 0 with the flag gives 1, and a stored 6 gives 4.
            return Math.min(4, Math.max(rank, data.m_128471_("DomiCovenant") ? 1 : 0));
        }
        ResourceLocation id = EntityType.m_20613_(entity.m_6095_());
        String path = id.m_135815_(), namespace = id.m_135827_();
        // Ids outside these namespaces get no id-based rank, though their NBT values and
        // DomiCovenant still count.
        boolean chain = namespace.equals("demoniclegends") || namespace.equals("neronaimu")
                || namespace.equals("minepiece") || namespace.equals("hakminepiece") || namespace.equals("voidcentury");
        if (chain) {
            // Id ranks only raise the value, so an NBT rank higher than the id's is kept.
            if (path.equals("imu") || path.equals("imuko")) rank = Math.max(rank, 4);
            else if (ELDERS.contains(path)) rank = Math.max(rank, 3);
            else if (KNIGHTS.contains(path)) rank = Math.max(rank, 2);
        }
        return Math.min(4, Math.max(rank, data.m_128471_("DomiCovenant") ? 1 : 0));
    }

    public static void grant(Player player, int rank) {
        // Clamps to 0..4, so grant(player, 7) stores 4 and a negative rank stores 0.
        int capped = Math.max(0, Math.min(4, rank));
        CompoundTag data = player.getPersistentData();
        data.m_128405_("LegendsCovenantRank", capped);
        CompoundTag saved = data.m_128469_(Player.PERSISTED_NBT_TAG);
        saved.m_128405_("LegendsCovenantRank", capped);
        // getCompound hands back a new, unattached tag when the key is missing, so the sub-tag is
        // put back explicitly.
        data.m_128365_(Player.PERSISTED_NBT_TAG, saved);
        // The flag follows whether any rank is granted, so grant(player, 0) also drops the floor
        // of 1.
        data.m_128379_("DomiCovenant", capped > 0);
    }

    public static boolean power(ServerPlayer player) {
        // Returns false only for dead or spectating players and for rank 0; the suppressed and
        // cooldown paths still return true after showing their message.
        if (!player.m_6084_() || player.m_5833_()) return false;
        int rank = rank(player);
        if (rank == 0) return false;
        long now = player.m_9236_().m_46467_();
        CompoundTag data = player.getPersistentData();
        if (CombatFixes.locked(player) || SeaWeakness.blocked(player)) {
            player.m_5661_(Component.m_237113_("Covenant regeneration is suppressed."), true);
            return true;
        }
        if (now < data.m_128454_("LegendsCovenantPowerReady")) {
            player.m_5661_(Component.m_237113_("Covenant regeneration is recovering."), true);
            return true;
        }
        // The cooldown in game ticks shrinks by 600 per rank: rank 1 gives 1800, rank 2 gives
        // 1200, rank 3 gives 600, and rank 4 gives max(400, 0) = 400.
        data.m_128356_("LegendsCovenantPowerReady", now + Math.max(400, 1800 - (rank - 1) * 600));
        // Regeneration for 400 ticks at amplifier rank*2 (8 at rank 4), non-ambient and without
        // particles.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 400, rank * 2, false, false));
        return true;
    }

    public static void suppress(LivingEntity entity) {
        CovenantSuppression.hit(entity);
    }

    public static void refresh(LivingEntity entity, int rank) {
        if (rank <= 0 || CombatFixes.locked(entity) || SeaWeakness.blocked(entity)) return;
        MobEffectInstance current = entity.m_21124_(MobEffects.f_19605_);
        int amplifier = rank * 2;
        // Reapplies a 200-tick effect only when regeneration is absent, weaker than rank*2, or
        // under 60 ticks from ending; since tick calls this every 10 ticks, the effect is renewed
        // before it runs out, and a stronger effect is left alone.
        if (current == null || current.m_19564_() < amplifier || current.m_19557_() < 60)
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, amplifier, false, false));
    }

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        // Client copies and dead entities are skipped, so all NBT changes happen on the server.
        if (entity.m_9236_().f_46443_ || !entity.m_6084_()) return;
        // Runs every tick, ahead of the 10-tick gate, so an expired suppression is handled
        // promptly.
        CovenantSuppression.maintain(entity);
        if (entity.f_19797_ % 10 != 0) return;
        int rank = rank(entity);
        // A fruit-kind-1 player has rank 4 written through grant, except while possessing, when
        // rank comes from the actor and is left as is.
        if (entity instanceof Player player && FruitAbility.kind(player) == 1
                && !(player instanceof ServerPlayer server && Possession.session(server) != null)) {
            grant(player, 4);
            rank = 4;
        }
        refresh(entity, rank);
    }
}
