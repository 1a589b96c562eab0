/*
 * Makes rubber entities immune to electric attacks and to lightning strikes. rubber decides who
 * counts: four Luffy classes, any registered type whose path mentions luffy or joyboy, and players
 * whose devil fruit lookup matches the Gomu Gomu item. electric decides which attackers count. The
 * immune overloads combine the two, and the HIGHEST-priority handlers cancel the attack or strike
 * event before lower-priority listeners see it.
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

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class RubberLightning {

    public static boolean rubber(Entity entity) {
        if (entity instanceof LuffyWanoCountryEntity
                || entity instanceof Luffy1Entity
                || entity instanceof LuffyEastBlueEntity
                || entity instanceof Luffy2YearsLaterEntity)
            return true;
        // The path test is a substring match, so any path containing luffy or joyboy qualifies.
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES
                .getKey(entity.m_6095_());
        if (id != null && (id.m_135815_().contains("luffy")
                || id.m_135815_().contains("joyboy")))
            return true;
        // Only players are asked for a devil fruit; every other entity that reached this point
        // returns false.
        return entity instanceof Player
                && ReturnCharactorDevilFrutiProcedure.execute(entity)
                        .m_150930_(MinepieceModItems.ITEM_DEVIL_FRUIT_GOMU_GOMU
                                .get());
    }

    public static boolean electric(Entity source) {
        if (source == null)
            return false;
        // The persistent effect tag is read as a double and compared with 11.
        if (source instanceof LightningBolt || source instanceof RagnirBeam
                || source.getPersistentData().m_128459_("effect") == 11L)
            return true;
        // Beams count only when their owner is a Loki or Nidhogg legend and their style is not 2.
        if (source instanceof EnergyBeam beam
                && beam.m_19749_() instanceof LegendEntity mimic
                && (mimic.profile() == Profile.LOKI
                        || mimic.profile() == Profile.NIDHOGG)
                && beam.style() != 2)
            return true;
        // A Loki legend itself counts only while its action is 6 or 40.
        if (source instanceof LegendEntity mimic
                && mimic.profile() == Profile.LOKI
                && (mimic.action() == 6 || mimic.action() == 40))
            return true;
        // As a last resort the type's registry path is matched by substring; an unregistered type
        // returns false.
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(source.m_6095_());
        if (id == null)
            return false;
        String path = id.m_135815_();
        return path.contains("lightning") || path.contains("thunder")
                || path.contains("electric") || path.contains("zeus")
                || path.contains("fulgora");
    }

    /**
     * Null-safe on the victim; electric already returns false for a null source.
     */
    public static boolean immune(Entity entity, Entity source) {
        return entity != null && rubber(entity) && electric(source);
    }

    /**
     * Checks both the direct and the logical entity, and the damage message id case-insensitively,
     * so lightning damage with no entity is still caught.
     */
    public static boolean immune(Entity victim, DamageSource damage) {
        return rubber(victim) && (electric(damage.m_7640_())
                || electric(damage.m_7639_())
                || damage.m_19385_().toLowerCase(Locale.ROOT).contains("lightning"));
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void damage(LivingAttackEvent event) {
        // Cancelling the attack event stops the hit before any damage or hurt handling takes
        // place.
        if (immune(event.getEntity(), event.getSource()))
            event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void struck(EntityStruckByLightningEvent event) {
        // Every lightning strike is cancelled for rubber entities, whatever caused it.
        if (rubber(event.getEntity()))
            event.setCanceled(true);
    }

    /**
     * Holds only static members, so it is never instantiated.
     */
    private RubberLightning() {
    }

}
