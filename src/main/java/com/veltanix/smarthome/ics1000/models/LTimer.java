/*
 * Holds one scheduled timer for the lighting controller. It stores the timer's name, time code,
 * date range, day and month masks, and its target, which is either a device command in cmd or an
 * event name. A timer comes from a !FiP message parsed by the string constructor, from explicit
 * fields, or from defaults set one hour ahead, and getCommand writes the same fields back into
 * that message layout. The other methods turn the fields into display text (time, days, months,
 * date range, target name, action label) or into a Calendar. In both, time codes 92 to 99 are
 * resolved against dawn and dusk.
 */
package com.veltanix.smarthome.ics1000.models;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.controllers.LightwaveRFController;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.ics1000.controllers.ICS1000DataController;

import java.util.Calendar;

public final class LTimer {

    /**
     * Quoted timer identifier; the no-argument constructor fills it with a
     * year-month-day-hour-minute-second stamp of the moment one hour ahead.
     */
    public String name;

    //Possible values:
    //
    //92 = Dawn - Minutes (* 5)
    //93 = Dawn + Minutes (* 5)
    //94 = Dusk - Minutes (* 5)
    //95 = Dusk + Minutes (* 5)
    //96 = Dawn - Minutes (* 30) (Where 0 is Dawn. 1 is Dawn minus 30 minutes. E.g. 6 would be Dawn minus 3 hours.)
    //97 = Dawn + Minutes (* 30) (Where 0 is Dawn. 1 is Dawn plus 30 minutes. E.g. 6 would be Dawn plus 3 hours.)
    //98 = Dusk - Minutes (* 30) (Where 0 is Dusk. 1 is Dusk minus 30 minutes. E.g. 6 would be Dusk minus 3 hours.)
    //99 = Dusk+minutes (* 30) (Where 0 is Dusk. 1 is Dusk plus 30 minutes. E.g. 6 would be Dusk plus 3 hours.)
    public String time;

    //Uses format: dd/mm/yy
    public String start_date;

    //Same format as start_date
    public String end_date;

    /**
     * Device command used when event_name is empty; getCommand adds a leading '!' if it lacks one,
     * and getActionString splits an optional ',time' suffix off it.
     */
    public String cmd;

    /**
     * When non-empty, the timer targets this event instead of cmd, and isEvent, getCommand and
     * getDisplayName all check it first.
     */
    public String event_name;
    /**
     * Only the Event constructor sets this, and it leaves event_name untouched.
     */
    public Event event;

    /**
     * Seven-character mask starting with Monday; any character other than 'x' enables that weekday
     * in getDaysString, and an empty string means no days.
     */
    public String days = "mtwtfss";
    /**
     * Twelve-character mask starting with January; getMonthsString reads every one of the twelve
     * positions, so a non-empty mask must be at least that long.
     */
    public String months = "jfmamjjasond";

    //message format: !FiP"TimerName"=action,Ttime,Sstart_date,Eend_date,Ddays,Mmonths
    public LTimer(String msg, boolean active) {

        // Every response should have [Fi] in it
        if(msg.indexOf("FiP") == -1 ) return;

        //Check if name available, should be first
        int quoteIndex = msg.indexOf('"');
        // With no "FiP" or no quote, the object keeps its initial state: name, time and dates
        // null, days and months at their initial masks, and active false.
        if(quoteIndex == -1) return;
        // Keeps everything after the opening quote, e.g. !FiP"Wake"=!R1D2F1,T07:00 becomes
        // Wake"=!R1D2F1,T07:00.
        msg = msg.substring(quoteIndex + 1); //Timer name and on

        // The name runs up to the closing quote; without one, indexOf returns -1 and substring
        // throws.
        this.name = msg.substring(0, msg.indexOf('"'));

        // Drops the name and the '=' so only the comma-separated arguments remain; if there is no
        // '=', indexOf gives -1 and the whole remainder is kept.
        msg = msg.substring(msg.indexOf('=') + 1);
        String[] args = msg.split(",");
        for (int i = 0; i < args.length; i++) {
            // The first character picks the field; an empty argument, as from ",,", makes
            // substring throw.
            String arg = args[i].substring(0, 1);
            if(arg.equals("T")) {
                time = args[i].substring(1);
                continue;
            } else if(arg.equals("S")) {
                start_date = args[i].substring(1);

                // Keeps only the part before the first '|', so an argument like Sdd/mm/yy|rest
                // stores just dd/mm/yy.
                String[] date = start_date.split("\\|");
                if(date.length > 1)
                    start_date = date[0];

                continue;
            } else if(arg.equals("E")) {
                end_date = args[i].substring(1);

                String[] date = end_date.split("\\|");
                if(date.length > 1)
                    end_date = date[0];

                continue;
            } else if(arg.equals("W")) {
                // W and D both fill the day mask, so whichever appears later in the message wins.
                days = args[i].substring(1);
                continue;
            } else if(arg.equals("D")) {
                days = args[i].substring(1);
                continue;
            } else if(arg.equals("M")) {
                months = args[i].substring(1);
                continue;
            }

            // An argument with no known letter is the action; a quoted one such as !FqP"Party"
            // yields Party by cutting after the first quote and dropping the last character.
            quoteIndex = args[i].indexOf('"');
            String action = quoteIndex != -1 ? args[i].substring(quoteIndex + 1,args[i].length() - 1) : args[i];

            if (action.equals("") || action.length() <= 0)
                continue;

            // Actions starting with '!' are device commands and anything else is an event name; a
            // later action replaces an earlier one of the same kind.
            if(action.charAt(0) == '!') {
                //Device
                this.cmd = action;
            }  else {
                //Event
                this.event_name = action;
            }

        }
        // Reached only when parsing got past the name, so the early returns above leave active
        // false.
        this.active = active;
    }

    public LTimer(String name, String event_name, String time, String start_date,
                  String end_date,String cmd,String days, String months, boolean active) {
        // Copies every value as given, with no defaults, so null days or months stay null.
        this.name = name;
        this.event_name = event_name;
        this.time = time;
        this.start_date = start_date;
        this.end_date = end_date;
        this.cmd = cmd;
        this.days = days;
        this.months = months;
        this.active = active;
    }

    public LTimer(Event event) {
        // Takes the one-hour-ahead defaults and attaches the event object; event_name stays null,
        // so isEvent still returns false.
        this();
        this.event = event;
    }

    public LTimer() {
        Calendar c = Calendar.getInstance();
        // Adding one hour moves the instant forward and rolls into the next day when needed, e.g.
        // 23:30 becomes 00:30 with the date advanced.
        c.add(Calendar.HOUR,1);
        time = String.format("%02d:%02d", c
                .get(Calendar.HOUR_OF_DAY), c
                .get(Calendar.MINUTE));
        // Writes the start date in the two-digit dd/mm/yy form that the date parsers in this class
        // expect, with 2000 taken off the year.
        start_date = String.format("%02d/%02d/%02d",c
                .get(Calendar.DAY_OF_MONTH),c
                .get(Calendar.MONTH) + 1,c
                .get(Calendar.YEAR) - 2000);
        // Builds the name as a timestamp ending in hour, minute and second, e.g. a moment of
        // 15:05:09 gives a name ending in 150509.
        name = String.format("%d%02d%02d%02d%02d%02d",c
                .get(Calendar.YEAR),c
                .get(Calendar.MONTH) + 1,c
                .get(Calendar.DAY_OF_MONTH),c
                .get(Calendar.HOUR_OF_DAY),c
                .get(Calendar.MINUTE),c
                .get(Calendar.SECOND));


        // New timers start active, unlike a message that fails to parse.
        active = true;
    }

    /**
     * Tells whether the timer runs; getCommand leaves it out of the message string.
     */
    public boolean active;

    /**
     * Returns unformatted string of the Timer object for the lightwave API.
     */
    public String getCommand() {
        // Builds !FiP"name"= followed by the target and the optional ,T ,S ,E ,D and ,M parts,
        // skipping null or empty ones, in the layout the parsing constructor reads.
        String cmd = String.format("!FiP\"%s\"=",name);

        // An event target takes priority over cmd.
        if(event_name == null || event_name.equals("")) {
            // With neither target there is nothing to send, so the result is an empty string.
            if (this.cmd == null) {
                return "";
            } else {
                cmd += this.cmd.charAt(0) != '!' ? "!" : "";
                // Commands longer than 16 characters are cut to their first 15; a command of
                // exactly 16 passes through whole.
                cmd += this.cmd.length() > 16 ? this.cmd.substring(0,15) :this.cmd;
            }
        } else {
            // Writes the event target as !FqP"event", cutting names longer than 16 characters to
            // 15 in the same way.
            cmd += "!FqP\"" +
                    (event_name.length() > 16 ? event_name.substring(0,15) + "\"" : event_name + "\"");
        }

        if(time != null && !time.equals(""))
            cmd += ",T" + time;

        if(start_date != null && !start_date.equals(""))
            cmd += ",S" + start_date;

        if(end_date != null && !end_date.equals(""))
            cmd += ",E" + end_date;

        // Always writes the mask under D, even when it was parsed from a W argument.
        if(this.days != null && !days.equals(""))
            cmd += ",D" + days;

        if(this.months != null && !months.equals(""))
            cmd += ",M" + months;

        return cmd;
    }

    public String getTimeString() {
        String timeString = "";
        // Input without exactly one colon yields an empty string, and a non-numeric part makes
        // parseInt throw.
        String[] time = this.time.split(":");
        if (time.length == 2) {
            int hour = Integer.parseInt(time[0]);
            int minute = Integer.parseInt(time[1]);
            // Codes 92 to 99 in the hour slot become an offset before or after dawn or dusk; any
            // other hour returns the raw time text.
            switch (hour) {
                // E.g. 92:03 gives 15 minutes before dawn, with the unit and direction words taken
                // from resources.
                case 92: timeString = String.format("%d %s %s ",minute * 5,
                        Home.getString( R.string.minutes),Home.getString((R.string.before_dawn)));
                    break;
                case 93: timeString = String.format("%d %s %s ",minute * 5,
                        Home.getString( R.string.minutes),Home.getString((R.string.after_dawn)));
                    break;
                case 94: timeString = String.format("%d %s %s ",minute * 5,
                        Home.getString( R.string.minutes),Home.getString((R.string.before_dusk)));
                    break;
                case 95: timeString = String.format("%d %s %s ",minute * 5,
                        Home.getString( R.string.minutes),Home.getString((R.string.after_dusk)));
                    break;
                // Codes 96 to 99 count in steps of 30, so 97:06 reads as 180 minutes after dawn.
                case 96: timeString = String.format("%d %s %s ",minute * 30,
                        Home.getString( R.string.minutes),Home.getString((R.string.before_dawn)));
                    break;
                case 97: timeString = String.format("%d %s %s ",minute * 30,
                        Home.getString( R.string.minutes),Home.getString((R.string.after_dawn)));
                    break;
                case 98: timeString = String.format("%d %s %s ",minute * 30,
                        Home.getString( R.string.minutes),Home.getString((R.string.before_dusk)));
                    break;
                case 99: timeString = String.format("%d %s %s ",minute * 30,
                        Home.getString( R.string.minutes),Home.getString((R.string.after_dusk)));
                    break;
                default: timeString = this.time;
            }
        }
        return timeString;
    }

    public String getDaysString() {
        // An empty mask means no days, so the no-days text is returned before any date work.
        if(days.equals("")) {
            return Home.getString(R.string.no_days);
        }

        String start_date = this.start_date == null ? "" : this.start_date;
        String end_date = this.end_date == null ? "" : this.end_date;

        // Index 0 is Monday and 6 is Sunday, matching the order of the days mask.
        boolean[] countsForDay = new boolean[7];
        if (!start_date.equals("") && !end_date.equals("")) {
            for (int i = 0; i < 7; i++) {
                countsForDay[i] = false;
            }
            Calendar start = null;
            String[] start_date_list = this.start_date.split("/");
            if (start_date_list.length == 3) {
                try {
                    // Adds 2000 to the two-digit year and makes the month zero-based for Calendar.
                    int start_date_year = Integer.parseInt(start_date_list[2]) + 2000;
                    int start_date_month = Integer.parseInt(start_date_list[1]) - 1;
                    int start_date_day = Integer.parseInt(start_date_list[0]);
                    start = Calendar.getInstance();
                    start.set(start_date_year,start_date_month,start_date_day);
                } catch (NumberFormatException e) {
                    Log.e("parseInt failed for start_date:" + this.start_date);
                    e.printStackTrace();
                }
            }

            Calendar end = null;
            String[] end_date_list = this.end_date.split("/");
            if (end_date_list.length == 3) {
                try {
                    int end_date_year = Integer.parseInt(end_date_list[2]) + 2000;
                    int end_date_month = Integer.parseInt(end_date_list[1]) - 1;
                    int end_date_day = Integer.parseInt(end_date_list[0]);
                    end = Calendar.getInstance();
                    end.set(end_date_year,end_date_month,end_date_day);

                } catch (NumberFormatException e) {
                    Log.e("parseInt failed for end_date:" + this.end_date);
                    e.printStackTrace();
                }

            }
            if (start != null && end != null) {
                Calendar index = (Calendar) start.clone();
                index.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
                // Walks one day at a time from start to end, so a range of seven days or more
                // marks every weekday, while Friday to Sunday marks only indexes 4, 5 and 6.
                while (index.compareTo(end) <= 0) {
                    // Calendar numbers Sunday 1 and Monday 2, so subtracting 2 maps Monday to 0
                    // and Sunday to -1, which is then wrapped to 6.
                    int dayOfWeek = (index.get(Calendar.DAY_OF_WEEK) - 2);
                    if (dayOfWeek < 0) dayOfWeek += 7;
                    countsForDay[dayOfWeek] = true;
                    index.add(Calendar.DATE, 1);
                }
            }
        }
        else {
            // Without both dates, every weekday counts.
            for (int i = 0; i < 7; i++) {
                    countsForDay[i] = true;
            }

        }

        String allDaysOfWeek = "";
        if (this.days != null && !this.days.equals("")) {
            int count = 0;
            for (int i = 0; i < 7; i++){
                // Check only if message is long enough
                if(i < days.length() && days.charAt(i) != 'x' && countsForDay[i]) {
                    if (allDaysOfWeek.equals("")) {
                        allDaysOfWeek = getStringOfDay(i);
                    } else {
                        allDaysOfWeek += ", " + getStringOfDay(i);
                    }
                    count++;
                }
            }
            // All seven days listed collapse to the every-day text; otherwise the comma list is
            // returned, and it can be empty.
            if (count == 7) {
                return Home.getString(R.string.every_day);
            }
        }

        return allDaysOfWeek;
    }

    public String getMonthsString() {
        // An empty mask means no months; otherwise all twelve positions are read below.
        if(months.equals("")) {
            return Home.getString(R.string.no_months);
        }

        String start_date = this.start_date == null ? "" : this.start_date;
        String end_date = this.end_date == null ? "" : this.end_date;

        boolean[] countsForMonth = new boolean[12];
        if (!start_date.equals("") && !end_date.equals("")) {
            Calendar start = null;
            int start_date_month = 0;
            String[] start_date_list = this.start_date.split("/");
            if (start_date_list.length == 3) {
                try {
                    int start_date_year = Integer.parseInt(start_date_list[2]) + 2000;
                    start_date_month = Integer.parseInt(start_date_list[1]) - 1;
                    int start_date_day = Integer.parseInt(start_date_list[0]);
                    start = Calendar.getInstance();
                    start.set(start_date_year,start_date_month,start_date_day);
                } catch (NumberFormatException e) {
                    Log.e("parseInt failed for start_date:" + this.start_date);
                    e.printStackTrace();
                }
            }

            Calendar end = null;
            String[] end_date_list = this.end_date.split("/");
            if (end_date_list.length == 3) {
                try {
                    int end_date_year = Integer.parseInt(end_date_list[2]) + 2000;
                    int end_date_month = Integer.parseInt(end_date_list[1]) - 1;
                    int end_date_day = Integer.parseInt(end_date_list[0]);
                    end = Calendar.getInstance();
                    end.set(end_date_year,end_date_month,end_date_day);

                } catch (NumberFormatException e) {
                    Log.e("parseInt failed for end_date:" + this.end_date);
                    e.printStackTrace();
                }

            }
            if (start != null && end != null) {
                Calendar index = (Calendar) start.clone();
                // Starts from the first of the start month so the end month still counts when its
                // day is earlier, e.g. the 20th of January to the 5th of March steps through the
                // 1st of January, February and March, all on or before the end.
                index.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), 1);
                // The first month is taken as parsed, the following ones from the calendar
                int month = start_date_month;
                while (index.compareTo(end) <= 0) {
                    // A range of twelve months or more marks every month, and month wraps from 11
                    // back to 0 when the calendar crosses a year.
                    countsForMonth[month] = true;
                    index.add(Calendar.MONTH, 1);
                    month = index.get(Calendar.MONTH);
                }
            }
        }
        else {
            for (int i = 0; i < 12; i++) {
                countsForMonth[i] = true;
            }

        }

        StringBuilder allMonths = new StringBuilder();
        int count = 0;
        for (int i = 0; i < 12; i++){
            if(months.charAt(i) != 'x' && countsForMonth[i]) {
                if (allMonths.length() == 0) {
                    allMonths.append(getStringOfMonth(i));
                } else {
                    allMonths.append(", ");
                    allMonths.append(getStringOfMonth(i));
                }
                count++;
            }
        }
        // All twelve months listed collapse to the every-month text.
        if (count == 12) {
            return Home.getString(R.string.every_month);
        }

        return allMonths.toString();
    }

    public String getDatesString() {

        String start_date = this.start_date == null ? "" : this.start_date;
        String end_date = this.end_date == null ? "" : this.end_date;

        // A timer with no day or month mask and no end date runs on its start date only, so the
        // end is shown as equal to the start.
        if (days.equals("") && months.equals("") && end_date.equals("")) {
            end_date = start_date;
        }

        String datesString;
        // Picks a from-till range, a from-only or till-only text, or from now until cancelled
        // manually when neither date is set.
        if (!start_date.equals("") && !end_date.equals("")) {
            datesString = String.format("%s %s %s %s", Home.getString(R.string.from), start_date,
                    Home.getString(R.string.till).toLowerCase(), end_date);
        }
        else if (!start_date.equals("")) {
            datesString = String.format("%s %s", Home.getString(R.string.from), start_date);
        }
        else if (!end_date.equals("")) {
            datesString = String.format("%s %s", Home.getString(R.string.till), end_date);
        }
        else {
            datesString = String.format("%s %s %s %s", Home.getString(R.string.from),
                    Home.getString(R.string.now).toLowerCase(), Home.getString(R.string.until),
                    Home.getString(R.string.i_cancel_manually).toLowerCase());
        }
        return datesString;
    }

    public boolean isEvent() {
        // A non-empty event_name marks an event target; getDisplayName and getActionString branch
        // on this.
        return event_name != null && !event_name.equals("");
    }

    public String getDisplayName(LightwaveRFController controller) {
        if(isEvent()){
            // Looks the event up by name in the controller's home; an unknown name falls back to
            // the fixed label Event.
            Event foundEvent = controller.home.getEvent(event_name);
           return (foundEvent == null) ? "Event" : foundEvent.name;
        } else {
                // Uses the whole cmd string as the device lookup key; with no match the label is
                // Device.
                Device foundDevice = controller.home.getDevice(cmd);
                return (foundDevice == null) ? "Device" : foundDevice.name;
        }
    }

    public String getActionString(LightwaveRFController controller) {
        // Special case for events
        if (isEvent()) return "Event";

        // These defaults stay in use when cmd has no ',time' suffix.
        String time = "00:00:00";
        int setting = 0;

        String command = cmd;
        // Any part after the first comma is taken as the action time, e.g. "!R1D2F1, 07:00" gives
        // time 07:00 and command !R1D2F1.
        String[] parts = command.split(",");
        if (parts.length > 1) {
            time = parts[1].trim();
            command = parts[0];
        }

        // Action.getValues decodes the command; vals[0] and vals[1] are rebuilt into an R..D..
        // lookup key (with DhF when vals[1] is -1), and vals[2] is the setting.
        int[] vals = Action.getValues(command);
        Action action = null;

        if (vals != null) {
            // When vals[0] is -1, the original command stays the lookup key and setting stays 0.
            if (vals[0] != -1) {
                if (vals[1] == -1)
                    command = "R" + vals[0] + "DhF";
                else
                    command = "R" + vals[0] + "D" + vals[1];

                setting = vals[2];
            }

            action = new Action(controller.home.getDevice(command), setting, time);
        }

        // With no decoded values the label defaults to ON.
        if (action == null)
            return Home.getString(R.string.on).toUpperCase();
        setting = action.setting;

        // Open/close devices map setting 0 to close, 1 to open and any other value to stop.
        if (action.isOpenClose()) {
            if (setting == 0)
                return Home.getString(R.string.close).toUpperCase();
            else if (setting == 1)
                return Home.getString(R.string.open).toUpperCase();
            else
                return Home.getString(R.string.stop).toUpperCase();
        } else if (setting == 0) {
            return Home.getString(R.string.off).toUpperCase();
        } else if (action.isDimmer() || action.isColourLEDs()) {
            // A setting of -2 on a dimmer or colour LED is shown as plain ON.
            if (setting == -2)
                return Home.getString(R.string.on).toUpperCase();
            else{
                // Scales the setting to a percentage rounded down to a multiple of 5, e.g. setting
                // 16 gives 15/31 = 0.48, times 20 is 9.68, cut to 9, so 45%; setting 32 gives
                // 100%.
                float percentage = (setting - 1) / 31f;
                setting = 5 * (int) (percentage * 20);
                return setting + "%";
            }
        }
        else if (action.isMood()) {
            // Mood actions read the device's mood, and the all-off mood is shown as OFF.
            if (action.device.mood.allOff)
                return Home.getString(R.string.off).toUpperCase();
            else
                return Home.getString(R.string.start_mood).toUpperCase();
        } else {
            return Home.getString(R.string.on).toUpperCase();
        }
    }

    /**
     * Returns a Calendar object with the start date, or with use_end_date the end date,
     * of the timer combined with its parsed time.
     */
    public Calendar getCalendar(ICS1000DataController dataController, boolean use_end_date) {
        int year, month, day, hour, minutes;

        // Also supplies today's date when no start date is set.
        Calendar c = Calendar.getInstance();
        int addMinutes = 0;

        if (use_end_date) {
            // A missing end date falls back to a fixed far-off day of December.
            if (end_date == null || end_date.isEmpty()) {
                year = 2028;
                month = Calendar.DECEMBER;
                day = 31;
            } else {
                //Parse end date
                String[] date = end_date.split("/");
                // Fewer than three date parts returns null instead of a calendar; non-numeric
                // parts make parseInt throw.
                if (date.length < 3)
                    return null;
                year = Integer.parseInt(date[2]) + 2000;
                month = Integer.parseInt(date[1]) - 1;
                day = Integer.parseInt(date[0]);
                // Day 99 becomes the last day of the month: 28 for February in any year, 30 for
                // April, June, September and November, 31 otherwise.
                if (day == 99) {
                    if (month == Calendar.FEBRUARY) {
                        day = 28;
                    } else if (month == Calendar.APRIL || month == Calendar.JUNE
                            || month == Calendar.SEPTEMBER
                            || month == Calendar.NOVEMBER) {
                        day = 30;
                    } else {
                        day = 31;
                    }
                }
            }
        } else {
            //Try to parse stored data
            if (start_date == null || start_date.isEmpty()) {
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                // These hour and minute values are replaced below whenever time is set.
                hour = c.get(Calendar.HOUR);
                minutes = c.get(Calendar.MINUTE);
            } else {

                String[] date = start_date.split("/");
                if (date.length < 3)
                    return null;
                year = Integer.parseInt(date[2]) + 2000;
                month = Integer.parseInt(date[1]) - 1;
                day = Integer.parseInt(date[0]);
                if (day == 99) {
                    if (month == Calendar.FEBRUARY) {
                        day = 28;
                    } else if (month == Calendar.APRIL || month == Calendar.JUNE
                            || month == Calendar.SEPTEMBER
                            || month == Calendar.NOVEMBER) {
                        day = 30;
                    } else {
                        day = 31;
                    }
                }
            }
        }

        if (time != null) {
            String[] time = this.time.split(":");
            // A time with fewer than two parts returns null.
            if (time.length < 2)
                return null;

            try {
                int parsedHour = Integer.parseInt(time[0]);
                minutes = Integer.parseInt(time[1]);
                hour = parsedHour;
            } catch (java.lang.NumberFormatException e) {
                e.printStackTrace();
                // Non-numeric time parts fall back to 06:00.
                hour = 6;
                minutes = 0;
            }

            // Codes 92 to 99 replace the hour and minutes with the controller's dawn or dusk time.
            // They also set a signed offset of 5 or 30 times the parsed minute value. Any other
            // hour is used as parsed.
            final int offset = minutes;
            switch (hour) {
                case 92: {
                    hour = dataController.getDawnTime(Calendar.HOUR);
                    minutes = dataController.getDawnTime(Calendar.MINUTE);
                    // E.g. 92:03 gives dawn minus 15 minutes, and 98:04 gives dusk minus 120
                    // minutes.
                    addMinutes = -1 * (offset * 5);
                    break;
                }
                case 93: {
                    hour = dataController.getDawnTime(Calendar.HOUR);
                    minutes = dataController.getDawnTime(Calendar.MINUTE);
                    addMinutes = offset * 5;
                    break;
                }
                case 94: {
                    hour = dataController.getDuskTime(Calendar.HOUR);
                    minutes = dataController.getDuskTime(Calendar.MINUTE);
                    addMinutes = -1 * (offset * 5);
                    break;
                }
                case 95: {
                    hour = dataController.getDuskTime(Calendar.HOUR);
                    minutes = dataController.getDuskTime(Calendar.MINUTE);
                    addMinutes = offset * 5;
                    break;
                }
                case 96: {
                    hour = dataController.getDawnTime(Calendar.HOUR);
                    minutes = dataController.getDawnTime(Calendar.MINUTE);
                    addMinutes = -1 * (offset * 30);
                    break;
                }
                case 97: {
                    hour = dataController.getDawnTime(Calendar.HOUR);
                    minutes = dataController.getDawnTime(Calendar.MINUTE);
                    addMinutes = offset * 30;
                    break;
                }
                case 98: {
                    hour = dataController.getDuskTime(Calendar.HOUR);
                    minutes = dataController.getDuskTime(Calendar.MINUTE);
                    addMinutes = -1 * (offset * 30);
                    break;
                }
                case 99: {
                    hour = dataController.getDuskTime(Calendar.HOUR);
                    minutes = dataController.getDuskTime(Calendar.MINUTE);
                    addMinutes = offset * 30;
                    break;
                }
            }
        } else {
            // A null time falls back to 06:00.
            hour = 6;
            minutes = 0;
        }

        c = Calendar.getInstance();
        // Seconds are set to zero, but milliseconds keep the value from getInstance.
        c.set(year, month, day, hour, minutes, 0);

        if (addMinutes != 0) {
            // Adding after set lets the offset roll across hours and days, e.g. dawn at 00:10
            // minus 15 minutes lands on 23:55 of the previous day.
            c.add(Calendar.MINUTE, addMinutes);
        }

        return c;
    }


    public static String getStringOfDay(int day_of_week) {
        // Maps a Monday-based index to Calendar's Sunday-based constants: 0 becomes 1 and then 2
        // (MONDAY), and 6 becomes 0 and then 1 (SUNDAY); results outside those seven constants
        // throw.
        day_of_week = ((day_of_week + 1) % 7);
        switch (day_of_week + 1) {
            case Calendar.SUNDAY:
                return Home.getString(R.string.sunday_short);
            case Calendar.MONDAY:
                return Home.getString(R.string.monday_short);
            case Calendar.TUESDAY:
                return Home.getString(R.string.tuesday_short);
            case Calendar.WEDNESDAY:
                return Home.getString(R.string.wednesday_short);
            case Calendar.THURSDAY:
                return Home.getString(R.string.thursday_short);
            case Calendar.FRIDAY:
                return Home.getString(R.string.friday_short);
            case Calendar.SATURDAY:
                return Home.getString(R.string.saturday_short);
        }
        throw new IllegalArgumentException("Enter a value between 0 and 6!");
    }

    public static String getStringOfMonth(int month) {
        // Takes Calendar's zero-based month, 0 for January through 11 for December, the same index
        // the months mask uses; any other value throws.
        switch (month) {
            case Calendar.JANUARY:
                return Home.getString(R.string.january_short);
            case Calendar.FEBRUARY:
                return Home.getString(R.string.february_short);
            case Calendar.MARCH:
                return Home.getString(R.string.march_short);
            case Calendar.APRIL:
                return Home.getString(R.string.april_short);
            case Calendar.MAY:
                return Home.getString(R.string.may_short);
            case Calendar.JUNE:
                return Home.getString(R.string.june_short);
            case Calendar.JULY:
                return Home.getString(R.string.july_short);
            case Calendar.AUGUST:
                return Home.getString(R.string.august_short);
            case Calendar.SEPTEMBER:
                return Home.getString(R.string.september_short);
            case Calendar.OCTOBER:
                return Home.getString(R.string.october_short);
            case Calendar.NOVEMBER:
                return Home.getString(R.string.november_short);
            case Calendar.DECEMBER:
                return Home.getString(R.string.december_short);
        }
        throw new IllegalArgumentException("Enter a value between 0 and 11!");
    }

}
