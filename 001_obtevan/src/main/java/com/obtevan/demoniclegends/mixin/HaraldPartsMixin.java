/*
 * Gives each Harald three GiantBodyPart regions, created after its constructor returns. The parts'
 * ids are numbered just after the entity's own. isMultipartEntity and getParts expose the parts,
 * so the entity reports itself as multipart once they exist.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.systems.GiantBodyPart;
import com.obtevan.demoniclegends.systems.GiantCombat;
import com.obtevan.demoniclegends.upgrade.NativeHumans;

import net.minecraft.world.entity.Mob;
import net.minecraftforge.entity.PartEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = NativeHumans.Harald.class, remap = false)
public abstract class HaraldPartsMixin {
	/**
	 * The field is null until the constructor returns. Until then getParts returns null and
	 * isMultipartEntity returns false.
	 */
	@Unique
	private GiantBodyPart[] newera$regions;

	@Inject(method = "<init>", at = @At("RETURN"))
	private void parts(CallbackInfo callback) {
		Mob self = (Mob) (Object) this;

		newera$regions = new GiantBodyPart[]{new GiantBodyPart(self, 0), new GiantBodyPart(self, 1), new GiantBodyPart(self, 2)};
		// Part ids count up from the entity id plus 1, and HaraldPartIdsMixin repeats this
		// numbering when the id changes later.
		for (int index = 0; index < newera$regions.length; index++)
			newera$regions[index].m_20234_(self.m_19879_() + index + 1);
		// GiantCombat.alignHarald runs only after the regions have been assigned.
		GiantCombat.alignHarald(self);
	}

	public boolean isMultipartEntity() {
		return newera$regions != null;
	}

	public PartEntity<?>[] getParts() {
		return newera$regions;
	}
}
