// Stand-in for the MinePiece mod: net.mcreator.minepiece.init.MinepieceModEntities (the entity types the project names,
// with their attributes).
package net.mcreator.minepiece.init;

import net.mcreator.minepiece.MinepieceMod;
import net.mcreator.minepiece.entity.BulletEntity;
import net.mcreator.minepiece.entity.BrogyEntity;
import net.mcreator.minepiece.entity.CorpsMarineEntity;
import net.mcreator.minepiece.entity.DorryEntity;
import net.mcreator.minepiece.entity.EnelEntity;
import net.mcreator.minepiece.entity.EntityHaoshokuHaki2Entity;
import net.mcreator.minepiece.entity.EntityZeusEntity;
import net.mcreator.minepiece.entity.EthanbaronVNusjuroEntity;
import net.mcreator.minepiece.entity.KaidouEntity;
import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.entity.MarineEntity;
import net.mcreator.minepiece.entity.MinepieceGeoMonster;
import net.mcreator.minepiece.entity.ProjectileLaserEntity;
import net.mcreator.minepiece.entity.ShanksEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "minepiece", bus = Mod.EventBusSubscriber.Bus.MOD)
public class MinepieceModEntities {
    public static final DeferredRegister<EntityType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MinepieceMod.MODID);
    public static final RegistryObject<EntityType<LuffyWanoCountryEntity>> LUFFY_WANO_COUNTRY =
        register("luffy_wano_country", EntityType.Builder.<LuffyWanoCountryEntity>m_20704_(LuffyWanoCountryEntity::new, MobCategory.MONSTER).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<KaidouEntity>> KAIDOU =
        register("kaidou", EntityType.Builder.<KaidouEntity>m_20704_(KaidouEntity::new, MobCategory.MONSTER).m_20699_(1.2f, 4.8f));
    public static final RegistryObject<EntityType<EnelEntity>> ENEL =
        register("enel", EntityType.Builder.<EnelEntity>m_20704_(EnelEntity::new, MobCategory.MONSTER).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<EthanbaronVNusjuroEntity>> ETHANBARON_V_NUSJURO =
        register("ethanbaron_v_nusjuro", EntityType.Builder.<EthanbaronVNusjuroEntity>m_20704_(EthanbaronVNusjuroEntity::new, MobCategory.MONSTER).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<BrogyEntity>> BROGY =
        register("brogy", EntityType.Builder.<BrogyEntity>m_20704_(BrogyEntity::new, MobCategory.MONSTER).m_20699_(3.0f, 12.0f));
    public static final RegistryObject<EntityType<DorryEntity>> DORRY =
        register("dorry", EntityType.Builder.<DorryEntity>m_20704_(DorryEntity::new, MobCategory.MONSTER).m_20699_(3.0f, 12.0f));
    public static final RegistryObject<EntityType<EntityZeusEntity>> ENTITY_ZEUS =
        register("entity_zeus", EntityType.Builder.<EntityZeusEntity>m_20704_(EntityZeusEntity::new, MobCategory.MONSTER).m_20699_(1.0f, 1.0f));
    public static final RegistryObject<EntityType<EntityHaoshokuHaki2Entity>> ENTITY_HAOSHOKU_HAKI_2 =
        register("entity_haoshoku_haki_2", EntityType.Builder.<EntityHaoshokuHaki2Entity>m_20704_(EntityHaoshokuHaki2Entity::new, MobCategory.MONSTER).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<ShanksEntity>> SHANKS =
        register("shanks", EntityType.Builder.<ShanksEntity>m_20704_(ShanksEntity::new, MobCategory.MONSTER).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<ProjectileLaserEntity>> PROJECTILE_LASER =
        register("projectile_laser", EntityType.Builder.<ProjectileLaserEntity>m_20704_(ProjectileLaserEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f));
    public static final RegistryObject<EntityType<CorpsMarineEntity>> CORPS_MARINE = // named by id in IcePrison
        register("corps_marine", EntityType.Builder.<CorpsMarineEntity>m_20704_(CorpsMarineEntity::new, MobCategory.MONSTER).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<MarineEntity>> MARINE = // named by id in MarineEgg76
        register("marine", EntityType.Builder.<MarineEntity>m_20704_(MarineEntity::new, MobCategory.MONSTER).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<BulletEntity>> BULLET =
        register("bullet", EntityType.Builder.<BulletEntity>m_20704_(BulletEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.5f));

    private static <T extends Entity> RegistryObject<EntityType<T>> register(String name, EntityType.Builder<T> builder) {
        return REGISTRY.register(name, () -> builder.m_20712_(name));
    }

    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        for (RegistryObject<? extends EntityType<? extends MinepieceGeoMonster>> type : java.util.List.of(LUFFY_WANO_COUNTRY, KAIDOU, DORRY, BROGY, ENEL, ETHANBARON_V_NUSJURO, ENTITY_ZEUS, ENTITY_HAOSHOKU_HAKI_2, CORPS_MARINE, MARINE, SHANKS))
            event.put(type.get(), (type == DORRY || type == BROGY ? DorryEntity.createAttributes() : MinepieceGeoMonster.createAttributes()).m_22265_());
    }
}
