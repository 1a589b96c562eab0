/*
 * Cancels damage and lightning strikes on entities judged rubber when the attack is judged
 * electric. rubber and electric classify single entities; both immune overloads combine them. The
 * two highest-priority event handlers cancel before lower-priority listeners see the event. The
 * damage handler uses immune, but the strike handler checks only rubber, since every lightning
 * strike counts as electric.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.EnergyBeam;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.RagnirBeam;

import java.util.Locale;

import net.mcreator.minepiece.entity.Luffy1Entity;
import net.mcreator.minepiece.entity.Luffy2YearsLaterEntity;
import net.mcreator.minepiece.entity.LuffyEastBlueEntity;
import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.procedures.ReturnCharactorDevilFrutiProcedure;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityStruckByLightningEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** Makes rubber (Gomu Gomu) entities immune to lightning and electric attacks. */
@Mod.EventBusSubscriber(modid="demoniclegends")
public final class RubberLightning {
    private RubberLightning() {}

    /** Minepiece Luffy entities, luffy/joyboy entity types and players with the Gomu Gomu fruit. */
    public static boolean rubber(Entity e) {
        // The four Minepiece Luffy classes match directly, before any registry lookup.
        if (e instanceof LuffyWanoCountryEntity || e instanceof Luffy1Entity || e instanceof LuffyEastBlueEntity
                || e instanceof Luffy2YearsLaterEntity) return true;
        // Falls back to a substring test on the type's registry path, so any type whose path
        // contains "luffy" or "joyboy" counts, e.g. a path "luffy_gear5".
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
        if (id != null && (id.m_135815_().contains("luffy") || id.m_135815_().contains("joyboy"))) return true;
        // A player counts only when the fruit returned by the Minepiece procedure is the Gomu Gomu
        // item.
        return e instanceof Player
                && ReturnCharactorDevilFrutiProcedure.execute(e).m_150930_(MinepieceModItems.ITEM_DEVIL_FRUIT_GOMU_GOMU.get());
    }

    /** Lightning bolts, Ragnir beams, effect 11, Loki/Nidhogg beams, Loki's electric actions and electric-named types. */
    public static boolean electric(Entity e) {
        // Null-safe because the DamageSource overload passes the source's entities, which may be
        // absent.
        if (e == null) return false;
        // Reads the persistent "effect" value as a double and compares it with 11.
        if (e instanceof LightningBolt || e instanceof RagnirBeam || e.getPersistentData().m_128459_("effect") == 11)
            return true;
        // A beam counts only when its owner is a Loki or Nidhogg legend and its style is anything
        // but 2.
        if (e instanceof EnergyBeam beam && beam.m_19749_() instanceof LegendEntity l
                && (l.profile() == Profile.LOKI || l.profile() == Profile.NIDHOGG) && beam.style() != 2) return true;
        // Only Loki's actions 6 and 40 count; its other actions do not.
        if (e instanceof LegendEntity l && (l.profile() == Profile.LOKI
                && (l.action() == 6 || l.action() == 40))) return true;
        // Any remaining type is judged by name fragments in its registry path; an unregistered
        // type is not electric.
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
        if (id == null) return false;
        String s = id.m_135815_();
        return s.contains("lightning") || s.contains("thunder") || s.contains("electric")
                || s.contains("zeus") || s.contains("fulgora");
    }

    /** True when a rubber defender is hit by an electric attacker. */
    public static boolean immune(Entity defender, Entity attacker) {
        // Null-checks only the defender; a null attacker is handled inside electric.
        return defender != null && rubber(defender) && electric(attacker);
    }
    public static boolean immune(Entity defender, DamageSource source) {
        // Checks both entities on the source and also accepts any source whose message id contains
        // "lightning" in any letter case.
        return rubber(defender)
                && (electric(source.m_7640_()) || electric(source.m_7639_())
                || source.m_19385_().toLowerCase(java.util.Locale.ROOT).contains("lightning"));
    }

    /**
     * Uses HIGHEST priority so the hit is cancelled before lower-priority listeners handle it.
     */
    @SubscribeEvent(priority=EventPriority.HIGHEST)
    public static void damage(LivingAttackEvent event) {
        if (immune(event.getEntity(), event.getSource())) event.setCanceled(true);
    }
    @SubscribeEvent(priority=EventPriority.HIGHEST)
    public static void struck(EntityStruckByLightningEvent event) {
        // No electric test is needed here: the event already means a lightning strike.
        if (rubber(event.getEntity())) event.setCanceled(true);
    }
}
