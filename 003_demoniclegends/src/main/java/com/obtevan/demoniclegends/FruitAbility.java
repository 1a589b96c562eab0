/*
 * Routes devil-fruit input for server players. It identifies which fruit an entity holds and keeps
 * a per-kind table of moves with energy cost, cooldown, bounty gate and, for Imu, a stable action
 * number. Selection, transform and cast presses become calls on the avatar, Kid, thorn, Zoan or
 * possession handlers. The selection lives in persistent data under one key on the server and is
 * read from the synced MinePiece variables on the client; every read first runs three one-shot Imu
 * layout migrations. In the avatar path a cast is checked for bounty, cooldown, stun and energy
 * before it starts, and a failed start spends no energy and sets no cooldown. Forge events forward
 * player ticks, refresh the selection after item use, and call stop on logout, dimension change
 * and death.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.covenants.GrantCovenant;
import com.obtevan.demoniclegends.culverin.OmenCulverin;
import com.obtevan.demoniclegends.elders.MarsController;
import com.obtevan.demoniclegends.kid.KidController;
import com.obtevan.demoniclegends.kid.KidMove;
import com.obtevan.demoniclegends.kid.KidRegistry;
import com.obtevan.demoniclegends.release.FruitRuntime1952;
import com.obtevan.demoniclegends.systems.NativeCooldown;
import com.obtevan.demoniclegends.thorns.ThornAbilities;
import com.obtevan.demoniclegends.thorns.ThornRegistry;
import com.obtevan.demoniclegends.upgrade.CursorTargets;
import com.obtevan.demoniclegends.upgrade.DomiCooldown;
import com.obtevan.demoniclegends.upgrade.HornedWarrior;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.ImuFruitCovenant;
import com.obtevan.demoniclegends.upgrade.ImuPlayerCombat;
import com.obtevan.demoniclegends.upgrade.NemesisSequence;
import com.obtevan.demoniclegends.upgrade.Possession;
import com.obtevan.demoniclegends.upgrade.PossessionActivation;
import com.obtevan.demoniclegends.upgrade.PossessionAim;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;
import com.obtevan.demoniclegends.upgrade.SkillBounty;
import com.obtevan.demoniclegends.upgrade.ZoanForms;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.MinePieceCombat;

import java.util.Arrays;
import java.util.Comparator;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.TechniqueDecideProcedure;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class FruitAbility {
    private record Incoming(DamageSource source, long tick) {}
    /**
     * A menu entry: energy is checked and spent on cast, cooldown is a span of game ticks passed
     * to NativeCooldown, bounty gates unlocking through SkillBounty, and action is the Imu
     * dispatch number and cooldown-key suffix. The short constructor gives bounty 0 and action -1.
     */
    private record Move(String name,int energy,int cooldown,long bounty,int action){Move(String name,int energy,int cooldown){this(name,energy,cooldown,0L,-1);}}
    /**
     * Persistent-data key of the server-side menu index; the client reads PlayerSelectNumber
     * instead.
     */
    private static final String SELECT="LegendsFruitSelect";
    /**
     * Menu order rises with bounty, with Grant Covenant last at zero. Position and action differ,
     * so code needing a stable meaning uses action: index 3 (Gram) dispatches action 4 and cools
     * down under LegendsFruitReady1_4.
     */
    private static final Move[] IMU={
            new Move("Draw Legendary Weapon",0,40,10_000_000L,5),
            new Move("MinePiece Sword Combo",10,30,25_000_000L,6),
            new Move("Grant Guardian Halos",40,60,50_000_000L,9),
            new Move("Sword of Wrath: Gram",85,140,250_000_000L,4),
            new Move("Stigma",90,180,500_000_000L,1),
            new Move("Omen",120,160,750_000_000L,2),
            new Move("Omen Culverin",140,240,1_000_000_000L,12),
            new Move("Morning Star",160,180,1_500_000_000L,3),
            new Move("Nova Eclipse",180,220,2_000_000_000L,0),
            new Move("Domi Reversi",200,3600,2_500_000_000L,10),
            new Move("Nemesis",260,400,2_750_000_000L,8),
            new Move("Possession",260,3600,3_000_000_000L,11),
            new Move("Grant Covenant",0,20,0L,13)
    };
    /**
     * Also returned by moves() for kind 0 and any kind without its own case, so kind-less entities
     * still index a three-entry table.
     */
    private static final Move[] NIDHOGG={new Move("Thrudheim (hold)",360,160),new Move("Nidhogg Bite",300,45),new Move("Ragna-Five Arrows (hold)",420,200)};
    private static final Move[] THORNS={new Move("Summon Gun Snakes",100,1800),new Move("Needle Barrage",90,220),
            new Move("Crimson Lotus",140,300),new Move("Thorn Prison",100,240),
            new Move("Briar Wall",85,200),new Move("Thorn Whip",80,120),new Move("Briar Burst",120,260)};
    private static final Move[] NIGHTMARES={new Move("Summon Rain God Zaza",200,3600),new Move("Nightmare Gate",120,400)};
    // Jiki moves mirror the Kid move table, keeping each ordinal as its action.
    private static final Move[] JIKI=Arrays.stream(KidMove.values()).map(move->new Move(move.title,move.cost,move.cooldown,move.bounty,move.ordinal())).toArray(Move[]::new);
    /**
     * Mars entries copy title, energy and cooldown only, so bounty is 0 and action -1.
     */
    private static final Move[] MARS=Arrays.stream(MarsController.MOVES).map(move->new Move(move.title(),move.energy(),move.cooldown())).toArray(Move[]::new);
    private static final Move[] FENGXI={new Move("Fengxi Blade Tusks",200,240),new Move("Fengxi Ram",180,200),new Move("Fengxi Conqueror Roar",260,600)};
    private static final Move[] WORM={new Move("Sandworm Tunnel Ambush",160,240),new Move("Sandworm Vacuum",200,280),new Move("Sandworm Devour",140,200)};
    /**
     * Tests the stored fruit stack against each registered fruit in turn: Imu 1, Nidhogg 2, thorn
     * 3, nightmare 4, Kid 8, otherwise whatever ZoanForms.fruitKind returns; 0 when the capability
     * is absent. moves() maps 5, 6 and 7 to the Mars, Fengxi and sandworm tables.
     */
    public static int kind(Entity entity){return entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(v->
            v.PlayerDevilFruit.m_150930_(DemonicLegends.IMU_FRUIT.get())?1:v.PlayerDevilFruit.m_150930_(DemonicLegends.NIDHOGG_FRUIT.get())?2:
            v.PlayerDevilFruit.m_150930_(ThornRegistry.THORN_FRUIT.get())?3:v.PlayerDevilFruit.m_150930_(ThornRegistry.NIGHTMARE_FRUIT.get())?4:
            v.PlayerDevilFruit.m_150930_(KidRegistry.FRUIT.get())?8:ZoanForms.fruitKind(v.PlayerDevilFruit)).orElse(0);}

    /**
     * True when the player holds a fruit and its abilities are switched on,
     * or the current MinePiece skill slot is 0 or 6.
     */
    public static boolean fruitMode(Entity entity){
        // Kind 0 short-circuits, so the capability is only read for fruit users.
        return kind(entity)>0&&entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(v->
                v.UseDevilAbilities||v.PlayerSkill1==0d||v.PlayerSkill1==6d).orElse(false);
    }

    public static Entity avatar(ServerPlayer player){return PlayerMorphs.avatar(player);}
    /**
     * An avatar counts as active only outside the human Imu state.
     */
    public static boolean active(ServerPlayer player){return avatar(player)!=null&&!PlayerMorphs.humanImu(player);}
    private static Move[] moves(Entity entity){return switch(kind(entity)){case 1->IMU;case 2->NIDHOGG;case 3->THORNS;case 4->NIGHTMARES;case 5->MARS;case 6->FENGXI;case 7->WORM;case 8->JIKI;default->NIDHOGG;};}
    public static int moveCount(Entity entity){return moves(entity).length;}

    /**
     * Runs once per server-side Imu entity, guarded by the ImuSkillLayout20 flag. Reads and
     * removes the thirteen old cooldown entries, writes slots 0-4 back unchanged and slots 6-11
     * one lower, and drops slots 5 and 12; only positive entries are rewritten, so empty ones stay
     * absent.
     */
    private static void migrateImuSkills(Entity entity){
        if(entity.m_9236_().f_46443_||kind(entity)!=1)return;
        var tag=entity.getPersistentData();
        if(tag.m_128471_("ImuSkillLayout20"))return;
        var old=new long[13];
        for(int i=0;i<old.length;i++){old[i]=tag.m_128454_("LegendsFruitReady1_"+i);tag.m_128473_("LegendsFruitReady1_"+i);}
        for(int i=0;i<5;i++)if(old[i]>0)tag.m_128356_("LegendsFruitReady1_"+i,old[i]);
        for(int i=6;i<=11;i++)if(old[i]>0)tag.m_128356_("LegendsFruitReady1_"+(i-1),old[i]);
        int select=tag.m_128451_(SELECT);
        // The selection follows the same shift: 7 becomes 6, 5 or anything from 12 resets to 0,
        // and 0-4 stay.
        tag.m_128405_(SELECT,select>=6&&select<=11?select-1:select==5||select>=12?0:select);
        tag.m_128379_("ImuSkillLayout20",true);
    }

    /**
     * Remaps a stored selection from the older Imu menu order to the
     * bounty-sorted order.
     */
    private static void migrateBountyLayout(Entity entity){
        // Guarded by ImuSkillLayout23; the layout-20 migration runs first so the index remapped
        // here is already in that layout.
        if(entity.m_9236_().f_46443_||kind(entity)!=1)return;
        var tag=entity.getPersistentData();
        if(tag.m_128471_("ImuSkillLayout23"))return;
        migrateImuSkills(entity);
        int select=tag.m_128451_(SELECT);
        int[] oldOrder={5,6,9,7,4,1,2,12,3,0,10,8,11};
        // Stores the position of the old index in the old order, e.g. old 0 becomes 9 and old 12
        // becomes 7; an index not in the table is left as it is.
        for(int i=0;i<oldOrder.length;i++)if(oldOrder[i]==select){tag.m_128405_(SELECT,i);break;}
        tag.m_128379_("ImuSkillLayout23",true);
    }

    /**
     * Moves slot 3 to slot 10, shifts slots 4 to 10 down by one and drops
     * the stale cooldown entry for action 7.
     */
    private static void migrateNemesisLayout(Entity entity){
        // Chained first so an entity behind by several layouts passes through 20 and 23 before 31;
        // that call makes its own client and kind checks.
        migrateBountyLayout(entity);
        if(entity.m_9236_().f_46443_||kind(entity)!=1)return;
        var tag=entity.getPersistentData();
        if(tag.m_128471_("ImuSkillLayout31"))return;
        int select=tag.m_128451_(SELECT);
        // e.g. 3 becomes 10, 5 becomes 4, while 0-2, 11 and 12 are unchanged.
        tag.m_128405_(SELECT,select==3?10:select>3&&select<=10?select-1:select);
        tag.m_128473_("LegendsFruitReady1_7");
        tag.m_128379_("ImuSkillLayout31",true);
    }

    /**
     * Every read of the selection runs the migrations first, so callers never see an old Imu
     * layout.
     */
    public static int selected(Entity entity){
        migrateNemesisLayout(entity);
        // The client reads the synced MinePiece variable, the server reads persistent data;
        // floorMod wraps either into the current table, so a stored 15 with Imu's 13 moves gives 2
        // and -1 gives 12.
        return Math.floorMod(entity.m_9236_().f_46443_?entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(v->(int)v.PlayerSelectNumber).orElse(0):entity.getPersistentData().m_128451_(SELECT),moves(entity).length);
    }
    /** Stable native action selected from Demonic Legends' kind-ordered skill menu. */
    public static int selectedAction(Entity entity){int selected=selected(entity);return kind(entity)==1?IMU[selected].action:selected;}
    /**
     * Wraps the index with floorMod, so any int is accepted; tables built by the short constructor
     * give 0.
     */
    public static long bountyRequired(Entity entity,int selected){return moves(entity)[Math.floorMod(selected,moves(entity).length)].bounty;}
    public static boolean unlocked(Entity entity,int selected){return SkillBounty.unlocked(entity,bountyRequired(entity,selected));}
    public static int energyCost(Entity entity,int selected){return moves(entity)[Math.floorMod(selected,moves(entity).length)].energy;}
    /**
     * Imu keys use the action number so cooldowns stay with the move across menu reordering; other
     * kinds key by index. The IMU lookup is unwrapped, so selected must already be 0-12 for Imu.
     */
    public static String readyKey(Entity entity,int selected){return "LegendsFruitReady"+kind(entity)+"_"+(kind(entity)==1?IMU[selected].action:selected);}
    /**
     * Indexes the table directly, so selected must be in range; the span comes from the move
     * entry.
     */
    public static void cooldown(ServerPlayer player,int selected){NativeCooldown.start(player,readyKey(player,selected),moves(player)[selected].cooldown);}
    /**
     * Steps the selection by direction, skipping unusable moves, stores it and pushes the chosen
     * move to the MinePiece technique display. Direction 0 re-validates the current choice,
     * stepping forward from it when it is not usable.
     */
    public static void select(Entity entity,int direction){
        if(kind(entity)==8){
            if(entity.m_9236_().f_46443_||!(entity instanceof LivingEntity living))return;
            // Selection is frozen while a Kid move is being cast.
            if(KidController.state(living)!=null&&KidController.state(living).cast!=null)return;
            // Probes at most JIKI.length positions; if none is available the loop wraps back to
            // the first candidate, which is stored anyway.
            int next=Math.floorMod(selected(entity)+direction,JIKI.length),dir=direction<0?-1:1;
            for(int i=0;i<JIKI.length&&!KidController.available(living,KidMove.at(next));i++)next=Math.floorMod(next+dir,JIKI.length);
            entity.getPersistentData().m_128405_(SELECT,next);
            // The shown cost is KidController's adjusted cost rather than the raw table energy,
            // and it goes into both select-cost fields before syncing.
            Move move=JIKI[next];double cost=KidController.cost(entity,move.energy);
            TechniqueDecideProcedure.execute(entity,false,false,cost,next,move.name);
            entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(v->{v.PlayerSelectCost=cost;v.PlayerSelectCostOrgin=cost;v.syncPlayerVariables(entity);});
            return;
        }
        if(kind(entity)==0)return;
        // A Legend mount already performing an action keeps its current selection.
        if(entity instanceof ServerPlayer sp&&avatar(sp) instanceof LegendEntity mount&&mount.action()!=0)return;
        int count=moves(entity).length,next=Math.floorMod(selected(entity)+direction,count),dir=direction<0?-1:1;
        // Same wrap-around probe using bounty unlocks; with nothing unlocked the first candidate
        // is stored and the display shows the no-techniques label.
        for(int i=0;i<count&&!unlocked(entity,next);i++)next=Math.floorMod(next+dir,count);
        entity.getPersistentData().m_128405_(SELECT,next);Move m=moves(entity)[next];
        TechniqueDecideProcedure.execute(entity,false,false,m.energy,next,unlocked(entity,next)?m.name:"No fruit techniques unlocked");
    }
    /**
     * Returns whether the form input was handled. Kid and possession are handled before the freeze
     * and sea checks; the sea check applies only when the player has no avatar or is in human Imu
     * form, so an active avatar still reaches the transform call.
     */
    public static boolean transform(Entity entity){
        FruitRuntime1952.prepareCreative(entity);
        if(kind(entity)==8&&entity instanceof ServerPlayer player)return KidController.toggle(player);
        // While possessing, the transform input is forwarded to the possession.
        if(entity instanceof ServerPlayer player&&Possession.actor(player)!=null)return Possession.npcInput(player,2);
        if(IcePrison.frozen(entity))return false;
        if(entity instanceof ServerPlayer player&&(avatar(player)==null||PlayerMorphs.humanImu(player))&&SeaWeakness.blocked(entity))return false;
        // Thorn fruits have no form to switch; nightmare fruits fall through to PlayerMorphs.
        if(kind(entity)==3){
            if(entity instanceof ServerPlayer player)FruitRuntime1952.notice(player,Component.m_237113_("This fruit has abilities and does not change your form."),true);
            return false;
        }
        // An untransformed Imu form toggles the horned warrior instead.
        if(entity instanceof ServerPlayer player&&!PlayerMorphs.humanImu(player)&&avatar(player) instanceof ImuEntity form&&!form.transformed())return HornedWarrior.toggle(player,form);
        return PlayerMorphs.transform(entity);
    }
    public static void stop(ServerPlayer player){PlayerMorphs.stop(player);}
    /**
     * Current health over maximum health with the divisor floored at 1: 15 of 20 gives 0.75, while
     * an entity with 0.5 maximum and 0.5 current health gives 0.5 instead of 1.
     */
    public static float damageRatio(LivingEntity entity){return entity.m_21223_()/Math.max(1f,entity.m_21233_());}
    /**
     * Applies the damage through the target's own hurt handling and returns whether it was
     * accepted.
     */
    public static boolean redirectDamage(LivingEntity target,DamageSource source,float amount){return target.m_6469_(source,amount);}
    public static void follow(LivingEntity player){PlayerMorphs.follow(player);}

    /**
     * Takes the given energy unless the player is in creative mode; fails
     * without spending when the pool is too small.
     */
    public static boolean spend(ServerPlayer player,double cost){
        var vars=player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        if(vars==null||(!player.m_7500_()&&vars.PlayerEnergy<cost))return false;
        // Creative players pass with no charge and no sync; others are clamped at zero and synced
        // so the client value matches.
        if(!player.m_7500_()){vars.PlayerEnergy=Math.max(0,vars.PlayerEnergy-cost);vars.syncPlayerVariables(player);}
        return true;
    }

    /**
     * Picks the entity the player aims at: the nearest whose bounding box, grown by 2, is crossed
     * by a 256-block ray from the eyes, compared by squared distance to the hit point. Only
     * living, non-allied entities other than the player and mount qualify; spectators never do,
     * creative players only while an Imu player has Possession (action 11) selected.
     */
    private static LivingEntity target(ServerPlayer player,Entity mount){
        Vec3 start=player.m_146892_(),direction=player.m_20154_(),end=start.m_82549_(direction.m_82490_(256));
        LivingEntity targeted=null;double best=Double.MAX_VALUE;
        for(LivingEntity candidate:player.m_284548_().m_6443_(LivingEntity.class,new AABB(start,end).m_82400_(16),e->e!=player&&e!=mount&&e.m_6084_()&&!player.m_7307_(e)&&(!(e instanceof Player other)||!other.m_5833_()&&(!other.m_7500_()||kind(player)==1&&selectedAction(player)==11)))){
            double distance=candidate.m_20191_().m_82400_(2).m_82371_(start,end).map(start::m_82557_).orElse(Double.MAX_VALUE);
            if(distance<best){best=distance;targeted=candidate;}
        }
        if(targeted!=null)return targeted;
        // Fallback when the ray hits nothing: entities within 160 blocks whose direction from the
        // eyes has a dot product above .65 with the look vector, a cone of about 49 degrees,
        // nearest to the player first; null when none.
        return player.m_284548_().m_6443_(LivingEntity.class,player.m_20191_().m_82400_(160),e->e!=player&&e!=mount&&e.m_6084_()&&!player.m_7307_(e)&&e.m_20182_().m_82546_(start).m_82541_().m_82526_(direction)>.65d&&(!(e instanceof Player other)||!other.m_5833_()&&(!other.m_7500_()||kind(player)==1&&selectedAction(player)==11)))
                .stream().min(Comparator.comparingDouble(player::m_20280_)).orElse(null);
    }

    /**
     * Casts the selected fruit move, transforming first when no avatar exists.
     */
    public static boolean cast(Entity entity){
        // Returns the result of whichever handler takes the press, or true once a move has started
        // here.
        FruitRuntime1952.prepareCreative(entity);
        if(entity instanceof ServerPlayer possessor&&Possession.session(possessor)!=null)
            return Possession.npcInput(possessor,4);
        if(!(entity instanceof ServerPlayer player)||kind(player)==0||!player.m_6084_()||player.m_5833_())return false;
        if(IcePrison.frozen(player)||SeaWeakness.blocked(player))return false;
        // Grant Covenant bypasses the native cooldown gate.
        if(kind(player)!=1||selectedAction(player)!=13)NativeCooldown.migrate(player);
        // A player-wide gate, separate from the per-move keys checked below.
        if(kind(player)!=1||selectedAction(player)!=13)if(!NativeCooldown.ready(player))return false;
        if(kind(player)==8)return KidController.press(player);
        // Grant Covenant opens before any avatar is prepared.
        if(kind(player)==1&&selectedAction(player)==13)return GrantCovenant.open(player);
        // Imu players without an avatar get the human Imu state prepared before the possession and
        // move checks.
        if(avatar(player)==null&&kind(player)==1)PlayerMorphs.prepareHumanImu(player);
        if(PossessionActivation.selected(player))return PossessionActivation.cast(player);
        // Thorn and nightmare moves need no avatar: they check the per-move key, stun, the
        // technique lock and energy, and spend and start the cooldown only when ThornAbilities
        // accepts the cast.
        if(kind(player)==3||kind(player)==4){
            int selected=selected(player);var move=moves(player)[selected];long now=player.m_9236_().m_46467_();
            if(now<NativeCooldown.until(player,readyKey(player,selected))){
                if(kind(player)==1&&selected==10)DomiCooldown.show(player,NativeCooldown.until(player,readyKey(player,selected))-now);
                return false;
            }
            if(player.m_21023_(MinePieceBridge.effect("stun")))return false;
            var vars=player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
            if(vars==null||vars.noChangeTechnique||(!player.m_7500_()&&vars.PlayerEnergy<move.energy))return false;
            if(!ThornAbilities.cast(player,kind(player),selected))return false;
            spend(player,move.energy);cooldown(player,selected);return true;
        }
        if(avatar(player)==null){
            int selected=selected(player);
            // A failed transform aborts the cast. Afterwards the difference re-selects the earlier
            // index, e.g. 4 before and 0 after gives select(player,4), which moves forward four
            // and then past locked moves.
            if(!PlayerMorphs.transform(player))return false;
            // Restore the selection the transform may have changed.
            select(player,selected-selected(player));
        }
        // Only Mob avatars can cast.
        if(!(avatar(player) instanceof Mob mob))return false;
        int selected=selected(player);var move=moves(player)[selected];long now=player.m_9236_().m_46467_();
        if(!unlocked(player,selected)){FruitRuntime1952.notice(player,Component.m_237113_("This move requires a bounty of "+move.bounty+"."),true);return false;}
        // Remaining ticks round up to whole seconds: 21 ticks shows 2 seconds, 20 shows 1; Domi
        // Reversi uses its own cooldown display instead.
        if(now<NativeCooldown.until(player,readyKey(player,selected))){long remaining=NativeCooldown.until(player,readyKey(player,selected))-now;if(kind(player)==1&&move.action==10)DomiCooldown.show(player,remaining);else FruitRuntime1952.notice(player,Component.m_237113_(move.name+" is ready in "+((remaining+19)/20)+" seconds."),true);return false;}
        if(player.m_21023_(MinePieceBridge.effect("stun")))
        {FruitRuntime1952.notice(player,Component.m_237113_("You cannot use a skill while stunned."),true);return false;}
        var vars=player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        if(vars==null)return false;
        if(!player.m_7500_()&&vars.PlayerEnergy<move.energy)
        {FruitRuntime1952.notice(player,Component.m_237113_(move.name+" requires "+move.energy+" energy."),true);return false;}
        // The technique lock blocks non-Imu avatars only.
        if(!(mob instanceof ImuEntity)&&vars.noChangeTechnique)return false;
        boolean started;if(mob instanceof ImuEntity imu){
            // An Imu avatar must be idle: no action, no MinePiece skill and no culverin charge.
            if(imu.action()!=0||MinePieceCombat.skillActive(imu)||OmenCulverin.charging(imu)){FruitRuntime1952.notice(player,Component.m_237113_("Finish your current move before using "+move.name+"."),true);return false;}
            // The target comes from PossessionAim for action 11, from a cursor aim limited to
            // DemonRules-eligible mobs for Domi Reversi, and from target() otherwise; it is set on
            // the avatar even when null.
            LivingEntity locked=move.action==11?PossessionAim.target(player,mob):move.action==10?CursorTargets.aim(player,mob,e->e instanceof Mob m&&DemonRules.eligible(player,m),false).target():target(player,mob);mob.m_6710_(locked);
            if(move.action==10&&locked==null){FruitRuntime1952.notice(player,Component.m_237113_("Aim at an unconverted marine or pirate within 128 blocks."),true);return false;}
            // Each action starts its Imu move and reports whether it began; the weapon draw (5)
            // picks the next temporary weapon, begins it and always reports success, while
            // unmapped actions report false.
            started=switch(move.action){case 0->imu.startNovaEclipse();case 1->ImuPlayerCombat.stigma(player,imu,locked);case 2->imu.startOmen();case 3->imu.startMorningStar();case 4->imu.startSwordOfWrath();case 5->{int tool=TemporaryWorldWeapons.nextIndex(player,imu);TemporaryWorldWeapons.begin(player,tool);imu.summonWeapon(tool);yield true;}case 6->ImuPlayerCombat.combo(player,imu);case 8->NemesisSequence.start(imu);case 9->GuardianHalo.grantAimed(player,imu);case 10->imu.startDomiReversi(player,locked);case 12->OmenCulverin.start(imu);default->false;};
        }else if(mob instanceof LegendEntity mount){started=PlayerDragonCombat.start(player,mount,selected);
        }else{if(kind(player)<5)return false;started=ZoanForms.cast(player,mob,selected);
        }
        // A rejected cast spends no energy and starts no cooldown.
        if(!started){FruitRuntime1952.notice(player,Component.m_237113_(kind(player)==1&&move.action==10?"Domi Reversi needs an unconverted marine or pirate in the aimed area.":kind(player)==1&&move.action==11?"Aim at a supported character to possess them. Occupied or frozen bodies cannot be possessed.":kind(player)==1&&move.action==8?"Aim at a living enemy and wait for Nemesis to be ready.":"The move is not ready or its target is out of reach."),true);return false;}
        // Nidhogg moves 0 and 2 start no cooldown here; only index 1 does, as do all moves of the
        // other kinds.
        spend(player,move.energy);if(kind(player)!=2||selected==1)cooldown(player,selected);
        // Domi Reversi shows its full cooldown right after starting.
        if(kind(player)==1&&move.action==10)DomiCooldown.show(player,move.cooldown);
        return true;
    }

    public static void perfectGuard(Entity entity){
        // Confirms the guard on the Imu avatar only when MinePieceCombat accepts the player's
        // perfect guard.
        if(entity instanceof ServerPlayer player&&avatar(player) instanceof ImuEntity imu&&MinePieceCombat.perfectGuard(player))
            imu.confirmPlayerPerfectGuard();
    }
    /**
     * Forwards every player tick event as received, with no phase or side filter here.
     */
    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent event)
    {FruitRuntime1952.creativeTick(event);PlayerMorphs.tick(event);}
    /**
     * Lowest priority, so it runs after other finish handlers, and the kind check needs the player
     * to hold a fruit by then. It is not limited to fruit items: any finished use by such a player
     * re-selects and switches abilities on.
     */
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void eaten(LivingEntityUseItemEvent.Finish event){
        if(!(event.getEntity() instanceof ServerPlayer player)||kind(player)<=0)return;
        if(event.getItem().m_150930_(DemonicLegends.IMU_FRUIT.get())){
            var tag=player.getPersistentData();
            // Setting all three layout flags keeps the migrations from remapping the fresh index
            // 0.
            tag.m_128379_("ImuSkillLayout20",true);
            tag.m_128379_("ImuSkillLayout23",true);
            tag.m_128379_("ImuSkillLayout31",true);
            tag.m_128405_(SELECT,0);
            ImuFruitCovenant.grant(player);
        }
        // Direction 0 re-validates the selection and refreshes the technique display.
        select(player,0);
        // Eating the fruit switches its abilities on.
        player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(vars->{
            vars.UseDevilAbilities=true;vars.syncPlayerVariables(player);});
    }
    /**
     * Logout, dimension change and death all end the current morph through stop.
     */
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event){if(event.getEntity() instanceof ServerPlayer player)stop(player);}
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event){if(event.getEntity() instanceof ServerPlayer player)stop(player);}
    /**
     * Highest priority, so the morph stops before other death handlers run.
     */
    @SubscribeEvent(priority=EventPriority.HIGHEST) public static void death(LivingDeathEvent event){if(event.getEntity() instanceof ServerPlayer player)stop(player);}
}
