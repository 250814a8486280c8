/*
 * Identifies a chart by energy type, time period and subject, so it can serve as a map or set key.
 * equals compares the three fields by reference, and hashCode combines their hashes.
 */
package com.veltanix.smarthome.ics2000.features.energy;

import java.util.Locale;

public final class ChartDescriptor {

	//region Fields

	EnergyType energyType;
	TimePeriod timePeriod;
	Subject subject;

	//endregion

	//region Constructor

	public ChartDescriptor(EnergyType energyType, TimePeriod timePeriod, Subject subject) {
		this.energyType = energyType;
		this.timePeriod = timePeriod;
		this.subject = subject;
	}

	//endregion

	//region Object Overrides

	@Override
	public int hashCode() {
		// Throws if any field is null. Example: field hashes 1, 2 and 3 give 1 + 66 + 21 = 88.
		return this.energyType.hashCode() + 33 * this.timePeriod.hashCode() + 7 * this.subject.hashCode();
	}

	@Override
	public boolean equals(Object object) {
		if (object == this) {
			return true;
		}

		if (object instanceof ChartDescriptor) {
			ChartDescriptor chartDescriptor = (ChartDescriptor) object;
			// Uses ==, so two descriptors match only when they hold the very same three instances.
			return this.energyType == chartDescriptor.energyType &&
					this.timePeriod == chartDescriptor.timePeriod &&
					this.subject == chartDescriptor.subject;
		}

		return false;
	}

	@Override
	public String toString() {
		return String.format(Locale.US, "(%s, %s, %s)", this.energyType, this.timePeriod, this.subject);
	}

	//endregion
}
