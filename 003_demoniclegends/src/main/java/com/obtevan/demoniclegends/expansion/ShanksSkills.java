/*
 * Adds a Wi-Fi Haki technique at selection slot 11 for players whose PlayerSkill1 is 2 and who are
 * not using a devil fruit. select takes over technique cycling so it stops on slot 11 only once
 * bounty meets 3 billion. cast fires the move through ExpansionCombat.wifi at
 * ExpansionCombat.target within 40 blocks. A true result means this class handled the call; false
 * passes it back.
 */
package com.obtevan.demoniclegends.expansion;

import com.obtevan.demoniclegends.upgrade.SkillBounty;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.TechniqueDecideProcedure;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class ShanksSkills {
  public static boolean select(Entity entity) {
    if (!(entity instanceof ServerPlayer)) return false;
    MinepieceModVariables.PlayerVariables variables = entity
        .getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
        .orElse(null);
    // Devil-fruit use blocks this only when abilities are on and the fruit stack is non-empty.
    if (variables == null
        || variables.PlayerSkill1 != 2.0D
        || variables.UseDevilAbilities && !variables.PlayerDevilFruit.m_41619_()) return false;

    int current = (int) variables.PlayerSelectNumber;
    // direction is 0 when technique change is locked, -1 while crouching, and otherwise +1.
    int direction = variables.noChangeTechnique ? 0 : (entity.m_6144_() ? -1 : 1);
    int next = current + direction;
    // Below the bounty threshold, a player sitting on slot 11 is pushed back to 10 and cycling is
    // left to the caller.
    if (!SkillBounty.meets(variables.PlayerBounty, 3000000000L)) {
      if (current == 11) variables.PlayerSelectNumber = 10;
      return false;
    }
    // Takes over only when the step lands on 11, or when stepping back from slot 1. Moving forward
    // off 11 resets the slot to 0 and returns false.
    if (next != 11 && !(current == 1 && direction < 0)) {
      if (current == 11 && direction > 0) variables.PlayerSelectNumber = 0;
      return false;
    }

    // Selects the technique at cost 700, then sets both cost fields and syncs them to the client.
    TechniqueDecideProcedure.execute(entity, false, false, 700, 11, "Wi-Fi Haki");
    variables.PlayerSelectCost = 700;
    variables.PlayerSelectCostOrgin = 700;
    variables.syncPlayerVariables(entity);
    return true;
  }

  public static boolean cast(Entity entity) {
    // While a move is already running the cast is swallowed by returning true.
    if (ExpansionCombat.running(entity)) return true;
    if (!(entity instanceof ServerPlayer source)) return false;
    MinepieceModVariables.PlayerVariables variables = source
        .getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
        .orElse(null);
    if (variables == null
        || variables.PlayerSkill1 != 2.0D
        || variables.UseDevilAbilities && !variables.PlayerDevilFruit.m_41619_()
        || (int) variables.PlayerSelectNumber != 11) return false;

    if (!SkillBounty.meets(variables.PlayerBounty, 3000000000L)) {
      // The message shows on the action bar (true), and returning true still consumes the cast.
      source.m_5661_(Component.m_237113_("Wi-Fi Haki unlocks at 3 billion bounty."), true);
      return true;
    }

    ExpansionCombat.wifi(source, ExpansionCombat.target(source, 40.0D));
    return true;
  }

  private ShanksSkills() {}
}
