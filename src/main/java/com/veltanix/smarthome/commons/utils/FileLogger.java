/*
 * Writes log messages as lines in hourly files under the app's files directory in "logs", and
 * reads, lists and prunes those files. log appends one formatted line per call to the file for the
 * current hour. getLogFiles lists the files newest first. getLog reads them through
 * ReverseFileInputStream and rebuilds a chronological text of recent lines. cleanLogFiles deletes
 * files dated more than three days back. All of these use one static lock, so a write never
 * interleaves with listing, reading or deleting.
 */
package com.veltanix.smarthome.commons.utils;

import com.veltanix.smarthome.ApplicationContext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.base.BaseDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class FileLogger implements Log.Strategy {

    /**
     * Shared by every static method and by log, so file writes, listings, reads and deletions
     * happen one at a time.
     */
    private static final Object LOG_FILES_LOCK = new Object();
    private static       FileLogger instance   = new FileLogger();

    public static FileLogger getInstance() {
        return instance;
    }

    private FileLogger() {
        super();
    }

    /**
     * Only names that begin with a date in the "yyyy-MM-dd HH-mm" form are considered. A file is
     * deleted when that date is earlier than three days before now, so a file from an hour four
     * days ago goes. Names that don't parse are kept and noted at info level.
     */
    public static void cleanLogFiles(ApplicationContext context) {
        context.getFilesDir();

        synchronized (LOG_FILES_LOCK) {
            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File f, String name) {
                    try {
                        Date fileDate = new SimpleDateFormat("yyyy-MM-dd HH-mm", Locale.US).parse(name);
                        Calendar calendar = Calendar.getInstance();
                        // The three-day cutoff is recomputed for each file name checked.
                        calendar.add(Calendar.DAY_OF_YEAR, -3); // Keep logs for 3 days.
                        return fileDate.before(calendar.getTime());
                    } catch (ParseException e) {
                        Log.i("Not a log file of us: " + e.getMessage());
                        return false;
                    }
                }
            };

            // A missing logs directory gives an empty array, so nothing is deleted.
            File[] children = new File(ApplicationContext.getInstance().getFilesDir(), "logs").exists() ?
                    new File(ApplicationContext.getInstance().getFilesDir(), "logs").listFiles(filter) :
                    new File[0];

            for (File child : children) {
                if (!child.delete()) {
                    System.out.println("Unable to delete " + child.getAbsolutePath());
                }
            }
        }
    }

    /**
     * The names written by log have a fixed-width year-month-day-hour layout. Reverse
     * lexicographic order of the paths therefore puts the most recent hour first, which getLog
     * relies on.
     */
    public static File[] getLogFiles() {
        synchronized (LOG_FILES_LOCK) {
            File[] files = new File(ApplicationContext.getInstance().getFilesDir(), "logs").exists() ?
                    new File(ApplicationContext.getInstance().getFilesDir(), "logs").listFiles() :
                    new File[0];

            Arrays.sort(files, Collections.reverseOrder());
            return files;
        }
    }

    /**
     * The cutoff is now shifted once by the given period; a null filter leaves it at now. Lines
     * stamped at or after the cutoff are returned, joined with newlines, oldest first.
     */
    public static String getLog(Period filter) {
        List<String> lines = new ArrayList<>(180);
        BaseDateTime time = new DateTime();
        if (filter != null) {
            long cutoffMillis = time.getChronology().add(filter, time.getMillis(), 1);
            time = cutoffMillis != time.getMillis() ? new DateTime(cutoffMillis, time.getChronology()) : time;
        }

        synchronized (LOG_FILES_LOCK) {
            files:
            for (File file : getLogFiles()) {
                BufferedReader r = null;
                try {
                    // Files are read backwards, so the newest lines come first.
                    //noinspection IOStreamConstructor
                    r = new BufferedReader(new InputStreamReader(new ReverseFileInputStream(file), StandardCharsets.UTF_8));
                    String line;
                    while ((line = r.readLine()) != null) {
                        // Once more than 1000 lines are collected, reading of the current file
                        // stops, so at most 1001 lines are kept.
                        if (lines.size() > 1000) {
                            break;
                        }

                        try {
                            DateTimeFormatter parser = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS");
                            // The pattern is exactly 23 characters long. A line shorter than that,
                            // or whose start doesn't parse, lands in the catch below and is kept
                            // as it is.
                            String timestampText = line.substring(0, 23);
                            DateTime stamp = parser.parseDateTime(timestampText);
                            // Because newest lines come first, the first dated line older than the
                            // cutoff ends reading of every remaining file.
                            if (!stamp.isBefore(time)) {
                                lines.add(line);
                            } else {
                                // Everything after this line is older than the cutoff.
                                break files;
                            }
                        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                            Log.w("No date found in: " + line.trim());
                            lines.add(line);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (r != null) {
                        try {
                            r.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        StringBuilder sb = new StringBuilder();
        // Lines were gathered newest first, so walking the list backwards restores chronological
        // order.
        for (int i = lines.size() - 1; i >= 0; i--) {
            final String line = lines.get(i);
            sb.append(line).append("\n");
        }
        return sb.toString();
    }

    public static void logBundleDataSize() {
    }

    @Override
    public void log(Log.Priority priority, String tag, String message) {
        try {
            synchronized (LOG_FILES_LOCK) {
                String fullMessageLine = String.format(Locale.US, "%s %s/%s %s/%s: %s %s",
                        Log.getTimestamp(), Log.getProcessAndThreadIds(),
                        ApplicationContext.getInstance() == null ? "com.veltanix.test" : ApplicationContext.getInstance().getPackageName(),
                        priority, tag, Log.getThreadName(), message);
                // The "00" is literal text, so all messages within one hour share one file. At
                // 14:37 the name ends in "14-00", which cleanLogFiles can parse with its "HH-mm"
                // pattern.
                String fileName = new SimpleDateFormat("yyyy-MM-dd HH-00", Locale.US).format(new Date());

                BufferedWriter bw = null;
                try {
                    if (ApplicationContext.getInstance() == null) {
                        // Without a context there is no files directory, so the message is dropped.
                        return;
                    }
                    File dest = new File(ApplicationContext.getInstance().getFilesDir(), "logs");
                    if (!dest.exists()) {
                        // If the logs directory can't be created, the message is silently dropped.
                        if (!dest.mkdirs()) {
                            return;
                        }
                    }
                    File file = new File(dest, fileName);
                    // Append mode keeps the lines already written during this hour.
                    FileOutputStream fos = new FileOutputStream(file, true);
                    bw = new BufferedWriter(new OutputStreamWriter(fos, StandardCharsets.UTF_8));
                    bw.write(fullMessageLine);
                    bw.newLine();
                    bw.flush();
                } finally {
                    if (bw != null) {
                        bw.close();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
