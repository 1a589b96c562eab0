/*
 * Tracks a fixed row of seven seats for one world, where each seat holds a player, a pending
 * invitation seal, a frozen power amount and a generation counter. Invitations come from
 * invitation, defeatPlayer or defeatNpc, which create a seat's random seal only when it has none.
 * redeem accepts an invitation only while its world, generation and seal still match the seat,
 * then assigns the winner and bumps the generation. resign also bumps the generation, so any
 * invitation issued before either change stops validating.
 */
package com.obtevan.demoniclegends.update19871;

import java.util.Objects;
import java.util.UUID;

public final class WarlordLedger131 {

    public static final int LIMIT = 7;

    public final UUID world;

    /**
     * The constructor fills every slot, so code here reads seats[i].holder without a null check on
     * the seat itself.
     */
    public final Seat[] seats =

            new Seat[LIMIT];

    public record Invitation(

            UUID world,

            int seat,

            long generation,

            UUID seal
    ) {}

    public record Result(

            boolean accepted,

            UUID former,

            String message
    ) {}


    public WarlordLedger131() {

        this(UUID.randomUUID());
    }


    public WarlordLedger131(

            UUID world
    ) {

        this.world =

                Objects.requireNonNull(world);

        for (int i = 0; i < LIMIT; i++) {

            seats[i] = new Seat();
        }
    }


    /**
     * Linear scan over all seven seats, returning the first seat whose holder equals player, or -1
     * when none does. A null player throws, because equals is called on it.
     */
    public int index(

            UUID player
    ) {

        for (int i = 0; i < LIMIT; i++) {

            if (player.equals(seats[i].holder)) {

                return i;
            }
        }

        return -1;
    }


    public boolean member(

            UUID player
    ) {

        return index(player) >= 0;
    }


    /**
     * A seat counts as occupied exactly when its holder is non-null, so the result ranges from 0
     * to LIMIT.
     */
    public int occupied() {

        int count = 0;

        for (Seat seat : seats) {

            if (seat.holder != null) count++;
        }

        return count;
    }


    /**
     * Out-of-range indexes give null rather than throwing. An existing seal is reused, so repeated
     * calls for the same seat return equal invitations until redeem or resign clears the seal and
     * bumps the generation.
     */
    public Invitation invitation(

            int index
    ) {

        if (index < 0
                || index >= LIMIT) {

            return null;
        }

        Seat seat =

                seats[index];

        if (seat.pending == null) {

            seat.pending =

                    UUID.randomUUID();
        }

        return new Invitation(

                world,

                index,

                seat.generation,

                seat.pending
        );
    }


    /**
     * A defeated player who holds no seat gives index -1, which invitation turns into null.
     */
    public Invitation defeatPlayer(

            UUID defeated
    ) {

        return invitation(

                index(defeated)
        );
    }


    /**
     * Prefers the requested seat when it is in range and empty, otherwise falls back to the
     * lowest-numbered empty seat. For example, with npcSeat 3 held and seats 0 and 5 empty, the
     * result is seat 0. Returns null when all seven seats are held.
     */
    public Invitation defeatNpc(

            int npcSeat
    ) {

        if (npcSeat >= 0
                && npcSeat < LIMIT
                && seats[npcSeat].holder == null) {

            return invitation(npcSeat);
        }

        for (int i = 0; i < LIMIT; i++) {

            if (seats[i].holder == null) {

                return invitation(i);
            }
        }

        return null;
    }


    /**
     * An invitation stays valid only while the seat's generation and seal both match it. If it was
     * issued at generation 4, it fails once a redeem or resign moves the seat to 5.
     */
    public boolean valid(

            Invitation invitation
    ) {

        if (invitation == null
                || !world.equals(invitation.world)
                || invitation.seat < 0
                || invitation.seat >= LIMIT) {

            return false;
        }

        Seat seat =

                seats[invitation.seat];

        return seat.generation

                == invitation.generation

                && seat.pending != null

                && seat.pending.equals(invitation.seal);
    }


    /**
     * The membership check comes first, so a current Warlord is refused even when holding a valid
     * invitation, and one player can never occupy two seats. On success, the displaced holder is
     * returned as former, which is null when the seat was empty.
     */
    public Result redeem(

            UUID winner,

            Invitation invitation,

            double powerToFreeze
    ) {

        if (member(winner)) {

            return new Result(

                    false,

                    null,

                    "You are already a Warlord."
            );
        }

        if (!valid(invitation)) {

            return new Result(

                    false,

                    null,

                    "This invitation is no longer valid."
            );
        }

        Seat seat =

                seats[invitation.seat];

        UUID former =

                seat.holder;

        seat.holder =

                winner;

        // Non-finite power becomes 0 and negative power is clamped to 0. For example, -5 stores 0
        // and 12.5 stores 12.5.
        seat.frozen =

                Double.isFinite(powerToFreeze)

                        ? Math.max(

                        0D,

                        powerToFreeze
                )

                        : 0D;

        /*
         * The seal is cleared only after
         * the seat has been assigned.
         */
        seat.pending =

                null;

        // Bumping the generation makes copies of the redeemed invitation fail valid even after a
        // later call issues the seat a new seal.
        seat.generation++;

        return new Result(

                true,

                former,

                "You have joined the Seven Warlords."
        );
    }


    /**
     * Returns false without changes for non-members. Otherwise the seat is emptied and its
     * generation bumped, so invitations issued for it beforehand no longer validate.
     */
    public boolean resign(

            UUID player
    ) {

        int index =

                index(player);

        if (index < 0) {

            return false;
        }

        Seat seat =

                seats[index];

        seat.holder =

                null;

        seat.frozen =

                0D;

        seat.pending =

                null;

        seat.generation++;

        return true;
    }


    /**
     * Mutable per-seat state. A null holder means the seat is free, and a null pending means no
     * invitation has been issued since the last change.
     */
    public static final class Seat {

        public UUID holder;

        public UUID pending;

        public double frozen;

        public long generation;
    }
}
