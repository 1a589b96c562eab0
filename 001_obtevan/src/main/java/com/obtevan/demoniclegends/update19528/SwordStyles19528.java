/*
 * Runs the Gaban and Rayleigh sword styles, whose id is stored in PlayerSkill1 while fruit
 * abilities are off. choose sets the style, hands out weapons and resets the selection. cycle and
 * select step through the style's Move table, skipping moves SkillBounty has not unlocked, and
 * report the choice to TechniqueDecideProcedure. cast fires the selected move. The index is kept
 * in persistent data under CHOICE, and each index has its own ready time.
 */
package com.obtevan.demoniclegends.update19528;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.combat19538.CombatAim19538;
import com.obtevan.demoniclegends.systems.NativeCooldown;
import com.obtevan.demoniclegends.update19526.CombatEffect19526;
import com.obtevan.demoniclegends.update19526.EffectRegistry19526;
import com.obtevan.demoniclegends.update19526.Swords19526;
import com.obtevan.demoniclegends.update19546.DarkLeg19546;
import com.obtevan.demoniclegends.update19546.NativePlayerPose19546;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;
import com.obtevan.demoniclegends.upgrade.SkillBounty;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.GetSwordNumProcedure;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.mcreator.minepiece.procedures.TechniqueDecideProcedure;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Cooldowned techniques of the Gaban and Rayleigh sword styles.
 */
public final class SwordStyles19528 {
    public static final int GABAN = 195_281;
    public static final int RAYLEIGH = 195_282;
    private static final String CHOICE = "SwordStyleChoice19528";

    /**
     * Effect 0 uses the native skill id; effect 9 starts DarkLeg19546; other positive effects
     * launch a CombatEffect19526. The cooldown is added to game time for the ready stamp.
     */
    public static final Move[] GABAN_MOVES = {
            new Move("Strong Attack", 0L, 0, 25, 101, 0),
            new Move("Twin Axe Flying Slash", 100_000_000L, 140, 100, 157, 0),
            new Move("Massive Flying Slash", 400_000_000L, 220, 140, 257, 0),
            new Move("Conqueror Axe Strike", 800_000_000L, 300, 160, 3060, 0),
            new Move("Two-Axe Technique", 1_200_000_000L, 350, 180, 670, 0),
            new Move("Praying Mantis", 1_500_000_000L, 400, 180, 0, 2),
            new Move("Kamudo", 2_000_000_000L, 500, 180, 0, 3),
            new Move("8000 Slash: Grim Throng", 3_000_000_000L, 650, 180, 0, 4)};
    public static final Move[] RAYLEIGH_MOVES = {
            new Move("Strong Attack", 0L, 0, 25, 101, 0),
            new Move("Flying Slash", 200_000_000L, 150, 100, 256, 0),
            new Move("Massive Flying Slash", 500_000_000L, 250, 160, 257, 0),
            new Move("Red Spider Lily", 1_500_000_000L, 450, 160, 0, 1),
            new Move("Dark Leg", 800_000_000L, 250, 120, 0, 9)};

    /**
     * Gives 0 for null, a missing capability or UseDevilAbilities set; otherwise PlayerSkill1 cast
     * to int, which may be any id.
     */
    public static int style(Entity entity) {
        if (entity == null) return 0;
        return entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(variables -> {
            if (variables.UseDevilAbilities) return 0;
            return (int) variables.PlayerSkill1;
        }).orElse(0);
    }
    public static boolean active(Entity entity) { return style(entity) == GABAN || style(entity) == RAYLEIGH; }
    /**
     * Every id other than GABAN, including 0, maps to RAYLEIGH_MOVES, which is why cycle and cast
     * check active first.
     */
    public static Move[] moves(Entity entity) { return style(entity) == GABAN ? GABAN_MOVES : RAYLEIGH_MOVES; }
    /**
     * floorMod keeps a stored index in range after a style change: 6 saved under Gaban becomes 1
     * with Rayleigh's five moves, and -1 becomes 4.
     */
    public static int selected(Entity entity) {
        return Math.floorMod(entity.getPersistentData().m_128451_(CHOICE),
                moves(entity).length);
    }

    public static void choose(ServerPlayer player, int styleId) {
        if ((styleId != GABAN && styleId != RAYLEIGH) || IcePrison.frozen(player)) return;
        FruitAbility.stop(player);
        player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(variables -> {
            variables.PlayerSkill1 = styleId;
            variables.UseDevilAbilities = false;
            variables.syncPlayerVariables(player);
        });
        ItemStack weapon = new ItemStack(styleId == GABAN
                ? MinepieceModItems.BIG_AXE.get() : MinepieceModItems.SABER.get());
        // m_36054_ runs only when m_36063_ is false, and m_36176_ only when m_36054_ is also
        // false.
        if (!player.m_150109_().m_36063_(weapon) && !player.m_150109_().m_36054_(weapon))
            player.m_36176_(weapon, false);
        if (styleId == GABAN && player.m_21206_().m_41619_())
            player.m_8061_(EquipmentSlot.OFFHAND,
                    new ItemStack(MinepieceModItems.BIG_AXE.get()));
        // With direction 0, select keeps index 0 and only reports it, so a new style starts on
        // Strong Attack.
        player.getPersistentData().m_128405_(CHOICE, 0);
        select(player, 0);
        player.m_6915_();
    }

    /**
     * Returns false only when no style is active. noChangeTechnique reselects in place with
     * direction 0; otherwise m_6144_ selects -1 and anything else selects 1.
     */
    public static boolean cycle(Entity entity) {
        if (!active(entity)) return false;
        MinepieceModVariables.PlayerVariables variables =
                entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        select(entity, variables != null && variables.noChangeTechnique ? 0
                : entity.m_6144_() ? -1 : 1);
        return true;
    }

    public static void select(Entity entity, int direction) {
        Move[] moves = moves(entity);
        int index = selected(entity);
        // Steps at most moves.length times and stops at the first unlocked move. For Gaban at
        // index 7 stepping forward, it wraps to 0; if nothing unlocks, eight steps end back at 7.
        if (direction != 0) for (int searched = 0; searched < moves.length; searched++) {
            index = Math.floorMod(index + (direction < 0 ? -1 : 1), moves.length);
            if (SkillBounty.unlocked(entity, moves[index].bounty())) break;
        }
        // A locked result, after a failed search or with direction 0, falls back to index 0.
        if (!SkillBounty.unlocked(entity, moves[index].bounty())) index = 0;
        entity.getPersistentData().m_128405_(CHOICE, index);
        Move move = moves[index];
        TechniqueDecideProcedure.execute(entity, false, index == 0,
                move.energy(), index + 1, move.name());
    }

    /**
     * Returns false only for something that is not an active sword-style ServerPlayer. Every
     * refusal still returns true as handled, and cooldowns are kept as absolute game times for
     * each index.
     */
    public static boolean cast(Entity entity) {
        if (!(entity instanceof ServerPlayer player) || !active(player)) return false;
        Move move = moves(player)[selected(player)];
        long now = player.m_9236_().m_46467_();
        if (!player.m_6084_() || player.m_5833_() || !SkillBounty.unlocked(player, move.bounty())
                || !NativeCooldown.ready(player) || Swords19526.busy(player)
                || now < player.getPersistentData().m_128454_("SwordStyleReady19528_" + selected(player))
                || IcePrison.frozen(player) || SeaWeakness.blocked(player)) return true;
        if (GetSwordNumProcedure.execute(player) < 1.0) {
            player.m_5661_(Component.m_237113_("Hold a blade or axe to use this technique."), true);
            return true;
        }
        if (!FruitAbility.spend(player, move.energy())) return true;
        if (move.effect() == 9) {
            DarkLeg19546.start(player);
        } else if (move.effect() > 0) {
            CombatEffect19526 effect = EffectRegistry19526.TYPE.m_20615_(player.m_9236_());
            if (effect == null) return true;
            LivingEntity target =
                    CombatAim19538.cursor(player, 80.0, 6.0).target();
            // Effects 3 and 4 record a restore flag and the current m_20068_ value under the
            // SwordGravity keys before launching.
            if (move.effect() == 3 || move.effect() == 4) {
                player.getPersistentData().m_128379_("SwordGravityRestore19546", true);
                player.getPersistentData().m_128379_("SwordGravityOriginal19546", player.m_20068_());
            }
            effect.launch(player, target, move.effect(), 0);
            player.m_9236_().m_7967_(effect);
            // The pose lasts 16 ticks for effect 1, 34 for effect 2, 82 for effect 4, and 66
            // otherwise, such as effect 3. It sets SwordCastUntil19526 and is sent with the cast.
            int pose = move.effect() == 1 ? 16 : move.effect() == 2 ? 34
                    : move.effect() == 4 ? 82 : 66;
            player.getPersistentData().m_128356_("SwordCastUntil19526", now + pose);
            if (move.effect() == 1) NativePlayerPose19546.strong(player);
            else NativePlayerPose19546.play(player, "sword_to_right");
            UpdateNetwork19528.cast(player, move.effect(), pose);
        } else {
            StartTechniqueEntityProcedure.execute(player.m_9236_(), player, 1.0,
                    move.nativeSkill(), move.cooldown());
        }
        // For example, Flying Slash cast at time 1000 becomes ready again at 1100.
        player.getPersistentData().m_128356_("SwordStyleReady19528_" + selected(player),
                now + move.cooldown());
        return true;
    }

    public record Move(String name, long bounty, int energy, int cooldown, int nativeSkill, int effect) { }
}
