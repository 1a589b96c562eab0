package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.culverin.OmenCulverin;
import com.obtevan.demoniclegends.update19852.GenieMove112;
import com.obtevan.demoniclegends.update19859.Hybrid119;
import com.obtevan.demoniclegends.update19867.Nika127;
import com.obtevan.demoniclegends.update19880.Forms152;
import com.obtevan.demoniclegends.upgrade.HornedWarrior;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.LokiCooldown;
import com.obtevan.demoniclegends.upgrade.LokiStyle;
import com.obtevan.demoniclegends.upgrade.NidhoggScaling;
import com.obtevan.demoniclegends.upgrade.PlayerTransformGate;
import com.obtevan.demoniclegends.upgrade.Possession;
import com.obtevan.demoniclegends.upgrade.TransformationEffects;
import com.obtevan.demoniclegends.upgrade.ZoanForms;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.ImuMod;
import com.obtevan.neronaimu.MinePieceCombat;
import com.obtevan.neronaimu.WorldWeaponPool;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;

public final class PlayerMorphs {
    /**
     * Keyed by identity, so each ServerPlayer instance has at most one form; entries leave only
     * through stop.
     */
    private static final Map<ServerPlayer,LivingEntity> FORMS=new IdentityHashMap<>();
    // players whose form is currently being torn down, guards against re-entrant stops
    private static final Set<ServerPlayer> STOPPING=Collections.newSetFromMap(new WeakHashMap<>());

    public static Entity avatar(ServerPlayer player){return FORMS.get(player);}
    /**
     * The form alone is not enough: a human caster is an Imu avatar whose ImuHumanCaster161 tag is
     * still set, and transformReady clears that tag to promote it to a full form.
     */
    public static boolean humanImu(ServerPlayer player){return FORMS.get(player) instanceof ImuEntity&&player.getPersistentData().m_128471_("ImuHumanCaster161");}

    /**
     * Returns the player's Imu avatar without a full transform, reusing one that already exists.
     * It returns null when the kind is not 1, when the player fails the m_6084_/m_5833_ checks,
     * when a different form, a fruit form state, a flame avatar or Loki style is active, or when
     * the entity type yields nothing.
     */
    public static ImuEntity prepareHumanImu(ServerPlayer player){
        if(FruitAbility.kind(player)!=1||!player.m_6084_()||player.m_5833_())return null;
        if(FORMS.get(player) instanceof ImuEntity imu)return imu; if(FORMS.get(player)!=null)return null;
        if(FruitForms.state(player)!=null||FlameAbility.avatar(player)!=null||LokiStyle.active(player))return null;
        ImuEntity imu=(ImuEntity)((EntityType<?>)ImuMod.IMU.get()).m_20615_(player.m_9236_()); if(imu==null)return null;
        imu.setAvatarOwner(player.m_19879_());
        // give the avatar an entity id derived from the owner's so it never clashes with real entities
        imu.m_20234_(-1_000_000-player.m_19879_());
        imu.m_21557_(true); imu.m_20242_(true); imu.f_19794_=true;
        imu.m_7678_(player.m_20185_(),player.m_20186_(),player.m_20189_(),player.m_146908_(),player.m_146909_());
        // Registered before follow runs, because follow ignores any form that is not the player's
        // current FORMS entry.
        FORMS.put(player,imu);
        player.getPersistentData().m_128405_("LegendsFruitFormKind",1);
        player.getPersistentData().m_128379_("ImuHumanCaster161",true);
        follow(imu); FruitForms.update(player,imu);
        return imu;
    }
    /**
     * Scans every live form in turn and matches both level identity and UUID, so a form with the
     * same UUID in another level is skipped.
     */
    public static Entity find(ServerLevel level,UUID uuid){for(LivingEntity entity:FORMS.values())if(entity.m_9236_()==level&&entity.m_20148_().equals(uuid))return entity;return null;}

    /**
     * Returns true whenever the request was handled, including when Nika127 blocks it or the
     * kind-2 gate refuses entry. Returns false only when the actor cannot transform or the form
     * could not be built.
     */
    public static boolean transform(Entity actor){
        if(Nika127.manualBlocked(actor))return true;
        if(!(actor instanceof ServerPlayer player)||FruitAbility.kind(player)==0||FruitAbility.kind(player)==3||!player.m_6084_()||player.m_5833_())return false;
        boolean gated=FruitAbility.kind(player)==2;
        // Kind 2 passes through PlayerTransformGate, and leave runs in finally so the gate is
        // released even if transformReady throws.
        if(gated&&!PlayerTransformGate.enter(player))return true;
        try{return transformReady(player);}
        finally{if(gated)PlayerTransformGate.leave(player);}
    }

    private static boolean transformReady(ServerPlayer player){
        // Forms152 may consume the press: -1 means it did not, 0 maps to false and any other value
        // to true.
        int move=Forms152.advance(player); if(move!=-1)return move!=0;
        Hybrid119.playerEnter(player);
        // A human-caster Imu is promoted to a full form rather than toggled off, unless its
        // action, a skill or an OmenCulverin charge is in progress.
        if(humanImu(player)){ImuEntity imu=(ImuEntity)FORMS.get(player);
            if(imu.action()!=0||MinePieceCombat.skillActive(imu)||OmenCulverin.charging(imu))return false;
            player.getPersistentData().m_128473_("ImuHumanCaster161"); NativeFruitFlight.start(player); follow(imu); FruitForms.update(player,imu); FruitAbility.select(player,0); return true;}
        // Any other existing form turns the press into a toggle that ends it.
        if(FORMS.containsKey(player)){stop(player);return true;}
        if(FruitAbility.kind(player)==2){Hybrid119.capture(player);
            // Loki is remembered for the return when the fruit form state has kind 8 or
            // PlayerSkill1 is 1701; stop later writes 1701 back from this flag.
            FruitForms.State state=FruitForms.state(player);boolean returnLoki=state!=null&&state.kind()==8||
                    player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(vars->vars.PlayerSkill1==1701).orElse(false);
            player.getPersistentData().m_128379_("NidhoggReturnLoki158",Hybrid119.rememberReturn(returnLoki,player));LokiCooldown.migratePlayer(player);}
        Mob form; int kind=FruitAbility.kind(player);
        if(kind==1){ImuEntity imu=(ImuEntity)((EntityType<?>)ImuMod.IMU.get()).m_20615_(player.m_9236_()); if(imu==null)return false; imu.setAvatarOwner(player.m_19879_()); form=imu;}
        else if(kind==2){LegendEntity nidhogg=(LegendEntity)((EntityType<?>)DemonicLegends.TYPES.get((Profile)Hybrid119.playerProfile(player)).get()).m_20615_(player.m_9236_()); if(nidhogg==null)return false; nidhogg.setAvatarOwner(player.m_19879_()); NidhoggScaling.initialize(player,nidhogg); form=nidhogg;}
        else{form=ZoanForms.create(player,kind);if(form==null)return false;}
        boolean lokiForm=kind==2; if(lokiForm)LokiStyle.suspend(player);
        // stop(player,false,false) runs before FORMS.put, so it clears leftover effects, a stale
        // avatar and tags without removing the new form, transferring the Loki return or clearing
        // FruitForms. The id follows the prepareHumanImu rule: an owner id of 42 gives -1000042.
        stop(player,false,false); if(FlameAbility.avatar(player)!=null)FlameAbility.stop(player); form.m_20234_(-1_000_000-player.m_19879_()); form.m_21557_(true); form.m_20242_(true); form.f_19794_=true;
        form.m_7678_(player.m_20185_(),player.m_20186_(),player.m_20189_(),player.m_146908_(),player.m_146909_());
        FORMS.put(player,form); Hybrid119.created(player,form); player.getPersistentData().m_128405_("LegendsFruitFormKind",kind);
        // Only kinds 1, 2 and 5 start native flight, which matches the kinds that follow keeps
        // maintaining.
        if(kind==1||lokiForm||kind==5)NativeFruitFlight.start(player); ZoanForms.started(player,kind); follow(form); FruitForms.update(player,form); FruitAbility.select(player,0);
        return true;
    }

    public static void stop(ServerPlayer player){stop(player,true,true);}
    /**
     * transferReturn hands the remembered Loki return back, and clearForm also clears FruitForms;
     * the public overload does both.
     */
    private static void stop(ServerPlayer player,boolean transferReturn,boolean clearForm){
        // Forms152 and GenieMove112 are notified even on a re-entrant call. A nested stop then
        // only reports to Hybrid119 and leaves the teardown to the outer call.
        Forms152.stopping(player); GenieMove112.stop(player); if(!STOPPING.add(player)){Hybrid119.stopped(player,transferReturn,clearForm);return;}
        // Breaking out of restore skips FruitForms.clear when LokiStyle.restore takes over, but
        // the finally block and the Hybrid119 report still run.
        restore:
        try{
            TransformationEffects.clear(player); Possession.end(player); HornedWarrior.clear(player); if(FORMS.get(player)!=null)ZoanForms.endMovement(player,FORMS.get(player)); ZoanForms.stopped(player); TemporaryWorldWeapons.clear(player);
            // The form is removed from FORMS as it is discarded, so any later follow on it returns
            // without acting.
            LivingEntity form=FORMS.remove(player); if(form!=null)form.m_146870_();
            CompoundTag tag=player.getPersistentData();
            // discard any leftover avatar entity still present in a loaded level
            if(tag.m_128403_("LegendsFruitAvatar")){UUID id=tag.m_128342_("LegendsFruitAvatar");for(ServerLevel level:player.f_8924_.m_129785_()){Entity stale=level.m_8791_(id);if(stale!=null&&stale!=player)stale.m_146870_();}}
            if(tag.m_128441_("LegendsNativeFlightBefore"))NativeFruitFlight.stop(player);
            tag.m_128473_("LegendsFruitAvatar"); tag.m_128473_("LegendsFruitFormKind"); tag.m_128473_("ImuHumanCaster161"); tag.m_128473_("LegendsHadFlight"); tag.m_128473_("LegendsWasFlying");
            // The Loki return is applied only to a player who passes the m_6084_/m_5833_ checks.
            // PlayerSkill1 is overwritten with 1701 only when it is 0 or 6, and the flag is
            // cleared whenever this branch runs.
            if(transferReturn&&player.m_6084_()&&!player.m_5833_()){if(tag.m_128471_("NidhoggReturnLoki158"))player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(vars->{if(vars.PlayerSkill1==0||vars.PlayerSkill1==6){vars.PlayerSkill1=1701;vars.syncPlayerVariables(player);}});tag.m_128473_("NidhoggReturnLoki158"); if(LokiStyle.restore(player))break restore;}
            if(clearForm)FruitForms.clear(player);
        }finally{STOPPING.remove(player);}
        Hybrid119.stopped(player,transferReturn,clearForm);
    }

    /**
     * Resolves the owner from whichever form type this is. A form that is no longer its owner's
     * FORMS entry is left alone, and an active possession pauses syncing. An owner who fails the
     * m_6084_/m_5833_ checks, or whose fruit kind no longer matches the stored kind, has the form
     * stopped.
     */
    public static void follow(LivingEntity form){Object owner=form instanceof ImuEntity imu?imu.avatarOwner():form instanceof LegendEntity legend?legend.avatarOwner():ZoanForms.owner(form);if(!(owner instanceof ServerPlayer player)||FORMS.get(player)!=form)return;if(Possession.session(player)!=null)return;if(!player.m_6084_()||player.m_5833_()||FruitAbility.kind(player)!=player.getPersistentData().m_128451_("LegendsFruitFormKind")){stop(player);return;}
        // Sets the form's m_21153_ to its own m_21233_ scaled by the player's m_21223_ over
        // m_21233_: a value of 900 with the player at 10 of 20 gives 450. The divisor is held at 1
        // or more and the result at 0.01 or more.
        form.m_21153_(Math.max(0.01f,form.m_21233_()*player.m_21223_()/Math.max(1f,player.m_21233_())));
        form.m_146884_(player.m_20182_()); form.m_146922_(player.m_146908_()); form.f_20883_=player.f_20883_; form.f_20884_=player.f_20884_; form.m_5616_(player.f_20885_); form.f_20886_=player.f_20886_;
        // Nidhogg overrides the copied body and head fields with the player's m_146908_ and
        // f_19859_, and also copies f_19797_ and the m_20096_ state.
        if(form instanceof LegendEntity legend&&legend.profile()==Profile.NIDHOGG){form.f_20883_=player.m_146908_(); form.f_20884_=player.f_19859_; form.m_5616_(player.m_146908_()); form.f_20886_=player.f_19859_; form.f_19797_=player.f_19797_; form.m_6853_(player.m_20096_());}
        form.m_146926_(player.m_146909_()); form.m_20256_(Vec3.f_82478_); form.f_19789_=0; form.m_6858_(player.m_20142_());
        if(form instanceof ImuEntity imu){imu.setPlayerBlocking(MinePieceCombat.guarding(player)||player.m_21254_()||player.m_6144_());
            if(MinePieceCombat.perfectGuard(player)&&!imu.swordGuard())imu.confirmPlayerPerfectGuard();
            // Held items are copied onto the Imu only while no action is running, and WEAPON
            // records the pool index of the main-hand item.
            if(imu.action()==0){imu.m_8061_(EquipmentSlot.MAINHAND,player.m_21205_().m_41777_());imu.m_8061_(EquipmentSlot.OFFHAND,player.m_21206_().m_41777_());FormSnapshot.set(imu,"WEAPON",WorldWeaponPool.index(player.m_21205_()));}}
        // Flight upkeep covers Nidhogg, full Imu forms and kind 5, but not human casters or
        // players frozen by IcePrison.
        if(!humanImu(player)&&!IcePrison.frozen(player)&&(form instanceof LegendEntity legend&&legend.profile()==Profile.NIDHOGG||form instanceof ImuEntity||player.getPersistentData().m_128451_("LegendsFruitFormKind")==5))NativeFruitFlight.maintain(player);}

    /**
     * Acts only on the END phase for server players and does nothing during a possession; a human
     * caster is ended once Loki style becomes active.
     */
    public static void tick(TickEvent.PlayerTickEvent event){if(event.phase!=TickEvent.Phase.END||!(event.player instanceof ServerPlayer player))return;if(Possession.session(player)!=null)return;LivingEntity form=FORMS.get(player); if(humanImu(player)&&LokiStyle.active(player)){stop(player);return;}
        if(form==null&&FruitAbility.kind(player)==1)form=prepareHumanImu(player); if(form==null)return;
        // follow may have stopped the form, so the identity check guards the rest. Freezing by
        // IcePrison skips the form's own tick and its Zoan movement.
        follow(form); if(FORMS.get(player)!=form)return; if(!IcePrison.frozen(player)){form.m_8119_();if(form instanceof Mob mob){ZoanForms.tick(mob);ZoanForms.syncMovement(player,mob);}}
        // follow runs a second time after the form's own tick and weapon upkeep, re-pinning the
        // form to the player before FruitForms.update.
        if(form instanceof ImuEntity imu)TemporaryWorldWeapons.maintain(player,imu); follow(form); if(FORMS.get(player)==form)FruitForms.update(player,form);}
}
