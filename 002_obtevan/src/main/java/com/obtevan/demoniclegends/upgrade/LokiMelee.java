package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.LegendPart;
import com.obtevan.demoniclegends.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

/**
 * Widens the hit box of a giant Loki's basic strikes and resolves hit parts
 * to their parent, so one target is hit only once.
 */
public final class LokiMelee {
	/**
	 * True for a Loki legend that is not in dragon form, or for a player whose fruit form kind is
	 * 8.
	 */
	public static boolean giant(Entity entity) {
		return entity instanceof LegendEntity loki && loki.profile() == Profile.LOKI && !loki.dragon()
				|| entity instanceof ServerPlayer player && FruitForms.state(player) != null
						&& FruitForms.state(player).kind() == 8;
	}

	/**
	 * Only basic strikes are widened: skill 100, 101, or 650 up to but not including 659.
	 */
	private static boolean basic(Entity entity) {
		double skill = entity.getPersistentData().m_128459_("skill");
		return skill == 100 || skill == 101 || skill >= 650 && skill < 659;
	}

	public static List<Entity> targets(LevelAccessor level, Class<Entity> cls,
			AABB originalBox, Predicate<? super Entity> predicate, Entity attacker) {
		AABB box = originalBox;
		if (giant(attacker) && basic(attacker)) {
			Vec3 look = attacker.m_20154_();
			// Horizontal length of the look vector; near zero when looking straight up or down, so
			// the centre then stays over the attacker instead of dividing by zero.
			double length = Math.hypot(look.f_82479_, look.f_82481_);
			Vec3 centre = attacker.m_20182_().m_82549_(new Vec3(length < 1.0E-6D
					? 0.0D : look.f_82479_ / length * 3.0D, 1.5D, length < 1.0E-6D ? 0.0D
					: look.f_82481_ / length * 3.0D));
			// A 20 by 20 block box centred 3 blocks ahead, from 1 below to 6 above the attacker's
			// feet; for example, facing +X at x=0 the box spans x -7 to 13.
			box = new AABB(centre.f_82479_ - 10.0D, attacker.m_20186_() - 1.0D,
					centre.f_82481_ - 10.0D, centre.f_82479_ + 10.0D, attacker.m_20186_() + 6.0D,
					centre.f_82481_ + 10.0D);
		}
		// Insertion order is kept and duplicates collapse, so a parent reached through several
		// parts is hit once.
		Set<Entity> candidates = new LinkedHashSet<>();
		for (Entity candidate : level.m_6443_(cls, box, predicate)) {
			// Active parts of a living parent are replaced by that parent if the predicate accepts
			// it; inactive parts stay as themselves.
			if (candidate instanceof LegendPart part && part.active()
					&& ((LegendEntity) part.getParent()).m_6084_()) {
				if (predicate.test(part.getParent())) {
					candidates.add(part.getParent());
				}
			} else {
				candidates.add(candidate);
			}
		}
		// Parts touching the box count as hits on their living parent.
		if (level instanceof ServerLevel server) {
			for (PartEntity<?> component : server.getPartEntities()) {
				if (component instanceof LegendPart part && part.active()
						&& ((LegendEntity) part.getParent()).m_6084_()
						&& part.m_20191_().m_82381_(box) && predicate.test(part.getParent())) {
					candidates.add(part.getParent());
				}
			}
			// Giant players are not LegendEntity parents, so check the parts of
			// their Loki rig or possessed Loki as well.
			for (ServerPlayer player : server.m_6907_()) {
				// The attacker is skipped here and removed at the end, so a giant player never
				// hits himself.
				if (player == attacker || !giant(player)
						|| !player.m_6921_().m_82381_(box)) {
					continue;
				}
				LegendEntity actor = LokiStyle.rig(player);
				// Without a rig, a possessed Loki supplies the parts; any other possessed actor is
				// ignored.
				if (actor == null && Possession.session(player) != null
						&& Possession.session(player).actor instanceof LegendEntity possessed
						&& possessed.profile() == Profile.LOKI) {
					actor = possessed;
				}
				if (actor == null) {
					continue;
				}
				for (LegendPart part : actor.getParts()) {
					// The predicate is tested on the player, not the part, because the player is
					// what gets added.
					if (part.active() && part.m_20191_().m_82381_(box)
							&& predicate.test(player)) {
						candidates.add(player);
						break;
					}
				}
			}
		}
		// Removed last because parent resolution can add the attacker through his own parts.
		candidates.remove(attacker);
		return new ArrayList<>(candidates);
	}
}
