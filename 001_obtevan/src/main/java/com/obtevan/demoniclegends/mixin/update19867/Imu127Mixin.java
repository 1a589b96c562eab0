package com.obtevan.demoniclegends.mixin.update19867;

import com.obtevan.demoniclegends.update19867.FormItems127;
import com.obtevan.demoniclegends.update19867.Imu127;
import com.obtevan.demoniclegends.update19871.ImuReset131;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.WorldWeaponPool;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.obtevan.neronaimu.ImuEntity", remap = false)
public abstract class Imu127Mixin implements ImuReset131 {
    /**
     * The final phase's staff assault runs before the Imu's own combat tick, once the pause check
     * has passed.
     */
    @Inject(method = "m_8107_()V", at = @At(value = "INVOKE", target = "Lcom/obtevan/demoniclegends/upgrade/ImuUpgrade;tick(Lcom/obtevan/neronaimu/ImuEntity;)Z"))
    private void sovereign(CallbackInfo callback) {
        Imu127.tick((ImuEntity) (Object) this);
    }

    /**
     * The staff of the final phase goes back to the Imu's summoned world weapon.
     */
    @Override
    public void resetFinal131() {
        ImuEntity imu = (ImuEntity) (Object) this;
        if (imu.m_21205_().m_150930_(FormItems127.staff().m_41720_()))
            imu.m_8061_(EquipmentSlot.MAINHAND, imu.weaponIndex() < 0 ? ItemStack.f_41583_ : WorldWeaponPool.stack(imu.weaponIndex()));
    }
}
