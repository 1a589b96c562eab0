package com.obtevan.demoniclegends.standalone;

import java.util.EnumSet;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

/**
 * IA de combate corpo a corpo para entidades com modelo: persegue o alvo ate entrar no alcance
 * e ataca. O alcance de ataque vem de {@link CombatProfiles} (padrao 1.5); a navegacao
 * e gerenciada aqui.
 */
public class ModelMeleeGoal extends Goal {
    private final PathfinderMob mob;
    private final double speed;
    private final double attackReach; // distancia borda-a-borda para atacar
    private int attackCooldown;
    private int pathTimer;
    private boolean pathing;

    public ModelMeleeGoal(PathfinderMob mob, double speed) {
        this.mob = mob;
        this.speed = speed;
        CombatProfiles.Profile profile = CombatProfiles.getProfile(mob.m_6095_());
        // A profile reach of zero or less, or no profile at all, falls back to 1.5 blocks
        // edge-to-edge.
        this.attackReach = profile != null && profile.maxHealth() > 0 ? profile.maxHealth() : 1.5;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity target = this.mob.m_5448_();
        return target != null && target.m_6084_() && this.mob.m_6779_(target);
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = this.mob.m_5448_();
        if (target == null || !target.m_6084_() || !this.mob.m_6779_(target)) {
            return false;
        }
        // Para de perseguir jogador em modo criativo/espectador.
        if (target instanceof Player player && (player.m_7500_() || player.m_5833_())) {
            return false;
        }
        // The goal stops when the target's position falls outside the mob's home restriction.
        return this.mob.m_21444_(target.m_20183_());
    }

    @Override
    public void m_8056_() {
        this.mob.m_21561_(true);
        this.pathTimer = 0;
    }

    @Override
    public void m_8041_() {
        // Larga o alvo se for jogador em criativo/espectador.
        if (this.mob.m_5448_() instanceof Player player && (player.m_7500_() || player.m_5833_())) {
            this.mob.m_6710_(null);
        }
        // This undoes the aggressive flag set in m_8056_ and stops any path still in progress.
        this.mob.m_21561_(false);
        this.mob.m_21573_().m_26573_();
    }

    @Override
    public boolean m_183429_() {
        // Returning true makes the goal tick every game tick, which the cooldown and path timers
        // depend on.
        return true;
    }

    @Override
    public void m_8037_() {
        LivingEntity target = this.mob.m_5448_();
        if (target == null) {
            return;
        }
        this.mob.m_21563_().m_24960_(target, 30.0f, 30.0f);

        // Distancia horizontal borda-a-borda, descontando as larguras das hitboxes.
        double dx = target.m_20185_() - this.mob.m_20185_();
        double dz = target.m_20189_() - this.mob.m_20189_();
        // Subtracting half of each width gives the gap between hitboxes. For example, centres 3
        // apart with widths 1 and 1 give a distance of 2. The result is clamped to 0 when the
        // hitboxes overlap.
        double horizontal = Math.max(0.0, Math.sqrt(dx * dx + dz * dz) - (this.mob.m_20205_() + target.m_20205_()) / 2.0f);
        // Distancia vertical: zero enquanto as faixas de altura se sobrepoem.
        double gapAbove = target.m_20186_() - (this.mob.m_20186_() + this.mob.m_20206_());
        double gapBelow = this.mob.m_20186_() - (target.m_20186_() + target.m_20206_());
        double vertical = Math.max(0.0, Math.max(gapAbove, gapBelow));
        double distance = Math.sqrt(horizontal * horizontal + vertical * vertical);

        // Persegue enquanto estiver alem de 60% do alcance, replanejando o caminho a cada 10-14 ticks.
        if (distance > this.attackReach * 0.6) {
            if (--this.pathTimer <= 0) {
                this.pathTimer = 10 + this.mob.m_217043_().m_188503_(5);
                // pathing is true when pathfinding failed, and in that case the direct movement
                // below takes over.
                this.pathing = !this.mob.m_21573_().m_5624_(target, this.speed);
            }
            // Sem caminho ou caminho terminado: move direto em direcao ao alvo.
            if (this.pathing || this.mob.m_21573_().m_26571_()) {
                this.mob.m_21566_().m_6849_(target.m_20185_(), target.m_20186_(), target.m_20189_(), this.speed);
            }
        } else {
            // Perto o bastante: para a navegacao.
            this.mob.m_21573_().m_26573_();
        }

        // Ataque dentro do alcance, com recarga de 20 ticks.
        if (this.attackCooldown > 0) this.attackCooldown--;
        if (distance <= this.attackReach && this.attackCooldown == 0) {
            this.attackCooldown = 20;
            this.mob.m_6674_(InteractionHand.MAIN_HAND);
            this.mob.m_7327_(target);
        }
    }
}
