/*
 * Turns a list of entities into a new list of their id fields. Order and duplicates are kept, and
 * an empty input gives an empty list.
 */
package com.veltanix.smarthome.commons.utils;

import com.veltanix.smarthome.commons.models.Entity;

import java.util.ArrayList;
import java.util.List;

public final class Entities
{

    public static List<Long> toIdList(List<? extends Entity> entities)
    {
        List<Long> ids = new ArrayList<>();
        for (Entity entity : entities)
        {
            ids.add(entity.id);
        }
        return ids;
    }

}
