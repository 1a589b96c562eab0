/*
 * Bandit-based giant with a synced variant kept between 0 and 11 and saved as "Viking19819". The
 * variant modulo 3 chooses both the SIZE attribute base and the main-hand weapon. Whenever the
 * variant is set, equip applies that choice on the server and sets the persistent "Pirate" flag.
 * Equip also runs at construction and after spawn finalization, so the variant's weapon replaces
 * whatever the parent's spawn logic handed out. The hitbox stays fixed at 3.1 by 10.7.
 */
package com.obtevan.demoniclegends.update19819;

import net.mcreator.minepiece.entity.BanditEntity;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.registries.ForgeRegistries;

/** Elbaph viking giant whose synced variant sets its size and weapon. */
public final class GiantResident78 extends BanditEntity {
    private static final EntityDataAccessor<Integer> VARIANT =
            SynchedEntityData.m_135353_(GiantResident78.class, EntityDataSerializers.f_135028_);

    public GiantResident78(EntityType<GiantResident78> type, Level level) {
        super(type, level);
        // When f_46443_ is false the hash of m_20148_() seeds the variant, and the setter already
        // calls equip.
        if (!level.f_46443_) variant(m_20148_().hashCode());
        m_274367_(1.5F);
        equip();
    }

    @Override protected void m_8097_() { super.m_8097_(); m_20088_().m_135372_(VARIANT, 0); }
    public int variant() { return m_20088_().m_135370_(VARIANT); }
    /**
     * floorMod maps any int into 0 to 11, e.g. -5 gives 7; 7 modulo 3 is 1, so that giant has
     * scale 5.0 and an iron sword; re-equipping here keeps size and weapon in step with the
     * variant.
     */
    public void variant(int value) { m_20088_().m_135381_(VARIANT, Math.floorMod(value, 12)); equip(); }
    /**
     * Variant modulo 3 of 0, 1 and 2 gives scales 4.5, 5.0 and 5.5.
     */
    public float scale() { return 4.5F + (variant() % 3) * 0.5F; }

    private void equip() {
        // Size, weapon and flag are set only when f_46443_ is false, so on the other side equip
        // does nothing.
        if (m_9236_().f_46443_) return;
        AttributeInstance size = m_21051_(MinepieceModAttributes.SIZE.get());
        if (size != null) size.m_22100_(scale());
        // Variants 0, 3, 6 and 9 get an iron axe, 1, 4, 7 and 10 an iron sword, and the rest the
        // viking spear registered in Content78; a null lookup leaves the main hand as it was.
        Item weapon = ForgeRegistries.ITEMS.getValue(new ResourceLocation(switch (variant() % 3) {
            case 0 -> "minecraft:iron_axe";
            case 1 -> "minecraft:iron_sword";
            default -> "demoniclegends:viking_spear";
        }));
        if (weapon != null) m_8061_(EquipmentSlot.MAINHAND, new ItemStack(weapon));
        getPersistentData().m_128379_("Pirate", true);
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType spawnType, SpawnGroupData data, CompoundTag tag) {
        // Equipping after the parent's spawn setup makes the variant weapon override any main-hand
        // item set there.
        SpawnGroupData result = super.m_6518_(level, difficulty, spawnType, data, tag);
        equip();
        return result;
    }

    @Override public EntityDimensions m_6972_(Pose pose) {
        return EntityDimensions.m_20395_(3.1F, 10.7F);
    }
    @Override
    public void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128405_("Viking19819", variant()); }
    @Override
    public void m_7378_(CompoundTag tag) { super.m_7378_(tag); variant(tag.m_128451_("Viking19819")); }
}
