package com.veltanix.smarthome.commons.utils.color;

public final class Hsv {
    /***
     * <pre>
     * 0 (R=255, G=0, B=0) -> Red
     * 60 (R=255, G=255, B=0) -> Yellow
     * 120 (R=0, G=255, B=0) -> Green
     * 180 (R=0, G=255, B=255) -> Cyan
     * 240 (R=0, G=0, B=255) -> Blue
     * 300 (R=255, G=0, B=255) - > Magenta
     * </pre>
     */
    public float hue;
    public float saturation;
    public float value;

    public Hsv(float hue, float saturation, float value) {
        // Hue is reduced modulo 360, so 360 and 720 both become 0.
        this.hue = hue % 360.0f;
        this.saturation = saturation;
        this.value = value;
    }

    public final Rgb toRgb() {

        // Example: hue 30 with saturation 1 and value 1 gives chroma 1, x 0.5 and m 0, so the
        // result is Rgb(255, 127, 0).
        float chroma = this.value * this.saturation;

        float sector = this.hue / 60.0f;

        float x = chroma * (1.0f - Math.abs(sector % 2 - 1));
        float m = value - chroma;

        // Each case places them according to the 60 degree sector.
        int max = (int) ((chroma + m) * 255.0f);
        int mid = (int) ((x + m) * 255.0f);
        int min = (int) (m * 255.0f);

        switch ((int) sector) {
            // Sector 6 is a hue of exactly 360 set through the public field, and it matches sector
            // 0.
            case 6:
            case 0:
                return new Rgb(max, mid, min);
            case 1:
                return new Rgb(mid, max, min);
            case 2:
                return new Rgb(min, max, mid);
            case 3:
                return new Rgb(min, mid, max);
            case 4:
                return new Rgb(mid, min, max);
            // Sector 5, from 300 up to 360 degrees, lands here.
            default:
                return new Rgb(max, min, mid);
        }
    }
}
