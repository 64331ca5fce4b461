package com.elrifen.home.family;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.jni.state.AgreementSettings;
import com.elrifen.stubs.CloudStandIn;
import com.elrifen.stubs.FamilyArea;
import com.elrifen.stubs.PhoneLauncher;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The family tests' phone and cloud set-up: signing in through the app, locks and members in the stand-in. */
final class Family {
    static final String USER = "owner@example.com", PASSWORD = "Secret123";

    private Family() {}

    /** Creates the account, opens the app from the launcher and signs in; returns the main screen. */
    static Activity signIn(CloudStandIn cloud) throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        return signIn(cloud, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), USER);
    }

    /** Opens the app with the intent (from the launcher, or a link) and signs in as the user; returns the main screen. */
    static Activity signIn(CloudStandIn cloud, Intent start, String user) throws InterruptedException {
        // A new app process: no members cached from an earlier test of this run.
        AgreementSettings.familyMembers.clear();
        synchronized (cloud) {
            if (!cloud.accounts.containsKey(user)) cloud.addAccount(user, PASSWORD);
        }
        // The phone's user has granted what the setup step asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.POST_NOTIFICATIONS", "android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT", "android.permission.NEARBY_WIFI_DEVICES");
        Activity a = PhoneLauncher.follow(PhoneLauncher.start(start), 20000);
        // A phone that signed in before (an earlier test of this run) offers the remembered account.
        if (a.findViewById(R.id.input_sign_in_username) != null)
            ((EditText) a.findViewById(R.id.input_sign_in_username)).setText(user);
        ((EditText) a.findViewById(R.id.input_sign_in_password)).setText(PASSWORD);
        a.findViewById(R.id.btn_sign_in).performClick();
        return PhoneLauncher.follow(a, 20000);
    }

    /** A door lock of the account (did "d-ID") whose keys are the given {type, index} pairs. */
    static void addLock(CloudStandIn cloud, String id, String name, int[]... keys) {
        JsonArray keyList = new JsonArray();
        for (int[] k : keys) keyList.add(JsonParser.parseString("{type:" + k[0] + ",index:" + k[1] + ",value:'',scheduletype:1,week:[0,0,0,0,0,0,0],start:'',end:''}"));
        JsonObject r = JsonParser.parseString("{device:{deviceId:'" + id + "',deviceType:2,mac:'00:11:22:33:44:55',alias:'"
                + name + "',conType:1,assocStatus:1},general:{deviceId:'" + id + "',deviceType:2,mode:'K9',vendor:'kds'},"
                + "detail:{_id:'d-" + id + "',deviceid:'" + id + "',mac:'00:11:22:33:44:55',mode:'K9',type:2,vendor:'kds',"
                + "ability:{},extend:{name:'" + name + "',timezone:'UTC'}}}").getAsJsonObject();
        r.getAsJsonObject("detail").getAsJsonObject("extend").add("keys", keyList);
        synchronized (cloud) {
            cloud.accounts.get(USER).devices.add(r);
        }
    }

    /** A member of the account with the given keys ({did, type, index} as "did/type/index"). */
    static String addMember(CloudStandIn cloud, String name, String... keys) {
        synchronized (cloud) {
            List<JsonObject> members = cloud.family.persons.computeIfAbsent(USER, k -> new ArrayList<>());
            String id = "m-" + name;
            JsonObject p = JsonParser.parseString("{personid:'" + id + "',name:'" + name + "',picindex:0,createAt:'1',keys:[]}").getAsJsonObject();
            for (String k : keys) {
                String[] f = k.split("/");
                p.getAsJsonArray("keys").add(JsonParser.parseString("{did:'" + f[0] + "',type:" + f[1] + ",index:" + f[2] + ",value:'',scheduletype:1,week:[0,0,0,0,0,0,0],start:'',end:''}"));
            }
            members.add(p);
            return id;
        }
    }

    /** A shared key of lock ID sent to the member, its link sent daysAgo days ago; state 0 pending, 2 in use. */
    static JsonObject addShare(CloudStandIn cloud, String member, String id, int state, int daysAgo) {
        JsonObject k = JsonParser.parseString("{kid:'k-" + member + "',did:'d-" + id + "',deviceid:'" + id + "',pid:'" + member
                + "',pname:'',dname:'Front door',alias:'Front door',level:0,state:" + state + ",enable:true,autounlock:false,"
                + "scheduletype:1,week:[0,0,0,0,0,0,0],start:'',end:'',maskUserAccount:'',key:'t" + member + "',url:'" + FamilyArea.LINK + "t" + member
                + "',host:'" + USER + "',sent:" + (System.currentTimeMillis() / 1000 - daysAgo * 86400L) + "}").getAsJsonObject();
        synchronized (cloud) {
            cloud.family.shares.add(k);
        }
        return k;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting for " + what);
            // The app's delayed posts run as the phone's clock moves on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Whether a text view under the view shows the text. */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v.isShown();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** The shown view under root whose text is the given one, or null. */
    static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text) && root.isShown()) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    static boolean shows(Activity a, String text) { return shows(a.getWindow().getDecorView(), text); }

    /** The screen the given one started, opened from a copy of its intent as the phone passes it. */
    static Activity next(Activity from) {
        return PhoneLauncher.start(copy(shadowOf(from).peekNextStartedActivity()));
    }

    /** Hands the screen's result back to the one that asked for it, as the phone does. */
    static void returnResult(Activity to, Activity from) {
        // The phone finds the request by the intent's action, data and component (not its extras).
        shadowOf(to).receiveResult(new Intent(to, from.getClass()),
                shadowOf(from).getResultCode(), shadowOf(from).getResultIntent() == null ? null : copy(shadowOf(from).getResultIntent()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first intent still waiting for a result that matches (the phone keeps one list for all screens). */
    static Intent startedForResult(Activity a, java.util.function.Predicate<Intent> which) {
        for (ShadowActivity.IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null; )
            if (which.test(r.intent)) return r.intent;
        return null;
    }

    /** The intent written to a parcel and read back: extras are copies, not the sender's objects. */
    static Intent copy(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** Taps the view: the nearest of it and its parents that handles taps. */
    static void click(View v) {
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
