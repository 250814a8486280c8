/*
 * Packs and unpacks a colour effect setting held in one long: bit 29 selects the effect type, bit
 * 28 the direction, bits 16-27 the duration and bits 0-15 the hue, scaled from 0-360 degrees onto
 * 0-65535. The long constructor decodes this layout and toValue encodes it.
 */
package com.veltanix.smarthome.commons.models.actions;

public final class ColorEffectValue {
    public static final class Type {
        public static final int COLOR_LOOP = 1;
        public static final int DISCO = 2;

        private static final int[] VALUES = {COLOR_LOOP, DISCO};

        public static int[] values() {
            return VALUES.clone();
        }

        /**
         * Maps the one-bit wire value to a type constant: 0 gives COLOR_LOOP (1), 1 gives DISCO
         * (2), and any other input falls back to COLOR_LOOP.
         */
        public static int toValue(int val) {
            switch (val) {
                case 0:
                    return COLOR_LOOP;
                case 1:
                    return DISCO;
                default:
                    return COLOR_LOOP;
            }
        }

        protected Type() {}
    }

    public enum Direction {
        NORMAL,
        REVERSED;

        public static Direction toValue(int val) {
            switch (val) {
                case 0:
                    return NORMAL;
                case 1:
                    return REVERSED;
                default:
                    return NORMAL;
            }
        }
    }

    public int type;
    public Direction direction;
    public int duration;
    public float hue;

    public ColorEffectValue(int type, Direction direction, int duration, float hue) {
        this.type = type;
        this.direction = direction;
        this.duration = duration;
        this.hue = hue;
    }

    public ColorEffectValue(long value) {
        this.type = Type.toValue((int) ((value >> 29) & 0x01));
        this.direction = Direction.toValue((int) ((value >> 28) & 0x01));
        this.duration = ((int) (value >> 16)) & 0x0FFF;
        // Only the low 16 bits carry hue; for example 32767 gives 32767/65535*360, about 180
        // degrees.
        this.hue = ((((int) value) & 0xFFFF) / 65535.0f) * 360.0f;
    }

    public static ColorEffectValue fromValue(long value) {
        return new ColorEffectValue(value);
    }

    public final long toValue() {
        long result = 0;

        // Subtracting one turns COLOR_LOOP (1) into bit value 0 and DISCO (2) into 1, the reverse
        // of Type.toValue.
        result |= ((type-1) & 1) << 29;
        result |= (direction.ordinal() & 1) << 28;
        result |= duration << 16;
        result |= ((int)((hue/360.0f)*65535.0f));

        return result;
    }
}
