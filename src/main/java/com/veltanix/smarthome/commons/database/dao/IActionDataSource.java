package com.veltanix.smarthome.commons.database.dao;

import com.veltanix.smarthome.commons.models.ActionContainer;
import com.veltanix.smarthome.commons.models.actions.IAction;

import java.util.Map;

/**
 * Template interface definition for action data sources.
 */
public interface IActionDataSource<T> {

	/**
	 * Creates a new action in the home.
	 *
	 * @param homeId		The ID of the home.
	 * @param container		The action container.
	 * @param action		The action to create.
	 * @param order			The order with which the action will appear in the list of actions.
	 */
	void create(long homeId, ActionContainer container, T action, int order);

	/**
	 * Retrieves all the actions associated to an action container from the home.
	 *
	 * @param  homeId		The ID of the home.
	 * @param  container	The action container.
	 * @return A map from order to action.
	 */
	Map<Integer, IAction> get(long homeId, ActionContainer container);

}
