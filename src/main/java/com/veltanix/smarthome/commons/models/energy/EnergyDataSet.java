package com.veltanix.smarthome.commons.models.energy;

import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Used to store energy meter data.
 */
public final class EnergyDataSet {
	/**
	 * Defines an entry within this data set, ordered by timestamp.
	 */
	public static final class Entry implements Comparable {
		/**
		 * Equality, hash and ordering use the timestamp only, never the value.
		 */
		long timestamp;
		float value;
		
		@Override
		public int compareTo(Object another) {
			Entry other = (Entry) another;
			if (other.timestamp == this.timestamp) {
				return 0;
			}
			return (other.timestamp > this.timestamp) ? -1 : 1;
		}

		public Entry(long timestamp, float value) {
			this.timestamp = timestamp;
			this.value = value;
		}

		@Override
		public int hashCode() {
			return 33 * (3 + Long.valueOf(this.timestamp).hashCode());
		}

		@Override
		public boolean equals(Object o) {
			// standard equality checking
			if (o == this) {
				return true;
			}

			// instance type evaluation
			if (!(o instanceof Entry)) {
				return false;
			}

			// cast object first
			Entry otherEntry = (Entry) o;

			// compare by timestamp
			return this.timestamp == otherEntry.timestamp;
		}
	}
	
	private SortedSet<Entry> entries;
	
	/** 
	 * Constructs an empty data set.
	 */
	public EnergyDataSet() {
		entries = Collections.synchronizedSortedSet(new TreeSet<Entry>());
	}
	
	/** Adds an entry to this data set at the given timestamp, with the given energy value. */
	public final void add(long timestamp, float value) {
		// An entry with an existing timestamp is not added, so the value stored first is kept.
		entries.add(new Entry(timestamp, value));
	}
	
	/** Adds the entries from the given data set to this data set. */
	public final void addAll(EnergyDataSet dataset) {
		// Entries whose timestamps already exist here are skipped, not overwritten.
		entries.addAll(dataset.entries);
	}
	
	/** Returns true if this data set is empty. */
	public final boolean isEmpty() {
		return entries.isEmpty();
	}
	
	/** 
	 * Returns the difference between the values at the two given timestamps,
	 * or 0 when there is not enough data.
	 */
	public final float getDifference(long from, long to) {
		Float diff = null;
		// Needs at least two entries, a requested range that overlaps the data, and to not before
		// from. Otherwise the result is 0.
		synchronized (entries) {
			if (entries.size() >= 2 && to >= entries.first().timestamp && from <= entries.last().timestamp) {
				if (to >= from) {
					Entry a = getEntry(to);
					Entry b = getEntry(from);
					diff = a.value - b.value;
				}
			}
		}
		if (diff == null) {
			return 0;
		}
		return diff;
	}
	
	// Returns the entry at the given timestamp, linearly interpolated between neighbours if needed.
	private Entry getEntry(long timestamp) {
		Entry previous = null;
		for (Entry entry : entries) {
			if (entry.timestamp == timestamp) {
				return entry;
			}
			if (entry.timestamp > timestamp) {
				if (previous != null) {
					// Linear interpolation between neighbours. With entries (100, 10) and (200,
					// 30), timestamp 150 gives 10 + 20 / 100 × 50 = 20.
					double factor = (entry.value - previous.value) / (double) (entry.timestamp - previous.timestamp);
					factor *= (timestamp - previous.timestamp);
					factor += previous.value;
					return new Entry(timestamp, (float) factor);
				} else {
					// A timestamp before the first entry takes the first entry's value.
					return entry;
				}
			}
			previous = entry;
		}
		
		// A timestamp after the last entry takes the last entry's value.
		return entries.last();
	}
}
