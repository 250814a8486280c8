/*
 * Display helpers for entities: getIcon and getName fall back to the unknown icon and string when
 * given null. getAreaName runs a visitor that records an area name only for devices and groups.
 */
package com.veltanix.smarthome.commons.models;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.devices.Device;

import java.util.ArrayList;
import java.util.List;

public final class EntityUtil {

  /**
   * Ids keep the order of the input list, and duplicates are kept.
   */
  public static List<Long> createIdList(List<? extends Entity> entities) {
    List<Long> ids = new ArrayList<>();
    for (Entity entity : entities) {
      ids.add(entity.id);
    }
    return ids;
  }

  /**
   * @param entity may be null
   */
  public static int getIcon(Entity entity) {
    return entity == null ? R.drawable.icon_unknown : entity.getIcon();
  }

  /**
   * @param entity may be null
   */
  public static String getName(Entity entity) {
    return entity == null ? ApplicationContext.getInstance().getString(R.string.unknown) : entity.getName();

  }

  /**
   * Single-use visitor whose visit methods fill subtitle only for devices and groups; for other
   * kinds it stays null.
   */
  private static final class GetAreaName implements EntityVisitor {

    @Override
    public void visit(Scene scene) { }

    @Override
    public void visit(Rule rule) { }

    @Override
    public void visit(Device device) {
      // A device without an area yields null rather than throwing.
      subtitle = device.area == null ? null : device.area.getName();
    }

    @Override
    public void visit(Group group) {
      subtitle = group.area == null ? null : group.area.getName();
    }

    @Override
    public void visit(Area area) { }

    @Override
    public void visit(Zone zone) { }

    private String subtitle;
  }

  /**
   * if Entity is something other than a Device or Group it returns null
   */
  public static String getAreaName(Entity entity) {
    // Unlike getIcon and getName, a null entity here throws, because accept is called on it.
    GetAreaName getAreaName = new GetAreaName();
    entity.accept(getAreaName);
    return getAreaName.subtitle;
  }

}
