// Stand-in for Minecraft: net.minecraft.world.entity.EntityType (a kind of entity: factory, category, size; Builder).
package net.minecraft.world.entity;

import java.util.function.Consumer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<LightningBolt> f_20465_ = register("lightning_bolt", Builder.<LightningBolt>m_20704_(LightningBolt::new, MobCategory.MISC).m_20699_(0.0F, 0.0F));
    public static final EntityType<net.minecraft.world.entity.animal.Pig> f_20510_ = register("pig", Builder.<net.minecraft.world.entity.animal.Pig>m_20704_(net.minecraft.world.entity.animal.Pig::new, MobCategory.CREATURE).m_20699_(0.9F, 0.9F));
    public static final EntityType<Player> f_20532_ = register("player", Builder.<Player>m_20710_(MobCategory.MISC).m_20699_(0.6F, 1.8F));
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> f_20461_ = register("item", Builder.<net.minecraft.world.entity.item.ItemEntity>m_20704_(net.minecraft.world.entity.item.ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F));

    private static <T extends Entity> EntityType<T> register(String id, Builder<T> builder) {
        return net.minecraft.core.Registry.m_122965_(net.minecraft.core.registries.BuiltInRegistries.f_256780_, new ResourceLocation(id), builder.m_20712_(id));
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final String name;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune, String name) {
        this.factory = factory; this.category = category; this.dimensions = dimensions; this.fireImmune = fireImmune; this.name = name;
    }

    public T m_20615_(Level level) { return factory == null ? null : factory.m_20721_(this, level); }
    /** Makes an entity of this type at a block position as a spawn egg or command does: placed, turned at random, set up, given the item's entity data. */
    public T m_262451_(ServerLevel level, CompoundTag tag, Consumer<T> setup, net.minecraft.core.BlockPos pos, MobSpawnType reason, boolean alignPosition, boolean invertY) {
        T entity = m_20615_(level);
        if (entity == null) return null;
        // alignPosition and invertY are ignored in this stub, so the entity always stands at the
        // block's bottom, where Minecraft uses them to adjust the height.
        entity.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        if (entity instanceof Mob mob) {
            mob.f_20885_ = mob.f_20883_ = mob.m_146908_();
            net.minecraftforge.event.ForgeEventFactory.onFinalizeSpawn(mob, level, level.m_6436_(mob.m_20183_()), reason, null, tag);
        }
        m_20620_(level, null, entity, tag);
        if (setup != null) setup.accept(entity);
        return entity;
    }
    public MobCategory m_20674_() { return category; }
    public EntityDimensions m_20680_() { return dimensions; }
    public boolean m_20672_() { return fireImmune; }
    public String m_20675_() { ResourceLocation key = m_20613_(this); return "entity." + key.m_135827_() + "." + key.m_135815_(); }
    public Component m_20676_() { return Component.m_237115_(m_20675_()); }
    /**
     * Always false in this stub, unlike Minecraft, which checks the type's registry tags.
     */
    public boolean m_204039_(TagKey<EntityType<?>> tag) { return false; }
    @Override public String toString() { return name; }

    /** The registry name: the one the registry gave, else the id given to the builder. */
    public static ResourceLocation m_20613_(EntityType<?> type) {
        ResourceLocation key = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(type);
        return key != null ? key : new ResourceLocation(type.name.contains(":") ? type.name : "minecraft:" + type.name);
    }

    public static void m_20620_(Level level, Player player, Entity entity, CompoundTag tag) {
        // Unlike Minecraft, the player is ignored: no operator check guards entities whose data
        // only operators may set, and no server is required.
        if (tag == null || !tag.m_128425_("EntityTag", 10) || level.f_46443_) return;
        CompoundTag merged = entity.m_20240_(new CompoundTag());
        java.util.UUID id = entity.m_20148_();
        merged.m_128391_(tag.m_128469_("EntityTag"));
        entity.m_20084_(id);
        entity.m_20258_(merged);
    }

    public static <T extends Entity> Consumer<T> m_263562_(ServerLevel level, ItemStack stack, Player player) {
        return entity -> { if (stack.m_41788_()) entity.m_6593_(stack.m_41786_()); m_20620_(level, player, entity, stack.m_41783_()); };
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public static <T extends Entity> Builder<T> m_20710_(MobCategory category) { return new Builder<>((type, level) -> null, category); }
        public Builder<T> m_20699_(float width, float height) { dimensions = EntityDimensions.m_20395_(width, height); return this; }
        public Builder<T> m_20719_() { fireImmune = true; return this; }
        /**
         * These tracking and update settings are dropped in this stub; Minecraft's builder keeps
         * them on the built type.
         */
        public Builder<T> m_20702_(int range) { return this; }
        public Builder<T> m_20717_(int interval) { return this; }
        public Builder<T> setTrackingRange(int range) { return this; }
        public Builder<T> setUpdateInterval(int interval) { return this; }
        public Builder<T> setShouldReceiveVelocityUpdates(boolean value) { return this; }
        public EntityType<T> m_20712_(String id) { return new EntityType<>(factory, category, dimensions, fireImmune, id); }
    }

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }
}
