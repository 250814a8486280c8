package com.veltanix.smarthome.cameras.settings;

import com.tutk.IOTC.Packet;

/**
 * Represents the FTP configuration of a camera.
 */

public final class FtpSettings {

    /**
     * Indicates if the FTP is enabled or not.
     */
    boolean ftp_enable;

    /**
     * The server address of the FTP.
     */
    String server_addr;
    int ftp_port;

    /**
     * The FTP User.
     */
    String user;

    /**
     * The FTP password.
     */
    String pwd;

    /**
     * The FTP directory.
     */
    String directory;

    int ftp_mode;

    /**
     * Creates a new instance of the FtpSettings.
     */
    public FtpSettings() {
        // Every text field starts empty and every number starts at 0.
        ftp_enable = false;
        server_addr = "";
        ftp_port = 0;
        user = "";
        pwd = "";
        directory = "";
        ftp_mode = 0;
    }

    /**
     * Creates a new instance of the FtpSettings from a camera message as received from the camera module.
     *
     * @param configuration the camera message describing the FTP configuration
     */
    public FtpSettings(final MessageTypes.SMsgAVIoctrlFtpSettings configuration) {
        // Only an enable value of exactly 1 counts as enabled.
        ftp_enable = (configuration.enable == 1);
        server_addr = Packet.getString(configuration.ftpserver);
        ftp_port = configuration.ftpport;
        user = Packet.getString(configuration.ftpusername);
        pwd = Packet.getString(configuration.ftppossword);
        directory = Packet.getString(configuration.ftpUploadDir);
        ftp_mode = configuration.ftpmode;
    }

    /**
     * Returns the server address of this settings.
     *
     * @return the server address or empty string if not set.
     */
    public final String getServerAddr() {
        // The getters map null to "", so a null field and an empty field count as equal in equals.
        return (server_addr == null) ? "" : server_addr;
    }

    /**
     * Returns the user name.
     *
     * @return the user name or empty string if not set
     */
    public final String getUser() {
        return (user == null) ? "" : user;
    }

    /**
     * Returns the password.
     *
     * @return the password or empty string if not set.
     */
    public final String getPwd() {
        return (pwd == null) ? "" : pwd;
    }

    /**
     * Returns the target directory of the FTP.
     *
     * @return the target directory or empty string if not set.
     */
    public final String getDirectory() {
        return (directory == null) ? "" : directory;
    }

    /**
     * Compare method - returns true if the given instance and this instance
     * share the same data.
     *
     * @param obj the instance to compare
     * @return true if the two instances contain the same data
     */
    @Override
    public final boolean equals(final Object obj) {

        if (obj == this) {
            return true;
        }

        // Only FtpSettings instances can be equal, and the class is final, so no subclass takes
        // part.
        if (obj == null || !(obj instanceof FtpSettings)) {
            return false;
        }

        final FtpSettings value = (FtpSettings) obj;

        // All seven fields take part, including the password, so two settings with different
        // passwords are not equal.
        return ftp_enable == value.ftp_enable &&
                getServerAddr().equals(value.getServerAddr()) &&
                ftp_port== value.ftp_port &&
                getUser().equals(value.getUser()) &&
                getPwd().equals(value.getPwd()) &&
                getDirectory().equals(value.getDirectory()) &&
                ftp_mode == value.ftp_mode;
    }
}
