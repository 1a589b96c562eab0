/*
 * Builds the move list for a mob driven through a possession session and turns the owner's key
 * codes into attacks by that mob. base picks a fixed set of named skill numbers from the mob's
 * class or registry id, and moves appends a final "Leave Possession" entry. input and tick share
 * the session's selected index and the mob's persistent data, where cooldowns per slot are kept as
 * game-time deadlines. The selected move's name is pushed to the owner through
 * TechniqueDecideProcedure on refresh, whenever input cycles the selection, and on every fifth
 * owner tick.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.CombatUpgrade;
import com.obtevan.demoniclegends.DemonConversion;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.elders.ElderCombat;
import com.obtevan.demoniclegends.elders.ElderForm;
import com.obtevan.demoniclegends.nightmares.NightmareSummoning;
import com.obtevan.demoniclegends.standalone.AnimatedModel;
import com.obtevan.demoniclegends.standalone.SkillEngine;
import com.obtevan.demoniclegends.thorns.ThornCombat;

import java.util.Arrays;
import java.util.Comparator;

import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.mcreator.minepiece.procedures.TechniqueDecideProcedure;
import net.mcreator.minepiece.procedures.WeakAttackProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class PossessionNPC {
	/**
	 * Pairs a display name with the skill number handed to the combat starters; -1 marks the leave
	 * entry, which input treats as ending the session.
	 */
	private record Move(String name, int skill) {}

	/**
	 * Checks run in order: a LegendEntity with the ROCKS profile, then an ElderForm by kind, then
	 * registry id strings. Any mob matching none of them gets the default three-move sword set.
	 */
	private static Move[] base(Mob m) {
		String id=EntityType.m_20613_(m.m_6095_()).m_135815_();
		if(m instanceof LegendEntity f && f.profile()==Profile.ROCKS) return new Move[]{new Move("Sword Combo",46),new Move("Pandemonium",44),new Move("Gigantic Hammer",45)};
		if(m instanceof ElderForm f) return switch(f.elderKind()){case WORM->new Move[]{new Move("Tunnel Ambush",9140),new Move("Vacuum",9141)};case MARS->new Move[]{new Move("Itsumade Mouth Beam",9160)};case WARCURY->new Move[]{new Move("Blade Tusks",9151),new Move("Ram",9150),new Move("Conqueror Roar",9170)};};
		if(id.equals("killingham")) return new Move[]{new Move("Rain God Zaza",9031),new Move("Nightmare Gate",9032),new Move("Sword Slash",256)};
		if(id.equals("sommers")) return new Move[]{new Move("Gun Snakes",9000),new Move("Needle Barrage",9001),new Move("Crimson Lotus",9002),new Move("Thorn Prison",9003),new Move("Briar Wall",9004),new Move("Thorn Whip",9005),new Move("Briar Burst",9006)};
		if(id.equals("gunko")) return new Move[]{new Move("Arrow Barrage",21),new Move("Arrow Strike",22),new Move("Arrow Storm",25)};
		if(id.equals("harald")) return new Move[]{new Move("Giant Ground Strike",3168),new Move("Hakoku",1060)};
		if(id.equals("shamrock")) return new Move[]{new Move("Sword Slash",256),new Move("Sword Technique",257),new Move("Summon Cerberus",9040)};
		if(id.equals("garling")) return new Move[]{new Move("Sword Slash",256),new Move("Sword Technique",257)};
		if(id.equals("ju_peter")) return new Move[]{new Move("Ground Raise",9100),new Move("Lunge",9101)};
		if(id.equals("marcus_mars")||id.equals("mars")) return new Move[]{new Move("Flame Breath",9110),new Move("Leaping Claw",9111)};
		if(id.equals("warcury")) return new Move[]{new Move("Shoulder Charge",9120),new Move("Uppercut",9121)};
		if(id.equals("saturn")) return new Move[]{new Move("Spider Stab",9130),new Move("Conqueror Cast",9131)};
		return new Move[]{new Move("Sword Slash",256),new Move("Ice Sword Technique",560),new Move("Nusjuro Sword Charge",3061)};
	}

	private static Move[] moves(Mob m) {
		Move[] base=base(m);
		// The copy is one slot longer, so the leave entry always sits at index base.length, after
		// every real move.
		Move[] out=Arrays.copyOf(base,base.length+1);
		out[base.length]=new Move("Leave Possession",-1);
		return out;
	}

	public static void refresh(Possession.Session s) {
		// s.selected must be in range for this mob's list, since it indexes the array directly.
		if(s.actor instanceof Mob m) select(s,moves(m)[s.selected]);}

	private static void select(Possession.Session s, Move m) {
		TechniqueDecideProcedure.execute(s.owner,false,false,0,s.selected,m.name);}

	private static LivingEntity aim(Possession.Session s) {
		// The search box spans from map to a point 200 times the mob's direction vector away,
		// widened by 12 on every side.
		Mob self=(Mob)s.actor; Vec3 map=self.m_146892_(),screen=map.m_82549_(self.m_20154_().m_82490_(200));
		AABB box=new AABB(map,screen).m_82400_(12);
		// Candidates must not be the mob or the owner, must pass the liveness check, must not be
		// allied with either side, and must have bounds that, grown by 3, cross the map-to-screen
		// segment. The nearest by squared distance wins; the result is null when none qualify.
		return self.m_9236_().m_6443_(LivingEntity.class,box,e->e!=self&&e!=s.owner&&e.m_6084_()
			&&!Possession.allied(s.owner,e)&&!DemonConversion.allied(self,e)
			&&e.m_20191_().m_82400_(3).m_82371_(map,screen).isPresent()).stream().min(Comparator.comparingDouble(e->e.m_20280_(self))).orElse(null);}

	/**
	 * Key 5 cycles the selection and key 2 is swallowed. Key 4 on the leave entry ends possession,
	 * key 3 is a weak attack, and key 4 otherwise fires the selected move. Any other key returns
	 * true with no effect, and false is returned only when the actor is not a Mob.
	 */
	public static boolean input(Possession.Session s,int key) {
		if(!(s.actor instanceof Mob m))return false; Move[] ms=moves(m);
		// floorMod wraps both ways: with four entries, stepping back from 0 gives 3.
		if(key==5){s.selected=Math.floorMod(s.selected+(s.owner.m_6144_()?-1:1),ms.length);select(s,ms[s.selected]);return true;}
		if(key==2)return true; if(key==4&&ms[s.selected].skill==-1){Possession.end(s.owner);return true;}
		// The frozen check comes before aiming, so a frozen owner or mob neither retargets nor
		// attacks. The aimed entity, possibly null, is given to the mob before either attack.
		if(key!=3&&key!=4)return true; if(IcePrison.frozen(s.owner)||IcePrison.frozen(m))return true; m.m_6710_(aim(s));
		if(key==3){WeakAttackProcedure.execute(s.owner.m_9236_(),s.owner);return true;}
		// A move already running on the mob (a skill value, the skill effect, or a nonzero
		// LegendEntity action) blocks a new one.
		if(m.getPersistentData().m_128459_("skill")!=0||m.m_21023_(MinePieceBridge.effect("skill"))
				||m instanceof LegendEntity entity&&entity.action()!=0)return true;
		// The key includes the slot index, so each slot keeps its own deadline.
		long now=m.m_9236_().m_46467_();String cool="PossessionMoveReady_"+s.selected;
		if(now<m.getPersistentData().m_128454_(cool))return true;int skill=ms[s.selected].skill;
		// Cerberus has its own CerberusReady deadline; if the summon returns null, no cooldown is
		// set. For other skills the mob's type is checked before the skill-number ranges.
		if(skill==9040){if(now<m.getPersistentData().m_128454_("CerberusReady")||ShamrockSummoning.summonControlled(m)==null)return true;}
		else if(m instanceof LegendEntity f)CombatUpgrade.begin(f,skill);else if(m instanceof ElderForm)ElderCombat.begin(m,skill);
			else if(skill==9031||skill==9032){if(!NightmareSummoning.begin(m,skill))return true;}
			else if(skill>=9000&&skill<=9006)ThornCombat.begin(m,skill-9000);
			else StartTechniqueEntityProcedure.execute(m.m_9236_(),m,id(m).equals("gunko")?0:1,skill,100);
		// Cooldown is 3600 for 9031, 1800 for 9000 and 100 otherwise. For example, firing Rain God
		// Zaza at time 5000 locks that slot until 8600.
		m.getPersistentData().m_128356_(cool,now+(skill==9031?3600:skill==9000?1800:100));return true;}

	private static String id(Mob m){return EntityType.m_20613_(m.m_6095_()).m_135815_();}

	public static void tick(Possession.Session s) {
		// Resending every fifth owner tick keeps the owner's displayed technique in step with
		// s.selected.
		if(!(s.actor instanceof Mob m))return;if(s.owner.f_19797_%5==0)select(s,moves(m)[s.selected]);
		if(IcePrison.frozen(s.owner)||IcePrison.frozen(m))return;
		// At most one dispatcher runs per tick. AnimatedModel mobs run SkillEngine only while
		// their skill value is at least 9100.
		if(m instanceof ElderForm)ElderCombat.nativeSkill(m.m_9236_(),m);
		else if(NightmareSummoning.killingham(m))NightmareSummoning.dispatch(m.m_9236_(),m);
		else if(ThornCombat.sommers(m))ThornCombat.dispatch(m.m_9236_(),m);
		else if(m instanceof AnimatedModel&&m.getPersistentData().m_128459_("skill")>=9100)SkillEngine.a(m.m_9236_(),m);}
}
