package com.obtevan.demoniclegends.update19871;

/**
 * Lets an Imu instance clear its own final-phase state when ImuFinal131.finish ends the phase.
 */
public interface ImuReset131 {
    void resetFinal131();
}
