package com.veltanix.smarthome.commons.models.components;

import com.veltanix.smarthome.commons.models.actions.Action;

import java.io.Serializable;

public interface IChimeComponent extends Serializable {

    Action ring();
}
