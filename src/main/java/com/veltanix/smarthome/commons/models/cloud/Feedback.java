package com.veltanix.smarthome.commons.models.cloud;

import com.veltanix.smarthome.commons.utils.FileLogger;
import com.veltanix.smarthome.commons.utils.StandardCharsets;

import org.joda.time.Period;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A feedback report for log.php. It is sent as Gson JSON, e.g.
 * <pre>
 * { "fileName": "feedback_20240101_120000.txt", "type": "BUG", "tag": "DEVICES", "message": "..." }
 * </pre>
 * encrypted with AES/CBC under {@link #LOG_KEY}; long messages go in several parts that share
 * fileName, type and tag.
 */
public final class Feedback {

    /**
     * AES-128 key of feedback reports, shared with log.php: the ASCII bytes of "smarthome-logkey".
     */
    public static final byte[] LOG_KEY = "smarthome-logkey".getBytes(StandardCharsets.UTF_8);

    public enum Topic {
        GENERAL,
        ACCOUNT,
        DEVICES,
        SCENES,
        RULES,
        SECURITY,
        ENERGY,
        CAMERAS,
        SETTINGS
    }

    public enum Type {
        BUG,
        SUGGESTION,
        QUESTION
    }

    public final String fileName;
    public final Type type;
    public final Topic tag;
    public final String message;

    public Feedback(String fileName, Type type, Topic tag, String message) {
        this.fileName = fileName;
        this.type = type;
        this.tag = tag;
        this.message = message;
    }

    /**
     * A report named after the current time whose message is the user's summary followed by the
     * app's log of the last hour.
     */
    public static Feedback createFeedback(Topic topic, Type type, String summary) {
        String fileName = String.format("feedback_%s.txt", new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()));
        String message = summary + "\n\n" + FileLogger.getLog(Period.hours(-1));
        return new Feedback(fileName, type, topic, message);
    }
}
