/*
 * Carries one camera's SMTP mail settings and compares them field by field. An instance is built
 * either empty or from a device SMsgAVIoctrlSmtpCfg message.
 */
package com.veltanix.smarthome.cameras.settings;

import com.tutk.IOTC.Packet;

import java.util.Objects;

public final class SmtpSettings {

    boolean smtp_enable;
    String from_name;
    String from_addr;
    String to_addr1;
    String to_addr2;
    String to_addr3;
    String smtp_serv;
    int smtp_port;
    boolean enable_auth;
    String user;
    String pwd;
    boolean ssl_enable;

    public SmtpSettings() {
    }

    /**
     * Numeric flags become true only when they equal exactly 1, so a value of 2 reads as false.
     * Text fields are converted through Packet.getString, and the port is copied as is.
     */
    public SmtpSettings(MessageTypes.SMsgAVIoctrlSmtpCfg f) {
        smtp_enable = f.smtp_enable == 1;
        from_name = Packet.getString(f.from_name);
        from_addr = Packet.getString(f.from_addr);
        to_addr1 = Packet.getString(f.to_addr1);
        to_addr2 = Packet.getString(f.to_addr2);
        to_addr3 = Packet.getString(f.to_addr3);
        smtp_serv = Packet.getString(f.smtp_serv);
        smtp_port = f.smtp_port;
        enable_auth = f.enable_auth == 1;
        user = Packet.getString(f.user);
        pwd = Packet.getString(f.pwd);
        ssl_enable = f.ssl_enable == 1;
    }

    /**
     * Every field takes part, including user and pwd. Strings go through Objects.equals, so two
     * nulls match but null against text does not.
     */
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o == null || !(o instanceof SmtpSettings)) {
            return false;
        } else {
            SmtpSettings s = (SmtpSettings) o;
            return smtp_enable == s.smtp_enable
                    && Objects.equals(from_name, s.from_name)
                    && Objects.equals(from_addr, s.from_addr)
                    && Objects.equals(to_addr1, s.to_addr1)
                    && Objects.equals(to_addr2, s.to_addr2)
                    && Objects.equals(to_addr3, s.to_addr3)
                    && Objects.equals(smtp_serv, s.smtp_serv)
                    && smtp_port == s.smtp_port
                    && enable_auth == s.enable_auth
                    && Objects.equals(user, s.user)
                    && Objects.equals(pwd, s.pwd)
                    && ssl_enable == s.ssl_enable
                    ;
        }
    }
}
