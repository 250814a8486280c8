/*
 * Holds one camera's settings as public fields, plus a package-private environment mode that backs
 * the night-vision flag. The FTP and SD getters never return null. equals compares only some of
 * the fields.
 */
package com.veltanix.smarthome.cameras.settings;

public final class Settings {

    public MessageTypes.SMsgAVIoctrlSetSDCFG SDSettings;
    public DetectionSensitivity detectionSensitivity;
    public NotificationInterval notificationInterval;
    public FtpSettings ftpSettings;
    public SmtpSettings smtpSettings;
    public VideoQuality videoQuality;
    public NightVision nightVisionMode = NightVision.MANUAL;
    public int day = 420, night = 1080;
    public VideoFlip videoFlip;
    public RecordMode recordMode;
    public boolean email_enabled;
    public boolean notificationsEnabled;

    EnvironmentMode environmentMode;

    public final boolean isNightVisionEnabled() {
        return environmentMode == EnvironmentMode.NIGHT_VISION;
    }

    /**
     * Turning night vision off always stores INSIDE_50, so passing false never restores any other
     * earlier mode.
     */
    public final void setNightVisionEnabled(boolean value) {
        environmentMode = value ? EnvironmentMode.NIGHT_VISION : EnvironmentMode.INSIDE_50;
    }

    /**
     * Compares only video quality, flip, the night-vision flag, detection sensitivity,
     * notification interval, the notifications flag and record mode. SD, FTP, SMTP, night-vision
     * mode, day, night and email_enabled are ignored, and two objects in different non-night
     * environment modes count as equal.
     */
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        } else if (object instanceof Settings) {
            Settings settings = (Settings) object;
            return videoQuality == settings.videoQuality
                    && videoFlip == settings.videoFlip
                    && isNightVisionEnabled() == settings.isNightVisionEnabled()
                    && detectionSensitivity == settings.detectionSensitivity
                    && notificationInterval == settings.notificationInterval
                    && notificationsEnabled == settings.notificationsEnabled
                    && recordMode == settings.recordMode;
        } else {
            return false;
        }
    }

    public final FtpSettings getFtpSettings() {
        // A null field yields a fresh default object that is not stored, so changes made to it do
        // not reach this Settings.
        if (ftpSettings == null) {
            return new FtpSettings();
        }
        return ftpSettings;
    }

    public final MessageTypes.SMsgAVIoctrlSetSDCFG getSDSettings() {
        // Same pattern as getFtpSettings: while SDSettings stays null, each call returns a new
        // default message.
        if (SDSettings == null) {
            return new MessageTypes.SMsgAVIoctrlSetSDCFG();
        }
        return SDSettings;
    }
}
