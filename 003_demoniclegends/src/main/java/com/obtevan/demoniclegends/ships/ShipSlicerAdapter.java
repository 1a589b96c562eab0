/*
 * Connects the ship-slicing logic in ShipSlicer to one server player and its level, and is what
 * ShipSlicerControls.cast passes to ShipSlicer.start. Each method forwards to a mod helper for
 * time, pose, block reads and removals, target search, damage, cooldown and effects. The player,
 * its level and its variables are captured once in the constructor, so live() should be checked
 * before the rest is relied on. commit() starts the cooldown and sets the charge pose, and
 * release() later sets the slash pose. wave() sends visuals to clients by writing persistent data
 * and syncing it.
 */
package com.obtevan.demoniclegends.ships;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.expansion.ExpansionNetwork;
import com.obtevan.demoniclegends.expansion.TremorTerrain;
import com.obtevan.demoniclegends.fenrir.FenrirDamage;
import com.obtevan.demoniclegends.fenrir.FenrirEffects;
import com.obtevan.demoniclegends.fenrir.FenrirSpace;
import com.obtevan.demoniclegends.performance.CombatWork;
import com.obtevan.demoniclegends.performance.TerrainEdits;
import com.obtevan.demoniclegends.ships.physics.ShipSplitJobs;
import com.obtevan.demoniclegends.systems.NativeCooldown;
import com.obtevan.demoniclegends.wind.WindEffects;
import com.obtevan.neronaimu.MinePieceCombat;

import java.util.List;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.GetSwordNumProcedure;
import net.mcreator.minepiece.procedures.PlayAnimationProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

/** Server-side Minecraft implementation of ShipSlicer.Access for one player. */
public final class ShipSlicerAdapter implements ShipSlicer.Access {
    private final ServerPlayer p;
    private final ServerLevel level;
    private final MinepieceModVariables.PlayerVariables vars;
    /**
     * Dust colour used by spark when white is true; otherwise WindEffects.AIR is used. It is built
     * once and shared by every adapter.
     */
    private static final DustParticleOptions WHITE = new DustParticleOptions(new Vector3f(0.88f, 1.0f, 0.94f), 2.4f);

    public ShipSlicerAdapter(ServerPlayer player) {
        p = player;
        // The cast assumes a server player in a server level; any other level type throws here.
        level = (ServerLevel) player.m_9236_();
        // vars stays null when the capability is absent; live() then reports false, and bounty()
        // would throw if it were called anyway.
        vars = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
    }

    @Override
    public Object owner() {
        return p.m_20148_();
    }

    @Override
    public long now() {
        return level.m_46467_();
    }

    @Override
    public boolean live() {
        // All four must hold: the player's first check passes, its level is still the captured
        // instance, a lookup in that level by the player's own id yields this same object, and
        // vars exists.
        return p.m_6084_() && p.m_9236_() == level && level.m_8791_(p.m_20148_()) == p && vars != null;
    }

    @Override
    public boolean free() {
        // Free only when none of four blockers applies: the player's first check, an active
        // MinePieceCombat skill, guarding, or the stun effect.
        return !p.m_5833_() && !MinePieceCombat.skillActive(p) && !MinePieceCombat.guarding(p)
                && !p.m_21023_(MinePieceCombat.effect("stun"));
    }

    @Override
    public boolean sword() {
        return GetSwordNumProcedure.execute(p) > 0;
    }

    @Override
    public boolean ready() {
        return NativeCooldown.ready(p);
    }

    @Override
    public boolean pay(int stamina) {
        return FruitAbility.spend(p, stamina);
    }

    @Override
    public double bounty() {
        return vars.PlayerBounty;
    }

    @Override
    public double[] pose() {
        // Packs five player values into an array and lets ShipAim.complete build the returned pose
        // from them plus one further player value.
        return ShipAim.complete(new double[] { p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_20154_().f_82479_,
                p.m_20154_().f_82481_ }, p.m_146908_());
    }

    @Override
    public int seaLevel() {
        return level.m_5736_();
    }

    @Override
    public int minY() {
        return level.m_141937_();
    }

    @Override
    public int maxY() {
        return level.m_151558_();
    }

    @Override
    public boolean allowed() {
        return TremorTerrain.allowed(level, p);
    }

    @Override
    public boolean scan() {
        return CombatWork.budget(level).scan();
    }

    @Override
    public int read(int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        // Positions that fail the level check return the fixed code 64 without reading any block
        // state.
        if (!level.m_46805_(pos))
            return 64;
        BlockState state = level.m_8055_(pos);
        // The block's registry key and two state flags go to ShipSlicer.classify, with the third
        // argument always false here; a null key becomes the string "null" through String.valueOf
        // instead of throwing.
        return ShipSlicer.classify(String.valueOf(ForgeRegistries.BLOCKS.getKey(state.m_60734_())), state.m_60795_(),
                false, state.m_155947_());
    }

    @Override
    public int remove(int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        if (!level.m_46805_(pos))
            return 0;
        BlockState state = level.m_8055_(pos);
        // The block is classified again, and removal proceeds only when bit 4 of the code is set.
        // For example, a code of 5 passes (5 & 4 = 4) and a code of 3 returns 0.
        if ((ShipSlicer.classify(String.valueOf(ForgeRegistries.BLOCKS.getKey(state.m_60734_())), state.m_60795_(),
                false, state.m_155947_())
                & 4) == 0)
            return 0;
        // The result of TerrainEdits.remove, called with a fixed 12.0f, is returned unchanged to
        // the caller.
        return TerrainEdits.remove(level, p, pos, state, 12.0f);
    }

    @Override
    public void message(String text) {
        p.m_5661_(Component.m_237113_(text), true);
    }

    @Override
    public void wave(double x, double y, double z, double height, double dx, double dz) {
        // The seven values are stored under the persistent key ShipSlicerVisual1933 and synced.
        // ShipSlicerClient.accept reads the same keys, so the names must match on both sides.
        // ShipSlicerScene later rejects a height outside (0, 256] or a direction whose length is
        // more than 0.02 away from 1.
        CompoundTag data = new CompoundTag();
        data.m_128347_("x", x);
        data.m_128347_("y", y);
        data.m_128347_("z", z);
        data.m_128347_("height", height);
        data.m_128347_("dx", dx);
        data.m_128347_("dz", dz);
        // "at" holds the current game time as a long. On the client it becomes the seventh array
        // value, which drives interpolation and expiry.
        data.m_128356_("at", level.m_46467_());
        p.getPersistentData().m_128365_("ShipSlicerVisual1933", data);
        ExpansionNetwork.sync(p);
    }

    @Override
    public void spark(double x, double y, double z, boolean white) {
        FenrirEffects.point(level, new Vec3(x, y, z), white ? WHITE : WindEffects.AIR, 1, 0.0);
    }

    @Override
    public List targets(double x1, double y1, double z1, double x2, double y2, double z2) {
        // Returns a raw list of LivingEntity within the box. hostile, box and hit cast their
        // target back, so they should only receive objects from this list.
        return level.m_45976_(LivingEntity.class, new AABB(x1, y1, z1, x2, y2, z2));
    }

    @Override
    public boolean hostile(Object target) {
        return FenrirSpace.enemy(p, (LivingEntity) target);
    }

    @Override
    public double[] box(Object target) {
        AABB b = ((Entity) target).m_20191_();
        // The six bounds come back in the same order used to build the AABB in targets.
        return new double[] { b.f_82288_, b.f_82289_, b.f_82290_, b.f_82291_, b.f_82292_, b.f_82293_ };
    }

    @Override
    public void hit(Object target, float damage) {
        FenrirDamage.hit(p, (LivingEntity) target, damage);
    }

    @Override
    public void commit(int ticks) {
        // The cooldown is keyed ShipSlicerReady1933 and started before the charge pose is applied.
        NativeCooldown.start(p, "ShipSlicerReady1933", ticks);
        charge();
    }

    @Override
    public void release() {
        // Sets ANIMATION_1 to 4.0 and ANIMATION_2 to 0.0 before PlayAnimationProcedure runs, so
        // the procedure sees the slash values. charge() uses -3.0 instead. A missing attribute is
        // skipped rather than failing.
        AttributeInstance a1 = p.m_21051_(MinepieceModAttributes.ANIMATION_1.get());
        if (a1 != null)
            a1.m_22100_(4.0);
        AttributeInstance a2 = p.m_21051_(MinepieceModAttributes.ANIMATION_2.get());
        if (a2 != null)
            a2.m_22100_(0.0);
        PlayAnimationProcedure.execute(level, p);
        p.m_21011_(InteractionHand.MAIN_HAND, true);
        WindEffects.sound(p, "slash", 1.6f);
    }

    @Override
    public boolean floatShip(long[] cells, int count, double cx, double cy, double cz, double cost, int primary,
            int seat, int material, double duration) {
        // Delegates to ShipSplitJobs.start and returns its answer as is.
        return ShipSplitJobs.start(p, cells, count, cx, cy, cz, cost, primary, seat, material, duration);
    }

    private void charge() {
        AttributeInstance a1 = p.m_21051_(MinepieceModAttributes.ANIMATION_1.get());
        if (a1 != null)
            a1.m_22100_(-3.0);
        AttributeInstance a2 = p.m_21051_(MinepieceModAttributes.ANIMATION_2.get());
        if (a2 != null)
            a2.m_22100_(0.0);
        PlayAnimationProcedure.execute(level, p);
    }
}
