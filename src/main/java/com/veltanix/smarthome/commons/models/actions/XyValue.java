/*
 * Converts between a long and a Yxy colour whose first component is fixed at 1. x and y are 16-bit
 * fractions of Bytes.MAX_VALUE_U_INT_16. The constructor reads y from bytes 0-1 and x from bytes
 * 2-3 of the unpacked value.
 */
package com.veltanix.smarthome.commons.models.actions;

import com.veltanix.smarthome.commons.utils.Bytes;
import com.veltanix.smarthome.commons.utils.color.Yxy;

public final class XyValue {
    public static XyValue fromValue(long value) {
        return new XyValue(value);
    }

    public Yxy color;

    public XyValue(Yxy color) {
        this.color = color;
    }

    private XyValue(long value) {
        final byte[] bytes = new byte[4];
        Bytes.insertUnsignedInt32(bytes, 0, value);

        final float x = (float) Bytes.toInt(bytes[2], bytes[3]) / Bytes.MAX_VALUE_U_INT_16;
        final float y = (float) Bytes.toInt(bytes[0], bytes[1]) / Bytes.MAX_VALUE_U_INT_16;

        this.color = new Yxy(1f, x, y);
    }

    public final long toValue() {
        final int x = (int) (this.color.x * Bytes.MAX_VALUE_U_INT_16);
        final int y = (int) (this.color.y * Bytes.MAX_VALUE_U_INT_16);

        final byte[] bytes = new byte[4];
        Bytes.insertUnsignedInt16(bytes, 0, x);
        Bytes.insertUnsignedInt16(bytes, 2, y);

        // The halves are passed in swapped order, y's bytes 2-3 before x's bytes 0-1, so y comes
        // first as in the layout the long constructor reads.
        return Bytes.toLong(bytes[2], bytes[3], bytes[0], bytes[1]);
    }
}
