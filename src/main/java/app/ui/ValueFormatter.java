/*
 * Turns a value into display text according to the variant. Every variant except 2 writes an
 * Integer in decimal, and variant 2 writes a Byte as two hex digits.
 */
package app.ui;

import java.util.Arrays;

import kotlin.jvm.functions.Function1;

public final class ValueFormatter implements Function1 {
    public final int variant;

    public ValueFormatter(int variant) {
        this.variant = variant;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                // These branches cast to Integer, so any other argument type throws
                // ClassCastException.
                return String.valueOf(((Integer) obj).intValue());
            case 1:
                return String.valueOf(((Integer) obj).intValue());
            // A negative byte such as -1 prints as ff, because %x formats a negative Byte by
            // adding 256 first.
            case 2:
                // Two lowercase hex digits for a byte value.
                return String.format("%02x", Arrays.copyOf(new Object[]{(Byte) obj}, 1));
            case 3:
                return String.valueOf(((Integer) obj).intValue());
            default:
                return String.valueOf(((Integer) obj).intValue());
        }
    }
}
