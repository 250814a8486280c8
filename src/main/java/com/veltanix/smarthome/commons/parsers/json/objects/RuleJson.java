/*
 * Builds a Rule model from a parsed "scenario" record. Id, name and data version are always
 * copied. Group, group type, hidden, disabled and version are copied from the smart-device block
 * only when it is present. No other record data is read.
 */
package com.veltanix.smarthome.commons.parsers.json.objects;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.EntityProvider;
import com.veltanix.smarthome.commons.models.Rule;

public final class RuleJson extends EntityJson {

    @Override
    public Entity toEntity(EntityProvider entityProvider) {
        Rule rule = new Rule();

        rule.id = id;
        rule.setName(name);

        rule.dataVersion = version;

        if (smartDeviceInfo != null) {
            rule.groupId = smartDeviceInfo.group;
            rule.groupType = smartDeviceInfo.groupType;
            rule.hidden = smartDeviceInfo.hidden;
            rule.disabledInUi = smartDeviceInfo.disabled;
            rule.smdVersion = smartDeviceInfo.version;
        }

        return rule;
    }

}
