/*
 * Holds final car-rental charge figures as ints: the final amount, the amount and the overtime
 * amount.
 */
package com.zalrelin.entity;

import java.io.Serializable;

public class PreCarRentalFinalInfo implements Serializable {
    public int finalAmount;
    public int amount;
    public int overtimeAmount;
}
