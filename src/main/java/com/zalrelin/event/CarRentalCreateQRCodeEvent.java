/*
 * Empty marker type with no fields or behaviour; only its class carries meaning.
 */
package com.zalrelin.event;

public class CarRentalCreateQRCodeEvent {
}
