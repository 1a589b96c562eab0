/*
 * Gives supported mobs their own copy of minepiece's player-variables data through a Forge
 * capability, so fruit code written for players can read and write it on NPCs. attach runs for
 * every entity construction, builds one instance per qualifying mob and registers it under a fixed
 * key. The data is saved and loaded through its own NBT methods.
 */
package com.obtevan.demoniclegends.fruits;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.core.Direction;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber( modid = "demoniclegends" )
public final class CrewFruitCapability implements ICapabilitySerializable<Tag> {

	private final MinepieceModVariables.PlayerVariables data = new MinepieceModVariables.PlayerVariables();
	/**
	 * One lazy handle per instance, handed out for every capability query so callers share the
	 * same data object.
	 */
	private final LazyOptional<MinepieceModVariables.PlayerVariables> value = LazyOptional.of( () -> data );

	@Override
	public <T> LazyOptional<T> getCapability( Capability<T> capability, Direction side ) {
		// Only minepiece's player-variables capability is answered; every other capability, from
		// any side, gets empty.
		return capability == MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY ? value.cast() : LazyOptional.empty();
	}

	@Override
	public Tag serializeNBT() {
		return data.writeNBT();
	}

	@Override
	public void deserializeNBT( Tag nbt ) {
		data.readNBT( nbt );
	}

	@SubscribeEvent
	public static void attach( AttachCapabilitiesEvent<Entity> event ) {
		if( event.getObject() instanceof Mob mob && CrewFruitCombat.supported( mob ) ) {
			CrewFruitCapability capability = new CrewFruitCapability();
			event.addCapability( new ResourceLocation( "demoniclegends", "crew_fruit" ), capability );
			// Invalidating the handle when Forge drops the capabilities stops later holders from
			// reaching stale data.
			event.addListener( capability.value::invalidate );
		}
	}
}
