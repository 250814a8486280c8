/*
 * Decides whether the signed-in account belongs to a developer by comparing its email, ignoring
 * case, with a fixed list of 29 addresses built once when the class loads. isDeveloper consults
 * the whole list, while isSuperDeveloper accepts only two addresses. Both read the account through
 * the application's SmartHomeContext and return false when there is no context or no account.
 */
package com.veltanix.smarthome.commons.utils;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;

import java.util.ArrayList;
import java.util.List;

public final class Debugging {

    /**
     * Filled only in the static initializer and never changed afterwards, since it is private and
     * no method here writes to it; entry order does not affect results.
     */
    private static final List<String> developerEmailAddresses;

    static {
        developerEmailAddresses = new ArrayList<>();

        developerEmailAddresses.add("developer01@mail.example");
        developerEmailAddresses.add("developer02@mail.example");
        developerEmailAddresses.add("developer03@mail.example");
        developerEmailAddresses.add("developer04@mail.example");
        developerEmailAddresses.add("developer05@mail.example");
        developerEmailAddresses.add("developer06@mail.example");
        developerEmailAddresses.add("developer07@mail.example");
        developerEmailAddresses.add("developer08@mail.example");
        developerEmailAddresses.add("developer09@mail.example");
        developerEmailAddresses.add("developer10@mail.example");
        developerEmailAddresses.add("developer11@mail.example");
        developerEmailAddresses.add("developer12@mail.example");
        developerEmailAddresses.add("developer13@mail.example");
        developerEmailAddresses.add("developer14@mail.example");
        developerEmailAddresses.add("developer15@mail.example");
        developerEmailAddresses.add("developer16@mail.example");
        developerEmailAddresses.add("developer17@mail.example");
        developerEmailAddresses.add("developer18@mail.example");
        developerEmailAddresses.add("developer19@mail.example");
        developerEmailAddresses.add("developer20@mail.example");
        developerEmailAddresses.add("developer21@mail.example");
        developerEmailAddresses.add("developer22@mail.example");
        developerEmailAddresses.add("developer23@mail.example");
        developerEmailAddresses.add("developer24@mail.example");
        developerEmailAddresses.add("developer25@mail.example");
        developerEmailAddresses.add("developer26@mail.example");
        developerEmailAddresses.add("developer27@mail.example");
        developerEmailAddresses.add("developer28@mail.example");
        developerEmailAddresses.add("developer29@mail.example");
    }

    /**
     * Only two addresses from the list count here. This returns false when there is no smart-home
     * context, even after getSmartHomeContext tried to rebuild it, or no account.
     */
    public static boolean isSuperDeveloper() {
        SmartHomeContext context = ApplicationContext.getInstance().getSmartHomeContext();
        if (context == null || context.account == null) {
            return false;
        }
        return "developer18@mail.example".equalsIgnoreCase(context.account.email)
                || "developer07@mail.example".equalsIgnoreCase(context.account.email);
    }

    public static boolean isDeveloper() {
        ApplicationContext app = ApplicationContext.getInstance();

        // Checked first so the lookup happens only when a context already exists, unlike
        // isSuperDeveloper, which calls getSmartHomeContext directly and may cause it to be
        // rebuilt.
        if (app.hasSmartHomeContext()) {
            SmartHomeContext context = app.getSmartHomeContext();
            // A context can still lack an account, which gives false.
            return app.hasSmartHomeContext() &&
                    context != null &&
                    context.account != null &&
                    isDeveloper(context.account.email);
        }

        return false;
    }

    public static boolean isDeveloper(String emailAddress) {
        // Linear, case-insensitive scan. A null address never matches, since equalsIgnoreCase
        // returns false for null, and an address that differs from an entry only in letter case
        // returns true.
        for (String emailAddressEntry : developerEmailAddresses) {
            if (emailAddressEntry.equalsIgnoreCase(emailAddress)) {
                return true;
            }
        }

        return false;
    }
}
