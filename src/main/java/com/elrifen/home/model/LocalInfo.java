package com.elrifen.home.model;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Facts about this phone that go into every cloud request: the persistent device ID, the model
 * name, the time zone and the current locale.
 */
public class LocalInfo {
    public String deviceId;
    public String deviceName;
    public TimeZone timeZone;
    public Locale locale;
}
