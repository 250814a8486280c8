package com.veltanix.smarthome.commons.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.ics1000.controllers.GatewayController;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Strings specific utility methods.
 * 
 */
public final class Strings {
    /** A text with the link it points to, inserted by {@link #format(String, Hyperlink...)}. */
    public static final class Hyperlink {

        /** The text. */
        String text;

        /** The link. */
        String link;

        /**
         * Instantiates a new link.
         * 
         * @param text
         * @param link
         */
        public Hyperlink(int text, String link) {
            // The text is resolved from resources once, at construction.
            this.text = ApplicationContext.getInstance().getString(text);
            this.link = link;
        }

        public Hyperlink(String text, String link) {
            this.text = text;
            this.link = link;
        }
    }

    /**
     * Checks if is str is null or empty.
     * 
     * @param str the str to be checked or null
     * @return true if str is null or zero length <br/>
     *         false otherwise
     */
    public static boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0)
            return true;
        else
            return false;
    }

    /**
     * Composes a String representing the version of the application.
     * 
     * @param context A context instance.
     * @param controller The gateway controller
     * @return A String with the version of the application.
     */
    public static String getVersionString(Context context, GatewayController controller) {
        // These placeholders remain when the package lookup fails: "x.x.x" and build 0.
        String versionName = "x.x.x", firmwareVer;
        int buildVersion = 0;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
            buildVersion = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // keep the default version values
        }

        // The firmware part is appended only when the controller reports a non-empty version.
        // Locale.US keeps the digits of the build number ASCII.
        if (TextUtils.isEmpty(firmwareVer = controller.getFirmwareVersion())) {
            return String.format(Locale.US, "%s %s %s %d", context.getString(R.string.version), versionName, context.getString(R.string.build), buildVersion);
        } else {
            return String.format(Locale.US, "%s %s %s %d - %s %s %s", context.getString(R.string.version), versionName, context.getString(R.string.build), buildVersion, context.getString(R.string.ics_1000), context.getString(R.string.firmware), firmwareVer);
        }
    }

    /**
     * Makes the first letter of a {@link String} uppercase.
     * 
     * @param s The {@link String} to be converted.
     * @return The resulting {@link String}.
     */
    public static String capitalizeFirstLetter(String s) {
        // Null and "" are returned unchanged. toUpperCase uses the default locale.
        return TextUtils.isEmpty(s) ? s : s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    public static String padRight(String s, int n) {
        if (s.length() > n) {
            s = s.substring(0, n);
        }
        // n must be positive. Text longer than n is cut to n characters and shorter text is padded
        // with spaces, e.g. ("abc", 5) gives "abc  " and ("abcdef", 3) gives "abc".
        return String.format("%1$-" + n + "s", s);
    }

    /**
     * Repeat a String n times
     * 
     * @param s The string to repeat
     * @param amount The number of times to repeat
     * @return The total String
     */
    public static String repeat(String s, int amount) {
        StringBuilder sb = new StringBuilder();
        // An amount of 0 or less yields "".
        for (int i = 0; i < amount; i++) {
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Counts occurrences of a given regular expression.
     * 
     * @param text String to search into
     * @param regularExpression The regulare expression, e.g. "a" or "a|b|c".
     * @return The amount of occurrences
     */
    private static int countOccurrences(final String text, final String regularExpression) {
        final Pattern p = Pattern.compile(regularExpression);
        final Matcher regexMatcher = p.matcher(text);

        int occurrenceCount = 0;
        while (regexMatcher.find()) {
            occurrenceCount++;
        }
        return occurrenceCount;
    }

    /**
     * Formats a string containing a bunch of %1$s,%2$s,... with {@link Hyperlink}s and returns Spannable String with click handlers on those hyperlinks.
     * 
     * @param stringId string id to format
     * @param params The hyperlinks which will be used to insert in the string id instead of the %-indicators
     * @return String with hyperlinks or the original string
     */
    public static Spannable format(final int stringId, final Hyperlink... params) {
        return format(ApplicationContext.getInstance().getString(stringId), params);
    }

    /**
     * Formats a string containing a bunch of %1$s,%2$s,... with {@link Hyperlink}s and returns Spannable String with click handlers on those hyperlinks.
     * 
     * @param str String to format
     * @param params The hyperlinks which will be used to insert in the string id instead of the %-indicators
     * @return String with hyperlinks or the original string
     */
    public static Spannable format(final String str, final Hyperlink... params) {
        // An empty text, an empty params array or a text without placeholders comes back as plain
        // text with no spans.
        if (params.length == 0 || str.isEmpty()) {
            return new SpannableStringBuilder(str);
        }

        // regex all occurrences of %s, %1$s, %2$s, etc.
        final String regex = "%([0-9]{1,2}\\$)?s";
        if (countOccurrences(str, regex) == 0) {
            return new SpannableStringBuilder(str);
        }

        final Matcher matcher = Pattern.compile(regex).matcher(str);
        final SpannableStringBuilder ssb = new SpannableStringBuilder();

        int segmentStart = 0;
        // find() is evaluated before the params check, so the loop stops at whichever runs out
        // first: unmatched placeholders stay in the text as written, and extra hyperlinks are
        // dropped.
        for (int i = 0; matcher.find() && i < params.length; i++) {
            ssb.append(str.substring(segmentStart, matcher.start()));
            segmentStart = matcher.end();

            final Hyperlink p = params[i];

            final int start = ssb.length();
            ssb.append(p.text);

            // Create the click handler
            final URLSpan span = new URLSpan(p.link);
            // The span covers only the inserted hyperlink text.
            ssb.setSpan(span, start, ssb.length(), 0);
        }
        // Appends the tail after the last replaced placeholder. For example, "See %1$s or %2$s"
        // with one hyperlink gives "See <link> or %2$s".
        ssb.append(str.substring(segmentStart, str.length()));

        return ssb;
    }
}
