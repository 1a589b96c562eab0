/*
 * Registers the five Gear Fourth projectile entity types through DemonicLegends.ENTITIES. All use
 * MISC and the same builder chain with arguments 96 and 1. They differ only in their two size
 * floats: 2.0 for the gun, 1.5 for the fist and 0.1 for the rest. Gear4Moves creates instances of
 * these types through the RegistryObject fields.
 */
package com.obtevan.demoniclegends.gear4;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.gear4.entity.BlackMambaEntity;
import com.obtevan.demoniclegends.gear4.entity.JetCulverinEntity;
import com.obtevan.demoniclegends.gear4.entity.KongFistEntity;
import com.obtevan.demoniclegends.gear4.entity.KongGunEntity;
import com.obtevan.demoniclegends.gear4.entity.PythonEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.RegistryObject;

public final class Gear4Registry {
    public static final RegistryObject<EntityType<KongGunEntity>> KONG_GUN = DemonicLegends.ENTITIES.register("joyboy_kong_gun", () -> EntityType.Builder.<KongGunEntity>m_20704_(KongGunEntity::new, MobCategory.MISC).m_20699_(2.0F, 2.0F).m_20702_(96).m_20717_(1).m_20719_().m_20712_("demoniclegends:joyboy_kong_gun"));

    public static final RegistryObject<EntityType<KongFistEntity>> KONG_FIST = DemonicLegends.ENTITIES.register("joyboy_kong_fist", () -> EntityType.Builder.<KongFistEntity>m_20704_(KongFistEntity::new, MobCategory.MISC).m_20699_(1.5f, 1.5f).m_20702_(96).m_20717_(1).m_20719_().m_20712_("demoniclegends:joyboy_kong_fist"));

    public static final RegistryObject<EntityType<PythonEntity>> PYTHON = DemonicLegends.ENTITIES.register("joyboy_python", () -> EntityType.Builder.<PythonEntity>m_20704_(PythonEntity::new, MobCategory.MISC).m_20699_(0.1f, 0.1f).m_20702_(96).m_20717_(1).m_20719_().m_20712_("demoniclegends:joyboy_python"));

    public static final RegistryObject<EntityType<JetCulverinEntity>> JET_CULVERIN = DemonicLegends.ENTITIES.register("joyboy_jet_culverin", () -> EntityType.Builder.<JetCulverinEntity>m_20704_(JetCulverinEntity::new, MobCategory.MISC).m_20699_(0.1f, 0.1f).m_20702_(96).m_20717_(1).m_20719_().m_20712_("demoniclegends:joyboy_jet_culverin"));

    public static final RegistryObject<EntityType<BlackMambaEntity>> BLACK_MAMBA = DemonicLegends.ENTITIES.register("joyboy_black_mamba", () -> EntityType.Builder.<BlackMambaEntity>m_20704_(BlackMambaEntity::new, MobCategory.MISC).m_20699_(0.1f, 0.1f).m_20702_(96).m_20717_(1).m_20719_().m_20712_("demoniclegends:joyboy_black_mamba"));

    /**
     * Empty on purpose: calling it loads and initializes this class, which runs the static
     * register calls above.
     */
    public static void initialize() { }

    private Gear4Registry() { }
}
