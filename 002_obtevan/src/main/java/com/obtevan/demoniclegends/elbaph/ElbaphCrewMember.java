package com.obtevan.demoniclegends.elbaph;

/**
 * ElbaphCrewStatus casts entities to this to read their profile.
 */
public interface ElbaphCrewMember {

	ElbaphCrewProfile elbaphProfile();
}
