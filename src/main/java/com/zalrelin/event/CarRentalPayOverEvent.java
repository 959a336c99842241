/*
 * Empty marker type with no fields; it conveys meaning through its class alone.
 */
package com.zalrelin.event;

public class CarRentalPayOverEvent {
}
