/*
 * A Monster acting as the Susano body bound to a caster. bind stores the owner and an absolute
 * expiry tick. On every server tick the body snaps to the owner, refreshes its buffs every 20
 * ticks, and removes itself once the owner is unresolved, fails m_6084_, is past expiry, or is no
 * longer recorded by ShanksSusano19522 as owning it. Hits from the owner or its allies are
 * refused, and the owner id and expiry are saved with the entity.
 */
package com.obtevan.demoniclegends.susano19524;

import com.obtevan.demoniclegends.thorns.ThornTargets;
import com.obtevan.demoniclegends.update19522.Combat19522;
import com.obtevan.demoniclegends.update19522.ShanksSusano19522;

import java.util.UUID;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

public final class SusanoShell19524 extends Monster {
    /**
     * The id is kept so the caster can be found again when the cached reference is stale or after
     * loading.
     */
    private UUID ownerUUID;
    /**
     * Cached reference, used only while it is not m_213877_ and shares this body's level.
     */
    private LivingEntity caster;
    /**
     * Absolute game tick. It stays 0 until bind or loading sets it, and with 0 an unbound body
     * ends on its first server tick.
     */
    private long expires;
    /**
     * -1 means no hit recorded yet. Together with lastSource, it drops repeat hits from the same
     * source object within one tick.
     */
    private long lastDamageTick = -1L;
    private DamageSource lastSource;

    public SusanoShell19524(EntityType<? extends SusanoShell19524> type, Level level) {
        super(type, level);
        this.m_21557_(true);
        this.m_20242_(true);
        this.f_19794_ = true;
        this.f_21364_ = 0;
        this.m_21530_();
    }

    /**
     * The body registers no AI goals.
     */
    @Override protected void m_8099_() {}

    /**
     * Prefers the cached caster. Otherwise it resolves ownerUUID through the server level and
     * caches any living result. It returns null on the client, when there is no id, or when the id
     * does not resolve to a living entity.
     */
    public LivingEntity owner() {
        if (caster != null && !caster.m_213877_() && caster.m_9236_() == m_9236_()) {
            return caster;
        }
        if (ownerUUID == null || !(m_9236_() instanceof ServerLevel level)) {
            return null;
        }
        Entity identified = level.m_8791_(ownerUUID);
        if (identified instanceof LivingEntity resolved) {
            caster = resolved;
            return resolved;
        }
        return null;
    }

    /**
     * Writes the same keys m_7380_ saves and sets m_21153_ to 200, the same value as HEALTH. It
     * then buffs the body and moves it onto the caster at once.
     */
    public void bind(LivingEntity caster, long expiresTick) {
        this.caster = caster;
        this.ownerUUID = caster.m_20148_();
        this.expires = expiresTick;
        getPersistentData().m_128362_("SusanoOwner19524", ownerUUID);
        getPersistentData().m_128356_("SusanoUntil19524", expiresTick);
        m_21153_(200.0F);
        buffs();
        follow(caster);
    }

    /**
     * m_8119_ reapplies this every 20 ticks, so the 420-tick effect at amplifier 3 does not lapse
     * while the body lives. Both haki attributes are set back to 10 each time.
     */
    public void buffs() {
        Combat19522.haki(this);
        m_7292_(new MobEffectInstance(MobEffects.f_19606_,
                420, 3, false, false));
        m_21051_(MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get()).m_22100_(10.0);
        m_21051_(MinepieceModAttributes.OBSERVATION_HAKI_LEVEL.get()).m_22100_(10.0);
    }

    /**
     * Copies the source's placement and facing values and zeroes m_20334_, so the body tracks the
     * owner instead of moving on its own.
     */
    public void follow(LivingEntity source) {
        m_146884_(source.m_20182_());
        m_146922_(source.m_146908_());
        f_20883_ = source.f_20883_;
        m_20334_(0.0, 0.0, 0.0);
    }

    @Override public void m_8119_() {
        // super runs on both sides, while the ownership checks run only on the server.
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        LivingEntity owner = owner();
        if (owner == null || !owner.m_6084_() || m_9236_().m_46467_() >= expires
                || !ShanksSusano19522.ownsBody(owner, this)) {
            // bodyEnded runs only when an owner exists, letting ShanksSusano19522 react before
            // m_146870_ removes the body.
            if (owner != null) {
                ShanksSusano19522.bodyEnded(owner, this);
            }
            m_146870_();
            return;
        }
        follow(owner);
        // Buffs refresh when f_19797_ is a multiple of 20, for example at 0, 20 and 40.
        if (f_19797_ % 20 == 0) buffs();
    }

    @Override public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_) return false;
        LivingEntity owner = owner();
        Entity attacker = source.m_7639_();
        // Hits whose m_7639_ is the owner or a ThornTargets ally of the owner are refused before
        // the duplicate check.
        if (owner != null && (attacker == owner || attacker != null && ThornTargets.ally(owner, attacker))) {
            return false;
        }
        // A player attacker is refused when m_7099_ with the owning player returns false.
        if (owner instanceof Player ownerPlayer
                && attacker instanceof Player attackerPlayer
                && !attackerPlayer.m_7099_(ownerPlayer)) {
            return false;
        }
        long tick = m_9236_().m_46467_();
        // Ignore the same damage source hitting twice within one tick.
        if (tick == lastDamageTick && source == lastSource) {
            return false;
        }
        // Only accepted hits update the markers, so a refused hit never blocks a later one.
        lastDamageTick = tick;
        lastSource = source;
        return super.m_6469_(source, amount);
    }

    @Override public void m_6667_(DamageSource source) {
        // Notifying ShanksSusano19522 here makes a killed body end the same way as an expired one
        // in m_8119_.
        super.m_6667_(source);
        LivingEntity owner = owner();
        if (owner != null) {
            ShanksSusano19522.bodyEnded(owner, this);
        }
    }

    @Override public boolean m_7307_(Entity entity) {
        LivingEntity owner = owner();
        // The owner and its allies count as allied, in addition to whatever super reports.
        return owner != null && (entity == owner || ThornTargets.ally(owner, entity)) || super.m_7307_(entity);
    }

    @Override public boolean m_6094_() { return false; }
    @Override public void m_7334_(Entity entity) {}
    @Override public boolean m_7327_(Entity entity) { return false; }
    @Override public boolean m_6785_(double distance) { return false; }
    @Override protected boolean m_8028_() { return false; }
    @Override protected float m_6431_(Pose pose, EntityDimensions dimensions) { return 2.0F; }
    @Override public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * Uses the same keys bind writes to persistent data, and omits the owner when it is unknown.
     */
    @Override public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (ownerUUID != null) tag.m_128362_("SusanoOwner19524", ownerUUID);
        tag.m_128356_("SusanoUntil19524", expires);
    }

    @Override public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A missing owner key restores null, so owner() returns null and the next server tick
        // removes the body. A missing expiry reads as 0, which also ends the body on its next
        // server tick.
        ownerUUID = tag.m_128403_("SusanoOwner19524") ? tag.m_128342_("SusanoOwner19524") : null;
        expires = tag.m_128454_("SusanoUntil19524");
    }
}
