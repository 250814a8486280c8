/*
 * Carries a single long id, which stays 0 when the JSON omits it.
 */
package com.veltanix.smarthome.commons.parsers.json.objects;

public class DeleteJson {

    public long id;

}
