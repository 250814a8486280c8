/*
 * Deletes rules one at a time. For each rule, DeleteEntity removes it on the gateway and from the
 * home with the usages check on, then the rule row is deleted. A failure stops the loop and leaves
 * earlier rules deleted.
 */
package com.veltanix.smarthome.commons.business;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.Rule;

import java.util.Arrays;
import java.util.Collection;

public final class DeleteRule {
    private Collection<Rule> rules;

    public DeleteRule(Rule... rules) {
        this(Arrays.asList(rules));
    }

    public DeleteRule(Collection<Rule> rules) {
        this.rules = rules;
    }

    public final void execute() throws Exception {
        for (Rule rule : this.rules) {
            DeleteEntity deletion = new DeleteEntity(rule);
            deletion.execute();
            // The home is read after the delete only to get its id for the rule-row removal.
            Home home = ApplicationContext.getInstance().getSmartHomeContext().home;
            ApplicationContext.getInstance().database.ruleDao.delete(home.id, rule.id);
        }
    }
}
