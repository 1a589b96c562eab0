/*
 * Swaps a mob between its own body and a body type chosen by its fruit, using the mob's persistent
 * data for timers and the saved original. The update method is called with the mob, its fruit and
 * a combat flag. It extends a combat deadline, throttles attempts with a retry timer and queues
 * the target type in PENDING. On each server tick's END phase the queue is drained and replace
 * spawns the new body. That body carries the old one's UUID, position, gear, persistent data,
 * health fraction, target and team, and the first swap stores the original body's save under
 * ORIGINAL.
 */
package com.obtevan.demoniclegends.fruits;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.elders.ElderRegistry;
import com.obtevan.demoniclegends.fenrir.FenrirController;
import com.obtevan.demoniclegends.upgrade.UpgradeRegistry;
import com.obtevan.neronaimu.ImuMod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class CrewFruitMorph {
    /**
     * Persistent-data key whose presence marks a mob as morphed; it holds the original body's save
     * plus its type under "id", which is read back when reverting.
     */
    public static final String ORIGINAL = "CrewFruitOriginal190";
    /**
     * Swaps waiting for the next server tick; queuing the same mob again before then replaces its
     * target type.
     */
    private static final Map<Mob, EntityType<?>> PENDING = new LinkedHashMap<>();
    /**
     * Null results are cached too, which is why containsKey is checked rather than a non-null get,
     * so a fruit with no native body scans the registry only once.
     */
    private static final Map<String, EntityType<?>> NATIVE_FORMS = new HashMap<>();

    // Resolves a MinePiece fruit to the MinePiece body that natively uses it, cached per fruit.
    private static EntityType<?> nativeForm(String fruit){
        if (NATIVE_FORMS.containsKey(fruit)) return NATIVE_FORMS.get(fruit);
        String suffix = switch (fruit) {
            case "item_devil_fruit_gomu_gomu" -> "luffywanocountry";
            case "item_devil_fruit_inu_inu_wolf" -> "jabracp9";
            case "item_devil_fruit_ushi_ushi_giraffe" -> "kakucp9";
            case "item_devil_fruit_neko_neko_leopard" -> "luccicp0";
            case "item_devil_fruit_hito_hito_daibutsu" -> "sengoku";
            case "item_devil_fruit_inu_inu_okuchi_no_makami" -> "yamato";
            case "item_devil_fruit_batto_batto" -> "stussy";
            case "item_devil_fruit_tori_tori_phoenix" -> "marco";
            case "item_devil_fruit_ryu_ryu_pteranodon" -> "king";
            case "item_devil_fruit_ryu_ryu_pachycephalosaurus" -> "ulti";
            case "item_devil_fruit_ryu_ryu_brachiosaurus" -> "queen";
            case "item_devil_fruit_neko_neko_sabertiger" -> "whoswho";
            case "item_devil_fruit_uo_uo_seiryu" -> "kaidou";
            default -> "";
        };
        // Entity paths may contain underscores; strip them for matching.
        EntityType<?> found = null;
        // Only the minepiece namespace is searched, and the first path matching the suffix wins; a
        // path such as luffy_wano_country matches "luffywanocountry". An empty suffix skips the
        // scan, leaving null.
        if (!suffix.isEmpty()) for (ResourceLocation key : ForgeRegistries.ENTITY_TYPES.getKeys())
            if (key.m_135827_().equals("minepiece") && key.m_135815_().replace("_", "").equals(suffix)){found = ForgeRegistries.ENTITY_TYPES.getValue(key);break;}
        NATIVE_FORMS.put(fruit, found);
        return found;
    }

    private static EntityType<?> form(ItemStack fruit){
        // Only the item path is matched, so the namespace plays no part in choosing the case.
        return switch (ForgeRegistries.ITEMS.getKey(fruit.m_41720_()).m_135815_()) {
            case "fenrir_devil_fruit" -> UpgradeRegistry.GARLING.get();
            case "kaze_kaze_no_mi" -> UpgradeRegistry.DRAGON.get();
            case "jiki_jiki_no_mi" -> DemonicLegends.TYPES.get(Profile.KID).get();
            case "imu_devil_fruit", "item_devil_fruit_imu" -> ImuMod.IMU.get();
            case "nidhogg_devil_fruit" -> DemonicLegends.TYPES.get(Profile.NIDHOGG).get();
            case "nightmare_devil_fruit" -> UpgradeRegistry.KILLINGHAM.get();
            case "itsumade_devil_fruit" -> ElderRegistry.MARS.get();
            case "fengxi_devil_fruit" -> ElderRegistry.WARCURY.get();
            case "sandworm_devil_fruit" -> ElderRegistry.WORM.get();
            // Fruits not listed above fall back to the MinePiece native body; a null result makes
            // update return false.
            default -> nativeForm(ForgeRegistries.ITEMS.getKey(fruit.m_41720_()).m_135815_());
        };
    }

    // Queues a swap into the fruit's form while in combat, and back to the original body
    // once the combat window has lapsed. Returns whether the mob is or is becoming morphed.
    public static boolean update(Mob mob,ItemStack fruit,boolean combat){
        var data = mob.getPersistentData();
        var type = form(fruit);
        // With no form, nothing is recorded, so the combat window is not extended either.
        if (type == null) return false;
        boolean morphed = data.m_128441_(ORIGINAL);
        long time = mob.m_9236_().m_46467_();
        // Every combat call extends the combat window.
        if (combat) data.m_128356_("CrewFruitCombatUntil190", time + 100L);
        if (combat && !morphed){
            // A missing retry key reads as 0, so the first combat call queues immediately; later
            // attempts wait 40 ticks. True is returned even while throttled.
            if (time >= data.m_128454_("CrewMorphRetry190")){data.m_128356_("CrewMorphRetry190",time + 40L);PENDING.put(mob,type);}
            return true;
        }
        // A morphed Fenrir user still in form 0 is pushed into form 2, rate-limited by the retry timer.
        if (morphed && combat && FenrirController.fruit(mob) && FenrirController.form(mob) == 0
                && time >= data.m_128454_("CrewMorphRetry190")){
            data.m_128356_("CrewMorphRetry190",time + 40L);
            FenrirController.changeForm(mob,2,null);
        }
        // Out of combat past the deadline: queue the swap back to the original type.
        if (morphed && !combat && time > data.m_128454_("CrewFruitCombatUntil190")){
            var id = data.m_128469_(ORIGINAL).m_128461_("id");
            var crewType = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id));
            // An unknown stored id queues nothing, yet true is still returned on each call.
            if (crewType != null) PENDING.put(mob,crewType);
            return true;
        }
        return morphed;
    }

    private static void replace(Mob mob,EntityType<?> type){
        // The mob may have died or been removed between queueing and this tick, so such swaps are
        // dropped.
        if (!(mob.m_9236_() instanceof ServerLevel level) || !mob.m_6084_() || mob.m_213877_()) return;
        if (!(type.m_20615_(level) instanceof Mob morph)) return;
        CompoundTag save = mob.m_20240_(new CompoundTag());
        boolean morphed = mob.getPersistentData().m_128441_(ORIGINAL);
        // The original body's save is captured on the first morph and carried forward on later swaps.
        CompoundTag identity = morphed ? mob.getPersistentData().m_128469_(ORIGINAL).m_6426_() : save.m_6426_();
        if (!morphed) identity.m_128359_("id",ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_()).toString());
        CompoundTag identitySave = morphed ? identity.m_6426_() : save.m_6426_();
        PlayerTeam team = level.m_6188_().m_83500_(mob.m_20149_());
        // These live fields come from the current body, so the new one appears in place with the
        // same gear, name and capabilities.
        for (String key : new String[]{"Pos","Motion","Rotation","HandItems","ArmorItems","HandDropChances","ArmorDropChances","CustomName","CustomNameVisible","ForgeCaps"})
            if (save.m_128441_(key)) identitySave.m_128365_(key,save.m_128423_(key).m_6426_());
        var data = mob.getPersistentData().m_6426_();
        data.m_128473_(ORIGINAL);
        // When reverting, Fenrir state is cleared except keys containing "Ready" or "Energy", so
        // cooldown and energy values survive the swap.
        if (morphed) for (String key : new ArrayList<>(data.m_128431_()))
            if (key.startsWith("Fenrir") && !key.contains("Ready") && !key.contains("Energy")) data.m_128473_(key);
        // ORIGINAL is re-added only on the first morph, so a reverted body no longer counts as
        // morphed.
        if (!morphed) data.m_128365_(ORIGINAL,identity);
        identitySave.m_128365_("ForgeData",data);
        // Health and UUID are dropped before loading, because the UUID is set to the old body's
        // below and health is rescaled.
        identitySave.m_128473_("Health");identitySave.m_128473_("UUID");
        morph.m_20258_(identitySave);
        morph.m_20084_(mob.m_20148_());
        morph.getPersistentData().m_128391_(data);
        morph.getPersistentData().m_128347_("skill",0);
        // Keeps the health fraction: 30 of 60 on the old body gives 0.5, so a new body with 200
        // max gets 100. Dividing by at least 1 avoids a zero maximum.
        morph.m_21153_(morph.m_21233_() * Math.min(1f,mob.m_21223_() / Math.max(1f,mob.m_21233_())));
        morph.m_6710_(mob.m_5448_());
        CrewFruitCombat.initialize(morph,CrewFruitCombat.fruit(mob));
        if (!mob.m_8077_()) morph.m_6593_(mob.m_7755_());
        if (!morphed && FenrirController.fruit(morph)){
            morph.m_21195_(MinepieceModMobEffects.SKILL.get());
            // If the form change fails, the method returns before the old mob is discarded, so no
            // swap happens.
            if (!FenrirController.changeForm(morph,2,null)) return;
            FenrirController.state(morph).lastCombat = level.m_46467_();
        }
        // The old body goes first because the new one carries the same UUID; a failed add then
        // throws.
        mob.m_146870_();
        if (!level.m_7967_(morph))
            throw new IllegalStateException("Crew fruit body transition failed for " + morph.m_20148_());
        // The team was looked up before the old body was discarded and is re-applied to the new
        // one by its scoreboard name.
        if (team != null) level.m_6188_().m_6546_(morph.m_20149_(),team);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event){
        // The queue is copied and cleared before processing, so mobs queued during these
        // replacements wait for the next tick.
        if (event.phase != TickEvent.Phase.END || PENDING.isEmpty()) return;
        var waiting = new ArrayList<>(PENDING.entrySet());
        PENDING.clear();
        for (var entry : waiting) replace(entry.getKey(),entry.getValue());
    }
    private CrewFruitMorph(){}
}
