/*
 * Builds three GiantBodyPart regions, indexed 0 to 2, for each Harald and gives them the ids after
 * the mob's own. GiantCombat.alignHarald is then applied. isMultipartEntity and getParts both read
 * the same field, so the parts exist only once the regions are built.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.systems.GiantBodyPart;
import com.obtevan.demoniclegends.systems.GiantCombat;
import com.obtevan.demoniclegends.upgrade.NativeHumans;

import net.minecraft.world.entity.Mob;
import net.minecraftforge.entity.PartEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Gives Harald three body parts and exposes them as Forge multipart parts. */
@Mixin(value = NativeHumans.Harald.class, remap = false)
public abstract class HaraldPartsMixin {
	/**
	 * Null until parts runs; isMultipartEntity reports false while it is null.
	 */
	@Unique
	private GiantBodyPart[] newera$regions;

	private void parts(CallbackInfo ci) {
		Mob mob = (Mob) (Object) this;
		newera$regions = new GiantBodyPart[]{
			new GiantBodyPart(mob, 0),
			new GiantBodyPart(mob, 1),
			new GiantBodyPart(mob, 2)
		};
		for (int i = 0; i < newera$regions.length; i++)
			newera$regions[i].m_20234_(mob.m_19879_() + i + 1);
		GiantCombat.alignHarald(mob);
	}

	public boolean isMultipartEntity() {
		return newera$regions != null;
	}

	public PartEntity<?>[] getParts() {
		// Returns the live array rather than a copy, so HaraldPartIdsMixin renumbers these same
		// part objects.
		return newera$regions;
	}
}
