package com.veltanix.smarthome.commons.models.cloud;

/**
 * Parameters of p1.php action=aggregated_reports; the answer is read by {@link EnergyReport}.
 */
public final class EnergyReport2 {

    /**
     * Spacing of the readings in a report, sent as the precision parameter.
     */
    public enum Precision {
        MINUTE("minute"),
        HOUR("hour"),
        DAY("day");

        public final String value;

        Precision(String value) {
            this.value = value;
        }
    }
}
