/*
 * Manages two non-fruit fighting styles, Marshall D. Teach (604) and Rocks (618), stored in the
 * player's PlayerSkill1 value. choose switches a player to a style and grants Rocks' gear. select
 * keeps the player's selected technique within that style's allowed set and registers it with its
 * name and cost. cycle steps through the set, and a server tick re-validates the selection every
 * 20 ticks. tickSkill routes skill ids in each style's range to that style's move code.
 */
package com.obtevan.demoniclegends.hak19525;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.hak19525.procedures.SkillMarshallDTeachProcedure;
import com.obtevan.demoniclegends.update19526.RocksMoves19526;
import com.obtevan.demoniclegends.update19546.BlackbeardSelection19546;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.LokiStyle;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.TechniqueDecideProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class HakStyles19525 {
    /**
     * The skill ids for a style are this number times 100 plus an offset, as tickSkill's ranges
     * show.
     */
    private static final int MARSHALL_D_TEACH = 604;
    private static final int ROCKS = 618;

    /**
     * Returns 0 for a null entity, for a missing capability, or while devil abilities are in use.
     * Otherwise it returns PlayerSkill1 truncated to an int.
     */
    public static int style(Entity entity) {
        if (entity == null) return 0;
        return entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(variables -> {
            return !variables.UseDevilAbilities ? (int) variables.PlayerSkill1 : 0;
        }).orElse(0);
    }

    /**
     * Ignores any other style number and any frozen player. The fruit ability is stopped before
     * the switch.
     */
    public static void choose(ServerPlayer player, int style) {
        if (style != MARSHALL_D_TEACH && style != ROCKS) return;
        if (IcePrison.frozen(player)) return;

        FruitAbility.stop(player);
        if (style == ROCKS) {
            LokiStyle.suspend(player);
            FruitForms.clear(player);
            ItemStack sword = new ItemStack(MinepieceModItems.SABER.get());
            // The saber is only given when the inventory does not already contain one. If adding
            // it fails, it is dropped by the player instead.
            if (!player.m_150109_().m_36063_(sword) && !player.m_150109_().m_36054_(sword)) {
                player.m_36176_(sword, false);
            }
            ItemStack rifle = new ItemStack(MinepieceModItems.RIFLE.get());
            // Bullets come only with a newly granted rifle. A player who already holds a rifle
            // gets no extra bullets.
            if (!player.m_150109_().m_36063_(rifle)) {
                if (!player.m_150109_().m_36054_(rifle)) {
                    player.m_36176_(rifle, false);
                }
                ItemStack bullets = new ItemStack(MinepieceModItems.ITEM_BULLET.get(), 32);
                if (!player.m_150109_().m_36054_(bullets)) {
                    player.m_36176_(bullets, false);
                }
            }
        } else {
            // The Teach style gets its setup from BlackbeardSelection19546 rather than from item
            // grants.
            BlackbeardSelection19546.execute(player.m_9236_(), player);
        }
        // The style is stored, devil abilities are turned off so style() reports it, and the
        // change is synced to the client before the technique is re-selected.
        player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(variables -> {
            variables.PlayerSkill1 = style;
            variables.UseDevilAbilities = false;
            variables.syncPlayerVariables(player);
        });
        select(player, 0);
        player.m_6915_();
    }

    /**
     * Returns false for other styles so the caller can handle them. It returns true for these two
     * even when the capability is missing and nothing is selected.
     */
    public static boolean cycle(Entity entity) {
        int style = style(entity);
        if (style != MARSHALL_D_TEACH && style != ROCKS) return false;
        MinepieceModVariables.PlayerVariables variables =
                entity.getCapability(
                        MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        if (variables != null) {
            // The direction is 0 when technique changes are locked, -1 when m_6144_ is true, and
            // +1 otherwise.
            select(entity, variables.noChangeTechnique ? 0 : entity.m_6144_() ? -1 : 1);
        }
        return true;
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        int style = style(player);
        // Re-checks the selection once a second at 20 ticks per second, which resets an out-of-set
        // technique to 1.
        if ((style == MARSHALL_D_TEACH || style == ROCKS) && player.f_19797_ % 20 == 0) {
            select(player, 0);
        }
    }

    /**
     * Each style has a fixed set of technique numbers in ascending order. Direction 0 keeps the
     * current number if it is in the set, or falls back to the first entry.
     */
    public static void select(Entity entity, int direction) {
        MinepieceModVariables.PlayerVariables variables =
                entity.getCapability(
                        MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        if (variables == null) return;
        int skin = (int) variables.PlayerSkill1;
        // Every PlayerSkill1 other than 618 uses the Teach set.
        int[] set = skin == ROCKS
                ? new int[]{1, 5, 6, 10, 15}
                : new int[]{1, 5, 6, 7};
        int current = (int) variables.PlayerSelectNumber;
        // The first entry doubles as the fallback and as the forward wrap. In the Rocks set,
        // current 15 stepping +1 finds nothing larger and becomes 1, while current 6 becomes 10.
        int selected = set[0];
        if (direction == 0) {
            for (int value : set) {
                if (value == current) selected = value;
            }
        } else if (direction > 0) {
            for (int value : set) {
                if (value > current) {
                    selected = value;
                    break;
                }
            }
        } else {
            // Backward steps start at the last entry so they wrap. Current 1 in the Rocks set
            // finds nothing smaller and becomes 15, while current 6 becomes 5.
            selected = set[set.length - 1];
            for (int index = set.length - 1; index >= 0; --index) {
                if (set[index] < current) {
                    selected = set[index];
                    break;
                }
            }
        }
        String name;
        int cost;
        if (skin == ROCKS) {
            name = switch (selected) {
                case 5 -> "Flying Slash";
                case 6 -> "Rifle Shot";
                case 10 -> "Sword Technique: Gigantic Hammer";
                case 15 -> "Pandemonium";
                default -> "Strong Attack";
            };
            cost = switch (selected) {
                case 5 -> 150;
                case 6 -> 200;
                case 10 -> 500;
                case 15 -> 250;
                default -> 0;
            };
        } else {
            name = switch (selected) {
                case 5 -> "Flying Slash";
                case 6 -> "Rankyaku";
                case 7 -> "Power Strike";
                default -> "Strong Attack";
            };
            cost = switch (selected) {
                case 5 -> 150;
                case 6 -> 200;
                case 7 -> 500;
                default -> 0;
            };
        }
        // Technique 1 is flagged by the third argument; it is "Strong Attack" at cost 0 in both
        // styles.
        TechniqueDecideProcedure.execute(entity, false, selected == 1, cost, selected, name);
    }

    /**
     * Returns true when a style move handled the skill tick, so the caller can skip its own
     * handling. It does nothing on the client.
     */
    public static boolean tickSkill(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (world.m_5776_() || entity == null) return false;
        int skill = (int) entity.getPersistentData().m_128459_("skill");
        // Only ticks 3 to 20 of each 50-step block act. For example, skill 60408 gives tick 8,
        // while 60425 gives 25 and is ignored.
        int tick = skill % 50;
        if (tick < 3 || tick > 20) return false;
        // Rocks ids 61800 to 61899 go to RocksMoves19526 on every acting tick.
        if (skill >= 61800 && skill < 61900) {
            if (entity instanceof LivingEntity living) RocksMoves19526.dispatch(living);
            return true;
        }
        if (skill < 60400 || skill >= 60500) return false;
        // At tick 8 a Teach skill clears the current action and re-validates the selection instead
        // of running the move.
        if (tick == 8) {
            if (entity instanceof LivingEntity living) MinePieceBridge.clearAction(living);
            select(entity, 0);
            return true;
        }
        // All other acting ticks of a Teach id from 60400 to 60499 run the move procedure.
        SkillMarshallDTeachProcedure.execute(world, x, y, z, entity);
        return true;
    }
}
