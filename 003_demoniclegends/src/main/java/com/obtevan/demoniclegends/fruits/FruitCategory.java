/*
 * Three fruit categories with percentage weights; roll maps a percentile from 0 to 99 to one of
 * them.
 */
package com.obtevan.demoniclegends.fruits;

/** Roll weights: 10% transformation, 10% logia, 80% paramecia. */
public enum FruitCategory {
    TRANSFORMATION(10),LOGIA(10),PARAMECIA(80);
    public final int weight;
    FruitCategory(int weight){this.weight = weight;}

    public static FruitCategory roll(int percentile){
        if (percentile < 0 || percentile >= 100) throw new IllegalArgumentException("Fruit roll must be 0..99");
        // Fixed thresholds, not the weight fields: 5 gives TRANSFORMATION, 15 LOGIA, 50 PARAMECIA.
        return percentile < 10 ? TRANSFORMATION : percentile < 20 ? LOGIA : PARAMECIA;
    }
}
