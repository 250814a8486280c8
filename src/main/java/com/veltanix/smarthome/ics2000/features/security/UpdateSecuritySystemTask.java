/*
 * Reconciles the stored security system with what its devices require, then pushes the result to
 * the gateway. call() first rejects device counts outside the allowed limits. For scenes, rules
 * and the area in turn, it builds the wanted set through SecuritySystemFactory and diffs it
 * against what the system holds. It then deletes obsolete entries, creates missing ones and
 * rewrites changed ones. Scenes are handled before rules because the rules are built from the
 * system's walkout scene, and at the end a disarmed state sequence is sent to the security module.
 */
package com.veltanix.smarthome.ics2000.features.security;

import android.content.Context;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.business.ControlEntity;
import com.veltanix.smarthome.commons.business.CreateArea;
import com.veltanix.smarthome.commons.business.CreateDevice;
import com.veltanix.smarthome.commons.business.CreateRule;
import com.veltanix.smarthome.commons.business.CreateScene;
import com.veltanix.smarthome.commons.business.DeleteArea;
import com.veltanix.smarthome.commons.business.DeleteDevice;
import com.veltanix.smarthome.commons.business.DeleteRule;
import com.veltanix.smarthome.commons.business.DeleteScene;
import com.veltanix.smarthome.commons.business.UpdateArea;
import com.veltanix.smarthome.commons.business.UpdateDevice;
import com.veltanix.smarthome.commons.business.UpdateScene;
import com.veltanix.smarthome.commons.controllers.Injection;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.exceptions.GeneralTaskException;
import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.Scene;
import com.veltanix.smarthome.commons.models.SecuritySystem;
import com.veltanix.smarthome.commons.models.SecuritySystemFactory;
import com.veltanix.smarthome.commons.models.actions.ActionSequence;
import com.veltanix.smarthome.commons.models.actions.IAction;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.security.ContactSensor;
import com.veltanix.smarthome.commons.models.devices.security.MotionSensor;
import com.veltanix.smarthome.commons.models.devices.security.RemoteControl;
import com.veltanix.smarthome.commons.models.devices.security.SecurityState;
import com.veltanix.smarthome.commons.models.devices.security.Siren;
import com.veltanix.smarthome.commons.models.devices.virtual.SecurityModule;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.commons.utils.Differences;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.utils.Task;
import com.veltanix.smarthome.ics2000.features.rules.UpdateRuleTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public final class UpdateSecuritySystemTask implements Callable<Void> {
	private Callback callback;
	private SecuritySystem securitySystem;
	
	/**
	 * Wraps the task in a Task whose onError hands the failure code and this security system to
	 * the callback's two-argument failure method.
	 */
	public static Runnable runnable(SecuritySystem securitySystem, Callback callback) {
		UpdateSecuritySystemTask callable = new UpdateSecuritySystemTask(securitySystem, callback);
		return new Task(callable) {
			@Override
			public void onError(int errorCode) {
				callback.onSecuritySystemUpdateFailed(errorCode, callable.securitySystem);
			}
		};
	}
	
	private UpdateSecuritySystemTask(SecuritySystem securitySystem, Callback callback) {
		this.securitySystem = securitySystem;
		this.callback = callback;
	}
	
	/**
	 * Deletes each entity on the gateway according to its type, then drops it from the local
	 * security system model; the model changes only after that entity's delete call returns
	 * without throwing.
	 */
	private <T extends Entity> void remove(Collection<T> obsoletes) throws Exception {
		for (T entity : obsoletes) {
			if (entity instanceof Area) {
				new DeleteArea(Arrays.asList((Area) entity), true).execute();
			}
			else if (entity instanceof Device) {
				new DeleteDevice((Device) entity).execute();
			}
			else if (entity instanceof Scene) {
				new DeleteScene(new Scene[] { (Scene) entity }).execute();
			}
			else if (entity instanceof Rule) {
				new DeleteRule((Rule) entity).execute();
			}
			
			securitySystem.remove(entity);
		}
	}
	
	/**
	 * Creates each entity on the gateway by type, posts it, then registers it in the matching
	 * security system collection. SecurityModule is tested before Device, so a module is only
	 * warned about and never appended to the device list.
	 */
	private <T extends Entity> void create(Collection<T> missings) throws Exception {
		for (T entity : missings) {
			if (entity instanceof Area) {
				new CreateArea((Area) entity, ApplicationContext.getInstance().getGatewayControl()).execute();
			}
			else if (entity instanceof Device) {
				new CreateDevice((Device) entity).execute();
			}
			else if (entity instanceof Scene) {
				new CreateScene((Scene) entity, ApplicationContext.getInstance().getGatewayControl()).execute();
			}
			else if (entity instanceof Rule) {
				new CreateRule((Rule) entity, ApplicationContext.getInstance().getGatewayControl()).execute();
			}
			
			entity.post(entity);
			
			// Register the created entity in the security system
			if (entity instanceof Area) {
				securitySystem.add((Area) entity);
			}
			else if (entity instanceof SecurityModule) {
				Log.w("Use securitySystem.setSecurityModule(securityModule) instead!");
			}
			else if (entity instanceof Device) {
				securitySystem.devices.add((Device) entity);
			}
			else if (entity instanceof Scene) {
				securitySystem.add((Scene) entity);
			}
			else if (entity instanceof Rule) {
				securitySystem.add((Rule) entity);
			}
			else {
				Log.e("SecuritySystem cannot add " + entity);
			}
		}
	}
	
	/**
	 * For each changed entity, finds the first wanted entity that the identity comparator reports
	 * as equal, copies its values in while keeping the stored id, and rewrites it; the break means
	 * any later matches in entities are ignored.
	 */
	private static <T extends Entity> void update(Collection<T> incorrects, Collection<T> entities, Comparator<T> identity) throws Exception {
		for (T entity : incorrects) {
			for (T value : entities) {
				if (identity.compare(entity, value) == 0) {
					long id = entity.id;
					entity.consume(value);
					// consume would otherwise replace the id with that of the freshly built
					// entity, cutting the link to the stored record.
					entity.id = id; // Restore the id
					
					if (entity instanceof Area) {
						new UpdateArea((Area) entity).execute();
					}
					else if (entity instanceof Device) {
						new UpdateDevice((Device) entity).execute();
					}
					else if (entity instanceof Scene) {
						UpdateScene update = new UpdateScene((Scene) entity);
						SmartHomeContext context = ApplicationContext.getInstance().getSmartHomeContext();
						Home home = context.home;
						Gateway gateway = context.gateway;
						
						// Scenes are updated inline: the update message carries the home's current
						// versions and must be acknowledged, otherwise its error code is thrown as
						// a GeneralTaskException before the database is touched.
						Message message = new MessageFactory(gateway).update(update.scene);
						message.setVersion(home.versions);
						
						message = ApplicationContext.getInstance().getGatewayControl().send(message);
						if (!message.isAcknowledge()) {
							throw new GeneralTaskException(message.getErrorCode());
						}
						
						// The versions from the reply become the new versions of both the scene
						// and the home, so the next message starts from them.
						update.scene.update(message.getVersions());
						home.versions = message.getVersions();
						
						Database database = ApplicationContext.getInstance().database;
						database.sceneDao.update(home.id, update.scene);
						// Stored actions are deleted and then recreated with their list index, so
						// the database keeps the scene's action order.
						database.actionDao.delete(home.id, update.scene);
						
						Map<Integer, Long> states = update.scene.states;
						for (int key : states.keySet()) {
							database.stateDao.create(home.id, update.scene.id, key, states.get(key));
						}
						
						List<IAction> actions = update.scene.getActions();
						for (int index = 0; index < actions.size(); index++) {
							IAction action = actions.get(index);
							database.actionDao.create(home.id, update.scene, action, index);
						}
						
						database.homeDao.update(home);
					}
					else if (entity instanceof Rule) {
						Home home = ApplicationContext.getInstance().getSmartHomeContext().home;
						new UpdateRuleTask(home.id, (Rule) entity, Injection.CACHE).run();
					}
					
					break;
				}
			}
		}
	}
	
	@Override
	public Void call() throws Exception {
		// Check if there are any sirens
		if (securitySystem.getDevices(Siren.class).size() == 0) {
			callback.onSecuritySystemUpdateFailed(8388609);
			return null;
		}
		else if (securitySystem.getDevices(RemoteControl.class).size() > 7) {
			callback.onSecuritySystemUpdateFailed(8388611);
			return null;
		}
		else if (securitySystem.getDevices(ContactSensor.class).size() > 9) {
			callback.onSecuritySystemUpdateFailed(8388612);
			return null;
		}
		else if (securitySystem.getDevices(MotionSensor.class).size() > 9) {
			callback.onSecuritySystemUpdateFailed(8388613);
			return null;
		}
		
		SecurityModule securityModule = securitySystem.securityModule;
		List<Entity> entities = securitySystem.devices;
		
		// Compute the right walkout scene
		List<Scene> walkouts = Collections.singletonList(SecuritySystemFactory.createWalkoutScene(securityModule, entities));
		
		Differences<Scene> sceneResult = com.veltanix.smarthome.commons.utils.Collections.diff(
			securitySystem.scenes,
			walkouts,
			SecuritySystem.SCENE_IDENTITY,
			SecuritySystem.SCENE_EQUALITY);
		
		sceneResult.log("scenes", Log.Category.SECURITY);
		remove(sceneResult.obsoletes);
		create(sceneResult.missing);
		update(sceneResult.incorrect, walkouts, SecuritySystem.SCENE_IDENTITY);
		
		// Compute the right rules		
		List<Rule> rules = SecuritySystemFactory.createRules(securityModule, entities, securitySystem.getWalkoutScene(), false);
		Differences<Rule> ruleResult = com.veltanix.smarthome.commons.utils.Collections.diff(
			securitySystem.rules,
			rules,
			SecuritySystem.RULE_IDENTITY,
			SecuritySystem.RULE_EQUALITY);
		
		ruleResult.log("rules", Log.Category.SECURITY);
		remove(ruleResult.obsoletes);
		create(ruleResult.missing);
		update(ruleResult.incorrect, rules, SecuritySystem.RULE_IDENTITY);
		
		// Transfer the area & calculate differences
		Area area = SecuritySystemFactory.createArea(securityModule, entities);
		Area originalArea = securitySystem.getArea();
		
		if (originalArea != null) {
			// The freshly built area takes the stored area's id, so an update keeps pointing at
			// the same record.
			area.id = originalArea.id;
		}
		
		List<Area> areas = Collections.singletonList(area);
		Differences<Area> areaResult = com.veltanix.smarthome.commons.utils.Collections.diff(
			securitySystem.areas,
			areas,
			SecuritySystem.AREA_IDENTITY,
			SecuritySystem.AREA_EQUALITY);
		
		areaResult.log("areas", Log.Category.SECURITY);
		remove(areaResult.obsoletes);
		create(areaResult.missing);
		update(areaResult.incorrect, areas, SecuritySystem.AREA_IDENTITY);
		
		// Make sure the system is in its correct state
		boolean contactSensor = securitySystem.containsDevices(ContactSensor.class);
		boolean motionSensor = securitySystem.containsDevices(MotionSensor.class);
		
		// Seventeen values: DISARMED first, then states 1 to 4 kept from the module only if a
		// contact sensor exists, states 5 and 6 only if a motion sensor exists, and ten zeros. A
		// missing sensor type forces its states to 0.
		List<Long> stateArray = new ArrayList<Long>();
		stateArray.add(SecurityState.DISARMED.value);
		stateArray.add(contactSensor ? securityModule.getState(1, 0L) : 0L);
		stateArray.add(contactSensor ? securityModule.getState(2, 0L) : 0L);
		stateArray.add(contactSensor ? securityModule.getState(3, 0L) : 0L);
		stateArray.add(contactSensor ? securityModule.getState(4, 0L) : 0L);		
		stateArray.add(motionSensor ? securityModule.getState(5, 0L) : 0L);
		stateArray.add(motionSensor ? securityModule.getState(6, 0L) : 0L);
		stateArray.add(0L);
		stateArray.add(0L);
		stateArray.add(0L);
		stateArray.add(0L);
		stateArray.add(0L);
		stateArray.add(0L);
		stateArray.add(0L);
		stateArray.add(0L);
		stateArray.add(0L);
		stateArray.add(0L);
		
		ActionSequence sequence = ActionSequence.createSequence(securityModule, stateArray);
		new ControlEntity(sequence)
			.execute();
		
		// Reached only when every step above ran without throwing; an exception leaves call()
		// before this point, so success is never reported after a failed gateway call.
		callback.onSecuritySystemUpdated(securitySystem);
		return null;
	}
	
	/**
	 * Callback for updating the security system
	 */
	public interface Callback {
		void onSecuritySystemUpdated(SecuritySystem securitySystem);
		/**
		 * The one-argument form is used by call() for limit failures; the two-argument form comes
		 * from the Task's onError with the security system attached.
		 */
		void onSecuritySystemUpdateFailed(int errorCode);
		void onSecuritySystemUpdateFailed(int errorCode, SecuritySystem securitySystem);
	}
	
	/**
	 * Error handler of the update
	 */
	public static final class ErrorHandler extends com.veltanix.smarthome.commons.utils.ErrorHandler {
		public ErrorHandler(Context context) {
			super(context);
		}

		@Override
		public void showDialog(int errorCode) {
			// Maps the known limit codes to specific alert dialogs sharing one title and passes
			// every other code to the base handler.
			switch (errorCode) {
			case 8388609:
				Dialogs.createAlertDialog(R.string.unable_to_configure_system, R.string.security_missing_siren, context).show();
				break;
			case 8388610:
				Dialogs.createAlertDialog(R.string.unable_to_configure_system, R.string.security_too_many_sirens, context).show();
				break;
			case 8388611:
				Dialogs.createAlertDialog(R.string.unable_to_configure_system, R.string.security_too_many_remotes, context).show();
				break;
			case 8388612:
				Dialogs.createAlertDialog(R.string.unable_to_configure_system, R.string.security_too_many_contact_sensors, context).show();
				break;
			case 8388613:
				Dialogs.createAlertDialog(R.string.unable_to_configure_system, R.string.security_too_many_motion_sensors, context).show();
				break;
				
			default:
				super.showDialog(errorCode);
				break;
			}
		}
	}
}
