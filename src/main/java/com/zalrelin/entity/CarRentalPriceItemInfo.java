/*
 * Holds one labelled price line for a car rental: its name, label and unit text.
 */
package com.zalrelin.entity;

import java.io.Serializable;

public class CarRentalPriceItemInfo implements Serializable{
    public String name;
    public String label;
    public String unit;
}
