/*
 * Saves user edits to an area. It compares the modified area with the original, renames each
 * entity whose name changed, and sends an area update through UpdateAreaTask only when the order
 * differs. This object is its own UpdateAreaTask callback. Per-entity error codes collect in
 * errors and reach the caller together with the area, while a critical rename code ends the run
 * through onAreaAndDevicesUpdateFailed.
 */
package com.veltanix.smarthome.ics2000.features.devices;

import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.utils.Task;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public final class UpdateAreaAndDevicesTask implements UpdateAreaTask.Callback, Callable {
	/**
	 * Set by the rename failure callback; a non-null value stops the rename loop.
	 */
	Integer criticalError;
	/**
	 * Insertion order keeps errors in the order they occurred.
	 */
	LinkedHashMap<Entity, Integer> errors = new LinkedHashMap<>();

	private Area original;

	public static Runnable runnable(Area original, Area modified, Callback callback) {
		UpdateAreaAndDevicesTask task = new UpdateAreaAndDevicesTask(original, modified, callback);
		return new Task(task) {
			@Override
			public final void onError(int errorCode) {
				callback.onAreaAndDevicesUpdateFailed(errorCode);
			}
		};
	}

	private Area area;
	private Callback callback;

	private UpdateAreaAndDevicesTask(Area original, Area modified, Callback callback) {
		this.original = original;
		this.area = modified;
		this.callback = callback;
	}

	@Override
	public final void onAreaUpdated(Area newArea) {
		// The single-argument callback signals a full success with no errors recorded.
		if (errors.isEmpty()) {
			callback.onAreaAndDevicesUpdated(newArea);
			return;
		}

		callback.onAreaAndDevicesUpdated(newArea, errors);
	}

	@Override
	public final void onAreaUpdateFailed(int errorCode) {
		// An area update failure is reported through onAreaAndDevicesUpdated, with the area as the
		// error key, not through onAreaAndDevicesUpdateFailed.
		errors.put(area, errorCode);
		callback.onAreaAndDevicesUpdated(area, errors);
	}

	@Override
	public final Object call() throws Exception {
		// An unmodified area is reported back at once, without any gateway requests.
		boolean hasBeenModified = !area.isEqualTo(original);
		if (!hasBeenModified) {
			callback.onAreaAndDevicesUpdated(area);
			return null;
		}

		Map<Entity, String> newNames = new HashMap<>();
		for (final Entity entity : area.entities) {
			// Matching relies on Entity.equals, so entities missing from the original are skipped,
			// and the original instance becomes the rename key.
			int i = original.entities.indexOf(entity);
			if (i != -1) {
				Entity old = original.entities.get(i);
				String name = entity.getName();
				if (!name.equals(old.getName())) {
					newNames.put(old, name);
				}
			}
		}
		// Renames run in HashMap iteration order, which is not defined.
		for (final Entity entity : newNames.keySet()) {
			String newName = newNames.get(entity);
			RenameEntityTask.runnable(entity, newName, new RenameEntityTask.Callback() {

				@Override
				public final void onRenameSuccess() {}

				@Override
				public final void onRenameFailed(int errorCode) {
					errors.put(entity, errorCode);

					// these errors abort the remaining updates
					if (errorCode == 240
							|| errorCode == -3
							|| errorCode == 115) {
						criticalError = errorCode;
					}
				}

			}).run();

			// Checked after each rename, so the renames that remain are skipped once a critical
			// code has been recorded.
			if (criticalError != null) {
				callback.onAreaAndDevicesUpdateFailed(criticalError);
				return null;
			}
		}

		boolean areaOrderModified = !area.equalsAreaOrder(original);
		// With the order unchanged, no area update is sent, and onAreaUpdated reports any
		// non-critical rename errors.
		if (!areaOrderModified) {
			onAreaUpdated(area);
			return null;
		}

		UpdateAreaTask.runnable(area, this).run();
		return null;
	}

	public interface Callback {

		void onAreaAndDevicesUpdated(Area area, Map<Entity, Integer> errors);

		void onAreaAndDevicesUpdated(Area area);

		void onAreaAndDevicesUpdateFailed(int errorCode);
	}
}
