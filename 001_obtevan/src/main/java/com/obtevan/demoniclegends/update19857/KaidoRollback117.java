/*
 * Returns native KaidouEntity instances of type KAIDOU to a baseline and handles the flame-form
 * LegendEntity companions linked to them. tick is the entry point: unless Kaido127.owned claims
 * the entity, nativeReset127 runs first, and Kaido127.tick runs in every case; after forwards any
 * living entity to tick. For a linked flame form, the reset resolves the stored ORIGINAL UUID on
 * the server level and either resets that Kaido and calls m_146870_ on the form, or times out an
 * orphan after 100 ticks. For a native Kaido, a one-time pass guarded by MARK restores base
 * attributes, the health fraction, effects and tag state. Afterwards, while m_6084_ holds,
 * SOVEREIGN_HAKI and a tag value are reapplied on every call.
 */
package com.obtevan.demoniclegends.update19857;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.standalone.StandaloneEffects;
import com.obtevan.demoniclegends.update19867.Kaido127;

import java.util.ArrayList;
import java.util.UUID;

import net.mcreator.minepiece.entity.KaidouEntity;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class KaidoRollback117 {
    /**
     * Set to true at the end of the one-time pass, so later calls go straight to the per-call
     * upkeep. It does not start with "Kaido", so the prefix sweep never removes it.
     */
    private static final String MARK = "OrcaKaido19857";
    /**
     * UUID tag on the Kaido that points to its flame form. It starts with "Kaido", so the sweep at
     * the end of the reset deletes it.
     */
    private static final String LINK = "KaidoFlame19831";
    /**
     * UUID tag on the flame form that points back to the Kaido.
     */
    private static final String ORIGINAL = "KaidoOriginal19831";
    /**
     * Modifier UUIDs removed from the instances held in maxHealth, damage and speed respectively.
     */
    private static final UUID[] DEMON = {
            UUID.fromString("ca10900a-d58a-4cce-9a4b-676666000001"),
            UUID.fromString("ca10900a-d58a-4cce-9a4b-676666000002"),
            UUID.fromString("ca10900a-d58a-4cce-9a4b-676666000003")
    };
    /**
     * Native default attribute values, built on the first reset and reused afterwards.
     */
    private static AttributeSupplier defaults;

    public static boolean nativeKaido(Entity entity) {
        return entity instanceof KaidouEntity kaido && kaido.m_6095_() == MinepieceModEntities.KAIDOU.get();
    }

    /**
     * Confirms the back-link: the candidate must be a non-avatar KAIDO_FLAMING form whose ORIGINAL
     * tag equals this Kaido's UUID.
     */
    private static boolean linked(KaidouEntity kaido, Entity candidate) {
        return candidate instanceof LegendEntity form
                && form.profile() == Profile.KAIDO_FLAMING && !form.avatar()
                && form.getPersistentData().m_128403_(ORIGINAL) && form.getPersistentData().m_128342_(ORIGINAL).equals(kaido.m_20148_());
    }

    /**
     * Re-adds the effect with Integer.MAX_VALUE duration only if it is absent, at another
     * amplifier, or m_19557_ is under 60. For example, an amplifier 9 request with 9 already
     * present at 1000 changes nothing, while 5 present is removed and re-added at 9.
     */
    private static void exact(LivingEntity living, MobEffect effect, int amplifier) {
        MobEffectInstance present = living.m_21124_(effect);
        if (present == null || present.m_19564_() != amplifier || present.m_19557_() < 60) {
            if (present != null) living.m_21195_(effect);
            living.m_7292_(new MobEffectInstance(effect, Integer.MAX_VALUE, amplifier, false, false));
        }
    }

    public static void after(Entity entity) {
        if (entity instanceof LivingEntity living) tick(living);
    }

    public static void nativeReset127(LivingEntity living) {
        // Client-side entities are ignored.
        if (!(living.m_9236_() instanceof ServerLevel server)) return;
        if (living instanceof LegendEntity linked
                && linked.profile() == Profile.KAIDO_FLAMING && !linked.avatar()
                && linked.getPersistentData().m_128403_(ORIGINAL)) {
            Entity raw = server.m_8791_(linked.getPersistentData().m_128342_(ORIGINAL));
            // When the UUID resolves to a native Kaido, that Kaido goes through tick before
            // m_146870_ is called on the form. Any other entity under that UUID only discards the
            // form.
            if (nativeKaido(raw)) {
                tick((LivingEntity) raw);
                linked.m_146870_();
                return;
            }
            if (raw != null) {
                linked.m_146870_();
                return;
            }
            // Orphaned flame form: discard it once it has lingered for 100 ticks.
            CompoundTag data = linked.getPersistentData();
            long now = server.m_46467_();
            if (!data.m_128441_("OrcaOrphan19857")) data.m_128356_("OrcaOrphan19857", now);
            // For example, first recorded at time 500, the form is discarded on any call from time
            // 600 on.
            if (now - data.m_128454_("OrcaOrphan19857") >= 100L) linked.m_146870_();
            return;
        }
        if (!nativeKaido(living)) return;
        KaidouEntity kaido = (KaidouEntity) living;
        CompoundTag data = kaido.getPersistentData();
        if (!data.m_128471_(MARK)) {
            // The divisor is floored at 1 so a zero m_21233_ cannot divide by zero.
            float health = kaido.m_21223_() / Math.max(1.0F, kaido.m_21233_());
            // True when any one of three flame-state tags exists.
            boolean flameFlow = data.m_128403_(LINK) || data.m_128441_("KaidoPhase19844") || data.m_128441_("KaidoCombatStart19831");
            if (data.m_128403_(LINK)) {
                Entity flame = server.m_8791_(data.m_128342_(LINK));
                // Only a form that passes the two-way check gives the Kaido its health fraction
                // and coordinates (passed to m_6027_), after which m_146870_ is called on the
                // form.
                if (linked(kaido, flame)) {
                    health = ((LivingEntity) flame).m_21223_() / Math.max(1.0F, ((LivingEntity) flame).m_21233_());
                    kaido.m_6027_(flame.m_20185_(), flame.m_20186_(), flame.m_20189_());
                    flame.m_146870_();
                }
            }
            if (flameFlow) {
                boolean critical = data.m_128471_("KaidoFlags19844");
                // The three flags are written only in these cases. Each is true only when the
                // critical flag and its own saved tag are both true, and false otherwise.
                if (critical || data.m_128403_(LINK) || data.m_128451_("KaidoPhase19844") == 3) {
                    kaido.m_21557_(critical && data.m_128471_("KaidoNoAI19844"));
                    kaido.m_6842_(critical && data.m_128471_("KaidoInvisible19844"));
                    kaido.m_20242_(critical && data.m_128471_("KaidoNoGravity19844"));
                }
                AttributeInstance form = kaido.m_21051_(MinepieceModAttributes.FORM.get());
                // FORM's base is set to 0, and the texture and animation go back to the native
                // ones.
                if (form != null) form.m_22100_(0.0D);
                kaido.setTexture("kaidou");
                kaido.setAnimation("empty");
                kaido.m_6210_();
            }

            // Native default attributes, built once.
            if (defaults == null) defaults = KaidouEntity.createAttributes().m_22265_();
            // Each of these seven attributes gets its native default base, but only where both the
            // instance exists and defaults defines it.
            for (Attribute attribute : new Attribute[]{
                    Attributes.f_22276_, Attributes.f_22281_, Attributes.f_22279_,
                    Attributes.f_22284_, Attributes.f_22285_, Attributes.f_22278_,
                    Attributes.f_22277_}) {
                AttributeInstance instance = kaido.m_21051_(attribute);
                if (instance != null && defaults.m_22258_(attribute)) {
                    instance.m_22100_(defaults.m_22253_(attribute));
                }
            }
            AttributeInstance maxHealth = kaido.m_21051_(Attributes.f_22276_);
            AttributeInstance damage = kaido.m_21051_(Attributes.f_22281_);
            AttributeInstance speed = kaido.m_21051_(Attributes.f_22279_);
            // Each of the three DEMON modifiers is removed from its attribute instance, skipping
            // any instance that is missing.
            if (maxHealth != null) maxHealth.m_22120_(DEMON[0]);
            if (damage != null) damage.m_22120_(DEMON[1]);
            if (speed != null) speed.m_22120_(DEMON[2]);
            // Health is reapplied as the saved fraction of the new maximum, clamped to [0,1]. For
            // example, 150 of 300 before the pass and a new maximum of 500 gives 250.
            kaido.m_21153_(kaido.m_21233_() * Math.max(0.0F, Math.min(1.0F, health)));

            // Four effects are held at fixed amplifiers, and INFUSION is removed.
            exact(kaido, MobEffects.f_19600_, 29);
            exact(kaido, MobEffects.f_19606_, 3);
            exact(kaido, MinepieceModMobEffects.ARMAMENT_HAKI.get(), 9);
            exact(kaido, MinepieceModMobEffects.OBSERVATION_HAKI.get(), 9);
            kaido.m_21195_(StandaloneEffects.INFUSION.get());

            // The keys are copied into a list before any are removed. Every "Kaido"-prefixed key
            // goes, LINK and the phase tags included, plus three named keys.
            for (String key : new ArrayList<>(data.m_128431_())) {
                if (key.startsWith("Kaido") || key.equals("FlamePhaseRequested")
                        || key.equals("DomiReversiDemon") || key.equals("DomiReversiOwner")) {
                    data.m_128473_(key);
                }
            }
            data.m_128379_(MARK, true);
        }
        // Runs on every call, whether or not the one-time pass just ran.
        if (kaido.m_6084_()) {
            exact(kaido, MinepieceModMobEffects.SOVEREIGN_HAKI.get(), 9);
            data.m_128347_("supreme_king_haki", 10.0d);
        }
    }

    private KaidoRollback117() {}

    public static void tick(LivingEntity living) {
        if (!Kaido127.owned(living)) nativeReset127(living);
        Kaido127.tick(living);
    }
}
