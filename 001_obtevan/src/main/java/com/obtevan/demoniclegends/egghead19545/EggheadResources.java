/*
 * Maps asset locations between the shared "elbaph_" names and the "egghead_" names, in both
 * directions. resolve sends six Elbaph asset paths to the Egghead copies for an EggheadMember, and
 * the canonical methods turn Egghead ids and paths back into Elbaph ones.
 */
package com.obtevan.demoniclegends.egghead19545;

import net.minecraft.resources.ResourceLocation;

public final class EggheadResources {
	public static ResourceLocation resolve(ResourceLocation resource, Object receiver) {
		// Any other receiver or namespace gets the same location back unchanged.
		if (!(receiver instanceof EggheadMember member) || !"demoniclegends".equals(resource.m_135827_())) {
			return resource;
		}
		String path = resource.m_135815_();
		String sharedName = "elbaph_" + member.eggheadName();
		String target = "egghead_" + member.eggheadName();
		// For eggheadName "robin", "textures/entity/elbaph_robin_diable.png" becomes
		// "textures/entity/egghead_robin_diable.png".
		if (path.equals("geo/" + sharedName + ".geo.json") || path.equals("animations/" + sharedName + ".animation.json")
				|| path.equals("textures/entity/" + sharedName + ".png")
				|| path.equals("textures/entity/" + sharedName + "_hellking.png")
				|| path.equals("textures/entity/" + sharedName + "_diable.png")
				|| path.equals("textures/entity/" + sharedName + "_ifrit.png")) {
			return new ResourceLocation("demoniclegends", path.replace(sharedName, target));
		}
		return resource;
	}

	public static String canonicalId(String id) {
		// Null stays null, and every occurrence of the prefix is replaced.
		return id == null ? null : id.replace("demoniclegends:egghead_", "demoniclegends:elbaph_");
	}

	public static String canonicalPath(String path) {
		// Only a leading "egghead_" is swapped, so "egghead_nami" becomes "elbaph_nami".
		return path == null || !path.startsWith("egghead_") ? path : "elbaph_" + path.substring("egghead_".length());
	}

	private EggheadResources() {
	}
}
