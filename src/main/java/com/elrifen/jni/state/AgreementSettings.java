/*
 * Process-wide session and account state kept in static fields. It holds the home, region, user
 * and token values, server page addresses and the gateway AP host and port. It also holds
 * collections of device ids, locks, gateways, family members, event messages, refused permissions
 * and time zones. Every collection here except deviceList is final and wrapped in a synchronized
 * view. Single calls on those collections lock on the wrapper, but iterating one requires holding
 * that wrapper's lock by hand. The plain scalar fields carry no synchronization or volatile
 * marking.
 */
package com.elrifen.jni.state;

import com.elrifen.home.model.AlexaService;
import com.elrifen.home.model.DeviceListBean;
import com.elrifen.home.model.EventMessage;
import com.elrifen.home.model.EventMessageSet;
import com.elrifen.home.model.FamilyMember;
import com.elrifen.home.model.Gateway;
import com.elrifen.home.model.IncomingShare;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.model.TimeZoneItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AgreementSettings {
    public static String homeId;
    public static String region;
    public static String userId;
    public static String token;
    /**
     * Server pages and the gateway AP address, from the app-startup reply.
     */
    public static String agreementUrl;
    public static String privacyUrl;
    public static String helpUrl;
    public static String apHost;
    public static int apPort;
    public static int startState;
    public static AlexaService alexaService;
    public static IncomingShare incomingShare;
    public static int requestCount;
    public static final Set<String> deviceIds = Collections.synchronizedSet(new HashSet<>());
    /**
     * Unlike the collections around it, this bean is a plain final instance with no synchronized
     * wrapper.
     */
    public static final DeviceListBean deviceList = new DeviceListBean();
    public static final List<KdsLock> doorLocks = Collections.synchronizedList(new ArrayList<>());
    public static final List<KdsLock> pendingLockList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Locks shared with the account.
     */
    public static final List<KdsLock> wifiLocks = Collections.synchronizedList(new ArrayList<>());
    public static final List<Gateway> gateways = Collections.synchronizedList(new ArrayList<>());
    public static final List<FamilyMember> familyMembers = Collections.synchronizedList(new ArrayList<>());
    public static final Map<String, EventMessageSet> eventMessageSets = Collections.synchronizedMap(new HashMap<>());
    /**
     * Both maps are keyed by String. eventMessageSets holds one set per key, and eventMessageLists
     * holds one list of messages per key.
     */
    public static final Map<String, List<EventMessage>> eventMessageLists = Collections.synchronizedMap(new HashMap<>());

    public static final Set<String> refusedPermissions = Collections.synchronizedSet(new HashSet<>());

    public static final List<TimeZoneItem> timeZones = Collections.synchronizedList(new ArrayList<>());

    public static final List<TimeZoneItem> pendingTimeZones = Collections.synchronizedList(new ArrayList<>());

    /**
     * Plain static int, like requestCount and startState. Updates from several threads are not
     * atomic.
     */
    public static int pendingCount = 0;
}
