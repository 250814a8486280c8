/*
 * Coordinates a home's rule list. Public methods queue private Runnable jobs on the shared
 * executor, except getRules, which answers from the shared cache once it is marked complete and
 * otherwise loads from the local database. Jobs talk to the gateway, the database and the cache,
 * then report through a private EventBus. Rule lists and State values are posted sticky, so an
 * observer that subscribes later still receives the latest. Delete results, control failures and
 * the state-refresh finish are posted plainly and reach only current subscribers. cleanUp drops
 * the sticky data once no List subscriber is left.
 */
package com.veltanix.smarthome.ics2000.features.rules;

import android.os.Looper;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.Cache;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.controllers.Injection;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.exceptions.GeneralTaskException;
import com.veltanix.smarthome.commons.exceptions.MessageDataTooBigException;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.actions.IAction;
import com.veltanix.smarthome.commons.models.cloud.Update;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.net.HttpResponse;
import com.veltanix.smarthome.commons.parsers.json.CloudParser;
import com.veltanix.smarthome.commons.parsers.json.EntityParser;
import com.veltanix.smarthome.commons.utils.Debugging;
import com.veltanix.smarthome.commons.utils.Entities;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.utils.MainThread;

import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.greenrobot.eventbus.EventBus;

public final class RulesController {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares one bus, cache and executor.
     */
    private static RulesController INSTANCE = new RulesController();

    /**
     * Shared with other code through Injection; its rulesComplete flag decides whether getRules
     * reads the cache or the database.
     */
    private Cache cache = Injection.CACHE;
    private ExecutorService executor = Injection.EXECUTOR;
    /**
     * A private bus rather than the default one, so only objects passed to subscribe receive these
     * events.
     */
    private final EventBus eventBus = new EventBus();

    public static synchronized RulesController getInstance() {
        return INSTANCE;
    }

    private RulesController() {
        Log.d(this + " constructed", Log.Category.RULES);
    }

    /**
     * A complete cache is posted as returned, without the sort publish(long) applies. Otherwise
     * the database load is queued when called on the main thread, keeping it off the UI. On any
     * other thread it runs inline while this lock is held, so other synchronized calls wait until
     * the load ends.
     */
    public final synchronized void getRules(long homeId) {
        Log.d(this + " getRules", Log.Category.RULES);

        if (cache.rulesComplete) {
            publish(cache.getRules(homeId));
        } else {
            FetchRules fetchRules = new FetchRules(homeId);

            if (Looper.myLooper() == Looper.getMainLooper()) {
                executor.submit(fetchRules);
            } else {
                fetchRules.run();
            }
        }
    }

    public final synchronized void updateStates(long homeId, List<Rule> rules) {
        Log.d(this + " updateStates " + rules, Log.Category.RULES);

        // An empty list starts no job, so no UpdateFinishedEvent follows.
        if (!rules.isEmpty()) {
            executor.submit(new UpdateRuleStates(homeId, rules));
        }
    }

    /**
     * No callback; the outcome shows only in the republished rule list.
     */
    public final synchronized void create(long homeId, Rule... rules) {
        create(null, null, homeId, rules);
    }

    /**
     * AddRules keeps callback and mainThread through weak references; if either has been
     * collected, results are dropped without notice.
     */
    public final synchronized void create(UpdateCallback callback, MainThread mainThread, long homeId, Rule... rules) {
        Log.d(this + " create " + Arrays.toString(rules), Log.Category.RULES);
        executor.submit(new AddRules(homeId, mainThread, callback, rules));
    }

    public final synchronized void update(long homeId, Rule rule) {
        // Id 0 marks a rule the gateway has not acknowledged; AddRules resets failed rules to 0,
        // so such a rule is created instead of updated.
        if (rule.id == 0L) {
            create(homeId, rule);
        } else {
            Log.d(this + " update " + rule, Log.Category.RULES);
            executor.submit(new UpdateRule(homeId, rule));
        }
    }

    public final synchronized void updateNames(long homeId, Map<Rule, String> updates) {
        Log.d(this + " updateNames: " + updates, Log.Category.RULES);
        executor.submit(new UpdateRuleNames(homeId, updates));
    }

    /**
     * The result arrives as DeleteSuccess or DeleteFailed; deletion posts no State.
     */
    public final synchronized void delete(long homeId, Rule rule) {
        Log.d(this + " delete " + rule, Log.Category.RULES);
        executor.submit(new DeleteRule(homeId, rule));
    }

    public final synchronized void subscribe(Object observer) {
        Log.d(this + " subscribe " + observer);
        eventBus.register(observer);
    }

    public final synchronized void unsubscribe(Object observer) {
        Log.d(this + " unsubscribe " + observer);
        eventBus.unregister(observer);
    }

    public final synchronized void cleanUp() {
        // Sticky lists and states are dropped only when no subscriber for List events remains, so
        // a later subscriber gets no stale list.
        if (!eventBus.hasSubscriberForEvent(List.class)) {
            clear();
        }
    }

    public final void clear() {
        Log.d(this + " clear", Log.Category.RULES);
        // Removes every sticky event, both rule lists and State values.
        eventBus.removeAllStickyEvents();
    }

    private synchronized void setState(State state) {
        publish(state);
    }

    /**
     * Sticky, so each State replaces the previous one as the value a new subscriber receives.
     */
    private synchronized void publish(State state) {
        Log.d(this + " publish " + state);
        eventBus.postSticky(state);
    }

    private synchronized void publish(List<Rule> rules) {
        Log.d(this + " publish " + rules);
        eventBus.postSticky(rules);
    }

    private synchronized void publish(long homeId) {
        // Copies before sorting so the cache's own list keeps its order; Rule's natural ordering
        // decides the sort.
        List<Rule> rules = new ArrayList<>(cache.getRules(homeId));
        Collections.sort(rules);

        Log.d(this + " publish " + rules);
        eventBus.postSticky(rules);
    }

    private synchronized void publishUpdateFinished() {
        Log.d(this + " publishUpdateFinished");

        // Not sticky: only observers registered at this moment get it.
        eventBus.post(new UpdateFinishedEvent());
    }

    private synchronized void publishControlFailed(int errorCode) {
        Log.d(this + " publishControlFailed " + errorCode);
        ControlFailedEvent event = new ControlFailedEvent();
        event.errorCode = errorCode;
        eventBus.post(event);
    }

    private synchronized void publishDeleteSuccess(Rule rule) {
        Log.d(this + " publishDeleteSuccess");
        eventBus.post(new DeleteSuccess(rule));
    }

    private synchronized void publishDeleteFailed(int errorCode) {
        Log.d(this + " publishDeleteFailed");
        eventBus.post(new DeleteFailed(errorCode));
    }

    @Override
    public final String toString() {
        return "RulesController";
    }

    /**
     * Each job except DeleteRule and UpdateRuleStates posts its value on start and IDLE when done.
     */
    public enum State {
        IDLE,
        FETCHING,
        ADDING,
        UPDATING,
        DELETING,
    }

    public interface UpdateCallback {
        public void onRuleUpdated();
        public void onRuleUpdateFailed(int errorCode);
    }

    /**
     * Sends new rules to the gateway one at a time and, for each acknowledged rule, stores it in
     * the home, the database and the cache.
     */
    private final class AddRules implements Runnable {
        long homeId;
        Rule[] rules;
        WeakReference<UpdateCallback> callbackWeakReference;
        WeakReference<MainThread> mainThreadWeakReference;

        public AddRules(long homeId, MainThread mainThread, UpdateCallback callback, Rule... rules) {
            this.homeId = homeId;
            this.mainThreadWeakReference = new WeakReference<>(mainThread);
            this.callbackWeakReference = new WeakReference<>(callback);
            this.rules = rules;
        }

        @Override
        public final void run() {
            setState(State.ADDING);

            Rule pending = null;
            try {
                SmartHomeContext context = ApplicationContext.getInstance().getSmartHomeContext();
                Home home = context.home;
                Gateway gateway = context.gateway;

                for (Rule rule : rules) {
                    // A temporary id from the home is set before sending. pending remembers the
                    // rule until it is acknowledged, so an exception mid-send resets its id to 0
                    // below.
                    rule.id = context.home.getTemporaryId();
                    pending = rule;

                    Message message = new MessageFactory(gateway).create(rule);
                    message.setVersion(home.versions);

                    message = ApplicationContext.getInstance().getGatewayControl().send(message);

                    // On acknowledgement the gateway's entity id replaces the temporary one, and
                    // the returned versions become the rule's and the home's.
                    if (message.isAcknowledge()) {
                        rule.id = message.getEntityId();
                        pending = null;
                        rule.update(message.getVersions());
                        rule.post(rule);

                        home.add(rule);
                        home.versions = message.getVersions();

                        Database database = context.database.db;

                        // Persisted as the rule, then its actions with their list index as
                        // position, then a state row, then the home's new versions.
                        database.ruleDao.create(home.id, rule);

                        List<IAction> actions = rule.getActions();
                        for (int i = 0; i < actions.size(); i++) {
                            IAction action = actions.get(i);
                            database.actionDao.create(home.id, rule, action, i);
                        }

                        database.stateDao.create(home.id, rule.id, 0, 1L);

                        database.homeDao.update(home);

                        // Stored under the homeId given to the job, not under home.id from the
                        // context.
                        cache.store(homeId, rule);

                        // Runs once per acknowledged rule, so creating three rules can call
                        // onRuleUpdated three times.
                        MainThread mainThread = mainThreadWeakReference.get();
                        final UpdateCallback callback = callbackWeakReference.get();
                        if(callback != null && mainThread != null) {
                            mainThread.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onRuleUpdated();
                                }
                            });
                        }

                    } else {
                        // A rejected rule gets id 0 back so update() would create it later; the
                        // loop goes on with the next rule.
                        rule.id = 0L;
                        invokeErrorCallback(message.getErrorCode());
                    }
                }
            } catch (GeneralTaskException e) {
                invokeErrorCallback(e.errorCode);
                e.printStackTrace();
            } catch (SocketTimeoutException e) {
                Log.d("R timeout");
                invokeErrorCallback(-3);
            } catch (InterruptedIOException e) {
                invokeErrorCallback(-2);
            } catch (MessageDataTooBigException e) {
                invokeErrorCallback(65);
                e.printStackTrace();
            } catch (UnknownHostException e) {
                invokeErrorCallback(114);
                e.printStackTrace();
            } catch (NullPointerException e) {
                invokeErrorCallback(64);
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                invokeErrorCallback(-1);
            }

            // The rule that was being sent when the exception hit loses its temporary id.
            if (pending != null) {
                pending.id = 0L;
            }

            // Republished on success and failure alike, so subscribers see the cache's current
            // list.
            RulesController.this.publish(homeId);
            setState(State.IDLE);
        }

        /**
         * The code is delivered on the UI thread, and only while both weak references still hold.
         */
        private void invokeErrorCallback(int errorCode) {
            MainThread mainThread = mainThreadWeakReference.get();
            final UpdateCallback callback = callbackWeakReference.get();
            if(callback != null && mainThread != null) {
                mainThread.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRuleUpdateFailed(errorCode);
                    }
                });
            }
        }
    }

    /**
     * Loads rules from the database, fills in their states and actions, seeds the cache and
     * publishes the list.
     */
    private final class FetchRules implements Runnable {
        long homeId;

        public FetchRules(long homeId) {
            this.homeId = homeId;
        }

        @Override
        public final void run() {
            setState(State.FETCHING);

            try {
                Database database = ApplicationContext.getInstance().database;
                HomeDataController controller = new HomeDataController(database, homeId);

                SmartHomeContext context = ApplicationContext.getInstance().getSmartHomeContext();
                Debugging.isDeveloper(context.account.email);

                List<Rule> rules = controller.db.ruleDao.getRules(controller.homeId);
                controller.initStates(rules);
                controller.initActions(rules);

                for (Rule rule : rules) {
                    rule.post(rule);
                }

                Collections.sort(rules);

                for (Rule rule : rules) {
                    // Rules already in the cache are left as they are, so objects changed in
                    // memory by other jobs are not overwritten. The list published below still
                    // holds the database objects.
                    if (cache.rules.get(new Cache.Entry(homeId, rule.id)) == null) {
                        cache.store(homeId, rule);
                    }
                }

                // Set even when some rules were already cached, so later getRules calls read only
                // the cache.
                cache.rulesComplete = true;

                // Thread.interrupted also clears the flag. An interrupted worker still fills the
                // cache but posts no list.
                if (!Thread.interrupted()) {
                    RulesController.this.publish(rules);
                }
            } catch (Exception e) {
                // Failures are only printed; the state still returns to IDLE and no list is
                // posted.
                e.printStackTrace();
            }

            setState(State.IDLE);
        }
    }

    /**
     * Delegates to UpdateRuleTask and turns a non-zero errorCode into a ControlFailedEvent; the
     * sorted list is republished either way.
     */
    private final class UpdateRule implements Runnable {
        long homeId;
        Rule rule;

        public UpdateRule(long homeId, Rule rule) {
            this.homeId = homeId;
            this.rule = rule;
        }

        @Override
        public final void run() {
            setState(State.UPDATING);

            UpdateRuleTask updateRuleTask = new UpdateRuleTask(homeId, rule, cache);
            updateRuleTask.run();
            if (updateRuleTask.errorCode != 0) {
                publishControlFailed(updateRuleTask.errorCode);
            }

            RulesController.this.publish(homeId);
            setState(State.IDLE);
        }
    }

    /**
     * Cache removal and the success event happen only after the delete has executed without
     * throwing. On failure the cache is unchanged and DeleteFailed carries the task's code, or -1
     * for any other exception.
     */
    public final class DeleteRule implements Runnable {
        long homeId;
        Rule rule;

        public DeleteRule(long homeId, Rule rule) {
            this.homeId = homeId;
            this.rule = rule;
        }

        @Override
        public final void run() {
            try {
                new com.veltanix.smarthome.commons.business.DeleteRule(rule).execute();

                cache.remove(homeId, rule);

                publish(homeId);
                publishDeleteSuccess(rule);
            } catch (GeneralTaskException e) {
                e.printStackTrace();
                publishDeleteFailed(e.errorCode);
            } catch (Exception e) {
                e.printStackTrace();
                publishDeleteFailed(-1);
            }
        }
    }

    public static final class DeleteFailed {
        /**
         * Package-private; the edit screen in this package reads it.
         */
        int errorCode;

        public DeleteFailed(int errorCode) {
            this.errorCode = errorCode;
        }
    }

    public final class DeleteSuccess {
        public Rule deleted;

        DeleteSuccess(Rule deleted) {
            this.deleted = deleted;
        }
    }

    public static final class UpdateFinishedEvent {

    }

    public static final class ControlFailedEvent {
        public int errorCode;
    }

    /**
     * Renames rules one gateway message at a time. Each message carries a frame number that
     * follows on from the previous reply.
     */
    private final class UpdateRuleNames implements Runnable {
        long homeId;
        Map<Rule, String> updates;

        public UpdateRuleNames(long homeId, Map<Rule, String> updates) {
            this.homeId = homeId;
            this.updates = updates;
        }

        @Override
        public final void run() {
            setState(State.UPDATING);

            try {
                SmartHomeContext context = ApplicationContext.getInstance().getSmartHomeContext();
                Home home = context.home;
                Gateway gateway = context.gateway;

                int frameNumber = 1;
                for (Map.Entry<Rule, String> update : updates.entrySet()) {
                    // Per-entry try, so one failed rename does not stop the rest; the outer catch
                    // covers failures before the loop.
                    try {
                        Rule rule = update.getKey();
                        // Set before MessageFactory builds the update from the rule.
                        rule.setName(update.getValue());

                        Message message = new MessageFactory(gateway).update(rule);
                        message.setFrameNumber(frameNumber);
                        message.setVersion(home.versions);

                        message = ApplicationContext.getInstance().getGatewayControl().send(message);

                        if (message.isAcknowledge()) {
                            rule.update(message.getVersions());
                            home.update(rule);
                            home.versions = message.getVersions();

                            Database database = context.database.db;
                            database.ruleDao.update(home.id, rule);

                            // Stored actions are deleted and rewritten from the rule's current
                            // list, each with its index as position.
                            database.actionDao.delete(home.id, rule);
                            List<IAction> actions = rule.getActions();
                            for (int i = 0; i < actions.size(); i++) {
                                IAction action = actions.get(i);

                                database.actionDao.create(home.id, rule, action, i);
                            }

                            database.homeDao.update(home);
                        } else {
                            publishControlFailed(message.getErrorCode());
                        }

                        // The next frame follows the reply's frame: a reply carrying frame 3 makes
                        // the next message use 4.
                        frameNumber = message.getFrameNumber() + 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // After an exception the counter moves by 2, so frame 1 becomes 3.
                        frameNumber += 2;
                        publishControlFailed(-1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                publishControlFailed(-1);
            }

            RulesController.this.publish(homeId);
            setState(State.IDLE);
        }
    }

    /**
     * Refreshes the active flag of the given rules from the cloud, then posts UpdateFinishedEvent
     * whether or not anything changed or failed.
     */
    private final class UpdateRuleStates implements Runnable {
        long homeId;
        List<Rule> rules;

        public UpdateRuleStates(long homeId, List<Rule> rules) {
            this.homeId = homeId;
            this.rules = rules;
        }

        @Override
        public final void run() {
            try {
                SmartHomeContext context = ApplicationContext.getInstance().getSmartHomeContext();

                Account account = context.account;
                Gateway gateway = context.gateway;

                HttpResponse response = HttpFactory.getUpdates(account, gateway, Entities.toIdList(rules)).execute();
                if (response.isOk()) {
                    // The body is parsed with the gateway's key, and the updates are turned into
                    // entities. A throwaway Home then allows lookup by id.
                    List<Update> updates = new CloudParser().fromJson(gateway.aesKey, response.body);
                    List<Entity> entities = new EntityParser().fromUpdates(updates, null);

                    Home remote = new Home();
                    remote.updateOrAdd(entities);

                    Database database = ApplicationContext.getInstance().database;
                    HomeDataController controller = new HomeDataController(database, homeId);
                    for (Rule rule : rules) {
                        Rule remoteRule = remote.get(rule.id, Rule.class);

                        // A remote copy is taken only if it is not older: local dataVersion 5
                        // against remote 4 is ignored, while 5 against 5 is accepted. Only the
                        // active flag is copied.
                        if (remoteRule != null && remoteRule.dataVersion >= rule.dataVersion) {
                            rule.active = remoteRule.active;
                            controller.updateEntityStub(rule);
                            rule.post(rule);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            RulesController.this.publishUpdateFinished();
        }
    }
}
