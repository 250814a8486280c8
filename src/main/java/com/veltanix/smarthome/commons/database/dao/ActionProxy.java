/*
 * Routes each action to the data source for its concrete type when saving, and deletes a
 * container's actions through the base ActionDataSource. The constructor builds all data sources
 * on one database and gives the group source the same entity source instance. It then registers
 * them in the insertion-ordered map that create searches.
 */
package com.veltanix.smarthome.commons.database.dao;

import android.database.sqlite.SQLiteDatabase;

import com.veltanix.smarthome.commons.models.ActionContainer;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.Delay;
import com.veltanix.smarthome.commons.models.actions.GroupAction;
import com.veltanix.smarthome.commons.models.actions.IAction;
import com.veltanix.smarthome.commons.models.actions.Notification;
import com.veltanix.smarthome.commons.models.actions.RandomDelay;
import com.veltanix.smarthome.commons.utils.Classes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ActionProxy
{
    /**
     * The four type-specific data sources (entity, group, delay and notification), kept in a list
     * for callers that need to go through each of them.
     */
    public List<IActionDataSource> actionDaos;
    private ActionDataSource actionDao;
    private Map<Class<? extends IAction>, IActionDataSource> map;

    public ActionProxy(SQLiteDatabase database)
    {
        actionDao = new ActionDataSource(database);
        EntityActionDataSource entityActionDao = new EntityActionDataSource(database);
        GroupActionDataSource groupActionDao = new GroupActionDataSource(database, entityActionDao);
        DelayDataSource delayActionDao = new DelayDataSource(database);
        NotificationDataSource notificationDao = new NotificationDataSource(database);

        actionDaos = new ArrayList<>();
        actionDaos.add(entityActionDao);
        actionDaos.add(groupActionDao);
        actionDaos.add(delayActionDao);
        actionDaos.add(notificationDao);

        // Ordered from most to least specific action class
        map = new LinkedHashMap<>();
        map.put(RandomDelay.class, delayActionDao);
        map.put(Delay.class, delayActionDao);
        map.put(Notification.class, notificationDao);
        map.put(GroupAction.class, groupActionDao);
        map.put(Action.class, entityActionDao);
    }

    public final void create(long homeId, ActionContainer container, IAction action, int order)
    {
        IActionDataSource dataSource = null;
        // LinkedHashMap iterates in insertion order, so the first key that
        // Classes.isAssignableFrom accepts wins. RandomDelay and Delay both lead to the delay
        // source, which tells them apart itself when it writes its random flag.
        for (Class actionClass : map.keySet())
            if (Classes.isAssignableFrom(action, actionClass))
            {
                dataSource = map.get(actionClass);
                break;
            }
        if (dataSource == null)
            dataSource = map.get(IAction.class);

        dataSource.create(homeId, container, action, order);
    }

    public final void delete(long homeId, ActionContainer container)
    {
        actionDao.delete(homeId, container);
    }
}
