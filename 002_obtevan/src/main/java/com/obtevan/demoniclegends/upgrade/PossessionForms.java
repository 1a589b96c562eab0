/*
 * Swaps a possession session's controlled body between a human and a beast form of one of five
 * Gorosei groups, picked from the victim's entity path. A per-session Forms record caches both
 * bodies and which one is active, so toggling back reuses the earlier entity unless it has been
 * removed. transform fetches or builds the other body, moves the owner's data, gear, pose and
 * health onto it, makes it the session's actor and refreshes the move list. clear drops the record
 * and discards any cached body that is not the current actor.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.FormSnapshot;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.elders.ElderForm;
import com.obtevan.demoniclegends.elders.ElderRegistry;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.mcreator.minepiece.entity.EthanbaronVNusjuroEntity;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraftforge.registries.ForgeRegistries;

/** Toggles possessed Gorosei between their human and beast forms. */
public final class PossessionForms {
    enum Kind {SATURN, WARCURY, MARS, PETER, NUSJURO}

    /**
     * Both bodies of one session; transformed marks which is current, and humanSize is the size a
     * Nusjuro returns to when leaving beast form.
     */
    private static final class Forms {
        LivingEntity human;
        LivingEntity beast;
        boolean transformed;
        double humanSize;
    }

    private static final Map<Possession.Session, Forms> FORMS = new WeakHashMap<>();

    /**
     * Maps the registry path, without namespace, to a group; human, beast and alternate ids share
     * a group, and any other path gives null, which makes transform refuse.
     */
    private static Kind kind(LivingEntity actor) {
        return switch (EntityType.m_20613_(actor.m_6095_()).m_135815_()) {
            case "saturn", "saturn_beast", "saturn_yokai", "jaygarcia_saturn", "jaygarcia_saturn_beast" -> Kind.SATURN;
            case "warcury", "warcury_beast", "topman_warcury", "topman_warcury_beast" -> Kind.WARCURY;
            case "marcus_mars", "marcus_mars_beast", "mars" -> Kind.MARS;
            case "ju_peter", "ju_peter_beast", "shepherd_ju_peter", "shepherd_ju_peter_beast", "jupeter" -> Kind.PETER;
            case "ethanbaron_v_nusjuro", "ethanbaronvnusjuro", "nusjuro" -> Kind.NUSJURO;
            default -> null;
        };
    }

    /**
     * A body counts as beast if it is an elder or yokai entity, its path ends in "_beast" or is
     * "saturn_yokai", or its snapshot holds DATA_form 1, the flag create writes for Nusjuro.
     */
    private static boolean beast(LivingEntity actor) {
        String id = EntityType.m_20613_(actor.m_6095_()).m_135815_();
        return actor instanceof ElderForm || actor instanceof SaturnYokaiEntity || id.endsWith("_beast")
                || id.equals("saturn_yokai") || FormSnapshot.capture(actor).m_128451_("DATA_form") == 1;
    }

    /**
     * Spawns an unplaced instance of the group's beast or human type in the owner's level; returns
     * null if the type is unregistered or the instance is not a Mob. Nusjuro uses one type for
     * both forms, told apart only by DATA_form and texture.
     */
    private static LivingEntity create(Possession.Session session, Kind kind, boolean transformed) {
        EntityType<?> type = transformed ? switch (kind) {
            case SATURN -> PossessionFormsRegistry.SATURN.get();
            case WARCURY -> ElderRegistry.WARCURY.get();
            case MARS -> ElderRegistry.MARS.get();
            case PETER -> ElderRegistry.WORM.get();
            case NUSJURO -> ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("minepiece", "ethanbaron_v_nusjuro"));
        } : switch (kind) {
            case SATURN -> UpgradeRegistry.SATURN.get();
            case WARCURY -> UpgradeRegistry.WARCURY.get();
            case MARS -> UpgradeRegistry.MARS.get();
            case PETER -> UpgradeRegistry.PETER.get();
            case NUSJURO -> ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("minepiece", "ethanbaron_v_nusjuro"));
        };
        if (type == null || !(type.m_20615_(session.owner.m_9236_()) instanceof Mob creature)) return null;
        if (kind == Kind.NUSJURO) {
            FormSnapshot.set(creature, "DATA_form", transformed ? 1 : 0);
            ((EthanbaronVNusjuroEntity) creature).setTexture(transformed
                    ? "ethan_baron_v_nasujuro_humanbeast" : "ethan_baron_v_nasujuro");
        }
        return creature;
    }

    public static boolean transform(Possession.Session session) {
        Kind kind = kind(session.victim);
        if (kind == null) return false;
        if (IcePrison.frozen(session.owner) || IcePrison.frozen(session.actor)
                || SeaWeakness.blocked(session.owner)) return false;

        // The first call records the current actor in the slot matching its form; humanSize is 1.3
        // when starting as beast Nusjuro, otherwise the owner's base size, or 1.0 without that
        // attribute.
        Forms forms = FORMS.computeIfAbsent(session, ignored -> {
            Forms created = new Forms();
            created.transformed = beast(session.actor);
            if (created.transformed) created.beast = session.actor;
            else created.human = session.actor;
            AttributeInstance size = session.owner.m_21051_(MinepieceModAttributes.SIZE.get());
            created.humanSize = created.transformed && kind == Kind.NUSJURO
                    ? 1.3
                    : size == null ? 1.0 : size.m_22115_();
            return created;
        });
        // Starting as human gives transformed false, so beastForm is true and the beast slot is
        // used, built on first use.
        boolean beastForm = !forms.transformed;
        LivingEntity next = beastForm ? forms.beast : forms.human;
        if (next == null || next.m_213877_()) {
            next = create(session, kind, beastForm);
            if (next == null) {
                session.owner.m_5661_(Component.m_237113_("This Gorosei form could not be created."), true);
                return false;
            }
        }

        LivingEntity previous = session.actor;
        PossessionNPC.stopNativeSkill(session.owner);
        MinePieceBridge.clearAction(previous);
        ZoanForms.endMovement(session.owner, previous);
        // Copies the old body's persistent data first, so the flag and owner id written next win
        // over copied values.
        next.getPersistentData().m_128391_(previous.getPersistentData());
        next.getPersistentData().m_128379_("LegendsPossessedForm27", true);
        next.getPersistentData().m_128405_("ZoanOwner", session.owner.m_19879_());
        // Negative id derived from the owner, e.g. owner id 42 gives -3000042.
        next.m_20234_(-3_000_000 - session.owner.m_19879_());
        next.m_20084_(UUID.randomUUID());
        PossessionTraits.apply(next, PossessionTraits.capture(session.owner), false);
        // Nusjuro resizes both owner and body: 2.0 as beast, the saved humanSize otherwise.
        if (kind == Kind.NUSJURO) {
            double targetSize = beastForm
                    ? 2.0 : forms.humanSize;
            for (LivingEntity update : new LivingEntity[]{session.owner, next}) {
                AttributeInstance size = update.m_21051_(MinepieceModAttributes.SIZE.get());
                if (size != null) size.m_22100_(targetSize);
            }
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            next.m_8061_(slot, session.owner.m_6844_(slot).m_41777_());
        }
        // The body is then driven only by the owner: action cleared, AI, gravity and collision
        // off, and placed at the owner's position, rotation and ground state.
        MinePieceBridge.clearAction(next);
        ((Mob) next).m_21557_(true);
        next.m_20242_(true);
        next.f_19794_ = true;
        next.m_146884_(session.owner.m_20182_());
        next.m_146922_(session.owner.m_146908_());
        next.m_146926_(session.owner.m_146909_());
        next.m_6853_(session.owner.m_20096_());
        // Health is capped at the body's maximum, e.g. owner 30 and maximum 20 gives 20.
        next.m_21153_(Math.min(next.m_21233_(), session.owner.m_21223_()));
        // The record changes only once a body exists, so a failed create leaves the current form
        // in place.
        if (beastForm) forms.beast = next; else forms.human = next;
        forms.transformed = beastForm;
        next.m_6210_();
        session.actor = next;
        session.selected = 0;
        PossessionNPC.refresh(session);
        Possession.shape(session);
        return true;
    }

    public static void clear(Possession.Session session) {
        Forms forms = FORMS.remove(session);
        if (forms == null) return;
        for (LivingEntity form : new LivingEntity[]{forms.human, forms.beast}) {
            if (form != null && form != session.actor) form.m_146870_();
        }
    }
}
