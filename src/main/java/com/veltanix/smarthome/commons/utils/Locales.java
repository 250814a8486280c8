package com.veltanix.smarthome.commons.utils;

import com.veltanix.smarthome.ApplicationContext;

import java.util.Currency;
import java.util.Locale;

public final class Locales {

    /**
     * @return whether the text equals the string resource as the app shows it in the current locale.
     */
    public static boolean equalsLocalizedResource(String text, int resId) {
        return ApplicationContext.getInstance().getString(resId).equals(text);
    }

    /**
     * @return the symbol of the currency of the locale's country, as written in that locale.
     */
    public static String getCurrencySymbol(Locale locale) {
        return Currency.getInstance(locale).getSymbol(locale);
    }
}
