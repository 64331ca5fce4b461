package com.elrifen.home.model;

import com.elrifen.home.R;
import com.elrifen.jni.util.AppUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A shared key: an invitation giving a family member or guest access to a lock. State 0 is sent
 * but not yet accepted, 1 has lapsed, 2 is in use and 3 means the host deleted it. The static
 * convert methods give the cloud fields for one property, for create and update requests.
 */
public class SharedKey implements Serializable {
    private static final long serialVersionUID = -2876425390911462931L;

    public enum Level {
        GUEST(0),
        FAMILY(1);

        private final int code;

        Level(int code) {
            this.code = code;
        }

        public int toCode() {
            return code;
        }

        /**
         * Anything but the guest code is FAMILY.
         */
        public static Level fromValue(int value) {
            return value == GUEST.code ? GUEST : FAMILY;
        }

        public String showName() {
            return AppUtils.getString(this == GUEST ? R.string.shared_key_level_0 : R.string.shared_key_level_1);
        }
    }

    private String kid;
    private String did;
    private String pid;
    private String dname;
    private String alias;
    private String pname;
    private String url;
    private String maskUserAccount;
    private int level;
    private int state;
    private boolean enable;
    @SerializedName("autounlock")
    private boolean autoUnlockEnable;
    @SerializedName("scheduletype")
    private int scheduleType;
    @SerializedName("week")
    private int[] weekdays;
    private String start;
    private String end;

    public static Map<String, Object> convertAlias(String alias) {
        Map<String, Object> map = new HashMap<>();
        map.put("alias", alias);
        return map;
    }

    public static Map<String, Object> convertPname(String pname) {
        Map<String, Object> map = new HashMap<>();
        map.put("pname", pname);
        return map;
    }

    public static Map<String, Object> convertLevel(int level) {
        Map<String, Object> map = new HashMap<>();
        map.put("level", level);
        return map;
    }

    public static Map<String, Object> convertEnable(boolean enable) {
        Map<String, Object> map = new HashMap<>();
        map.put("enable", enable);
        return map;
    }

    public static Map<String, Object> convertAutoUnlockEnable(boolean enable) {
        Map<String, Object> map = new HashMap<>();
        map.put("autounlock", enable);
        return map;
    }

    public static Map<String, Object> convertSchedule(Schedule schedule) {
        Map<String, Object> map = new HashMap<>();
        map.put("scheduletype", schedule.getType());
        // a JSON array: the maps are copied into JSONObject request bodies, which send a plain int[] as text
        map.put("week", org.json.JSONObject.wrap(Schedule.getWeekdays(schedule.getWeekdays())));
        map.put("start", schedule.getStart());
        map.put("end", schedule.getEnd());
        return map;
    }

    /**
     * The schedule in the lock's time zone.
     */
    public Schedule getSchedule() {
        Schedule schedule = new Schedule(KdsLockKey.getTimeZone(did));
        schedule.setType(scheduleType == 0 ? 1 : scheduleType);
        if (weekdays != null) {
            schedule.setWeekdays(Schedule.getWeekdays(weekdays));
        }
        schedule.setStart(start);
        schedule.setEnd(end);
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.scheduleType = schedule.getType();
        this.weekdays = Schedule.getWeekdays(schedule.getWeekdays());
        this.start = schedule.getStart();
        this.end = schedule.getEnd();
    }

    public String showSchedule() {
        return getSchedule().getScheduleString();
    }

    /**
     * The level, and for guests also the schedule.
     */
    public String showLevelSchedule() {
        Level value = Level.fromValue(level);
        if (value == Level.FAMILY) {
            return value.showName();
        }
        return AppUtils.getString(R.string.shared_key_level_schedule_tmpl, value.showName(), showSchedule());
    }

    public String showState() {
        int stringId;
        switch (state) {
            case 0:
                stringId = R.string.shared_key_state_0;
                break;
            case 1:
                stringId = R.string.shared_key_state_1;
                break;
            case 2:
                stringId = enable ? R.string.shared_key_state_2 : R.string.shared_key_host_disabled;
                break;
            default:
                stringId = R.string.shared_key_host_delete;
                break;
        }
        return AppUtils.getString(stringId);
    }

    public int showStateColor() {
        switch (state) {
            case 0:
                return AppUtils.getColor(R.color.afColorWarning);
            case 2:
                return AppUtils.getColor(enable ? R.color.afColorPrimary : R.color.afTextPrimary);
            default:
                return AppUtils.getColor(R.color.afColorAccent);
        }
    }

    /**
     * One key whatever its copy: the screens replace a member's key with the edited copy they get back.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof SharedKey && java.util.Objects.equals(kid, ((SharedKey) o).kid);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(kid);
    }

    public String getKid() {
        return kid;
    }

    public String getDid() {
        return did;
    }

    public String getPid() {
        return pid;
    }

    public String getDname() {
        return dname;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getPname() {
        return pname;
    }

    public String getUrl() {
        return url;
    }

    public String getMaskUserAccount() {
        return maskUserAccount;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getState() {
        return state;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isAutoUnlockEnable() {
        return autoUnlockEnable;
    }

    public void setAutoUnlockEnable(boolean autoUnlockEnable) {
        this.autoUnlockEnable = autoUnlockEnable;
    }
}
