/*
 * Registers the "floating_ship_half" entity type built from `FloatingShipEntity::new`. Calling the
 * empty `initialize` loads the class, which runs the static registration.
 */
package com.obtevan.demoniclegends.ships.physics;

import com.obtevan.demoniclegends.DemonicLegends;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.RegistryObject;

public final class FloatingShipRegistry {
public static final RegistryObject<EntityType<FloatingShipEntity>>HALF=DemonicLegends.ENTITIES.register("floating_ship_half",()->EntityType.Builder.<FloatingShipEntity>m_20704_(FloatingShipEntity::new,MobCategory.MISC).m_20699_(1f,1f).m_20702_(16).m_20717_(3).m_20712_("demoniclegends:floating_ship_half"));
public static void initialize(){}
}
