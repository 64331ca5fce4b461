/*
 * Shows and changes a lock's voice volume and prompt language. initViews loads the current lock,
 * binds the seek bar, the step buttons and five language rows, and marks the stored language. Four
 * ParamRunnable fields share the work: two refresh the UI from a new value, and two show the
 * loading view and send a lockManager command, byte 2 for volume and byte 1 for language.
 * setLanguage chooses the route for a language change. It skips an unchanged value, sends through
 * LockCommands when the lock is reachable over Wi-Fi, and otherwise queues languageSetCallback as
 * a task.
 */
package com.elrifen.home.ui.kdslock;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrifen.home.R;
import com.elrifen.home.business.smartlock.LockController;
import com.elrifen.home.model.KdsLock;
import com.elrifen.jni.async.ParamRunnable;
import com.elrifen.jni.device.LockCommands;
import com.elrifen.jni.kdslock.BaseLockActivity;
import com.elrifen.jni.kdslock.ChineseVoiceClickListener;
import com.elrifen.jni.kdslock.EnglishVoiceClickListener;
import com.elrifen.jni.kdslock.SetLanguageCallback;
import com.elrifen.jni.kdslock.SetLanguageMapCallback;
import com.elrifen.jni.kdslock.SetVoiceCallback;
import com.elrifen.jni.kdslock.VoiceDecreaseListener;
import com.elrifen.jni.kdslock.VoiceFrenchClickListener;
import com.elrifen.jni.kdslock.VoiceIncreaseListener;
import com.elrifen.jni.kdslock.VoicePortugueseClickListener;
import com.elrifen.jni.kdslock.VoiceSeekBarListener;
import com.elrifen.jni.kdslock.VoiceSpanishClickListener;

public class KdsLockVoiceActivity extends BaseLockActivity {
    public KdsLock device;
    public TextView voiceStatusView;
    public SeekBar voiceSeekBar;
    public ConstraintLayout languageLayout;
    public ImageView chineseCheck, englishCheck, frenchCheck, portugueseCheck, spanishCheck;

    @Override
    public final void initViews() {
        // The assignment happens inside the condition. With no lock the activity finishes and then
        // throws, so nothing below runs.
        if ((device = getCurrentLock()) == null) {
            finish();
            throw new IllegalArgumentException("Missing input argument LockID!");
        }

        setContentView(R.layout.activity_kds_lock_voice);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText(getIntent()
                .getIntExtra("Title", R.string.lock_voice_language_settings));
        voiceStatusView = findViewById(R.id.txt_lock_voice_status);
        voiceStatusView.setText(device.getExt().showVoice());
        voiceSeekBar = findViewById(R.id.view_lock_voice_seekbar);
        voiceSeekBar.setProgress(device.getExt().getVoice());
        voiceSeekBar.setOnSeekBarChangeListener(new VoiceSeekBarListener(this));
        ImageView decreaseImage = findViewById(R.id.img_lock_voice_decrease);
        decreaseImage.setOnClickListener(new VoiceDecreaseListener(this));
        ImageView increaseImage = findViewById(R.id.img_lock_voice_increase);
        increaseImage.setOnClickListener(new VoiceIncreaseListener(this));
        languageLayout = findViewById(R.id.lyt_lock_language);
        // Re-evaluated in voiceUpdateCallback, so the language section can appear or disappear
        // after a volume update.
        languageLayout.setVisibility(device.isSupportLanguage() ? View.VISIBLE : View.GONE);
        ConstraintLayout chineseLayout = findViewById(R.id.lyt_lock_language_chinese);
        chineseLayout.setOnClickListener(new ChineseVoiceClickListener(this));
        ConstraintLayout englishLayout = findViewById(R.id.lyt_lock_language_english);
        englishLayout.setOnClickListener(new EnglishVoiceClickListener(this));
        ConstraintLayout frenchLayout = findViewById(R.id.lyt_lock_language_french);
        frenchLayout.setOnClickListener(new VoiceFrenchClickListener(this));
        ConstraintLayout portugueseLayout = findViewById(R.id.lyt_lock_language_portuguese);
        portugueseLayout.setOnClickListener(new VoicePortugueseClickListener(this));
        ConstraintLayout spanishLayout = findViewById(R.id.lyt_lock_language_spanish);
        spanishLayout.setOnClickListener(new VoiceSpanishClickListener(this));
        chineseCheck = findViewById(R.id.checkbox_lock_language_chinese);
        englishCheck = findViewById(R.id.checkbox_lock_language_english);
        frenchCheck = findViewById(R.id.checkbox_lock_language_french);
        portugueseCheck = findViewById(R.id.checkbox_lock_language_portuguese);
        spanishCheck = findViewById(R.id.checkbox_lock_language_spanish);
        // At most one check is activated. For "fr" only frenchCheck is lit, while null or any
        // other code leaves all five off. The equals calls are on literals, so null is safe.
        String language = device.getExt().getLanguage();
        boolean isZh = "zh".equals(language);
        boolean isEn = "en".equals(language);
        boolean isFr = "fr".equals(language);
        boolean isPt = "pt".equals(language);
        boolean isEs = "es".equals(language);
        chineseCheck.setActivated(isZh);
        englishCheck.setActivated(isEn);
        frenchCheck.setActivated(isFr);
        portugueseCheck.setActivated(isPt);
        spanishCheck.setActivated(isEs);
    }

    /**
     * The argument sets the seek-bar position, but the status text and language visibility are
     * read from the device record, not from the argument.
     */
    public final ParamRunnable<Integer> voiceUpdateCallback = new ParamRunnable<Integer>() {
        @Override public void execute(Integer argument) {
            voiceSeekBar.setProgress(argument);
            voiceStatusView.setText(device.getExt().showVoice());
            languageLayout.setVisibility(device.isSupportLanguage() ? View.VISIBLE : View.GONE);
        }
    };
    /**
     * Sends command byte 2 with a one-byte payload holding the low 8 bits of the value. For
     * example, 5 becomes {0x05}.
     */
    public final ParamRunnable<Integer> voiceSetCallback = new ParamRunnable<Integer>() {
        @Override public void execute(Integer value) {
            loading.show();
            LockController controller = lockManager;
            int intValue = value;
            SetVoiceCallback callback = new SetVoiceCallback(KdsLockVoiceActivity.this, value);
            controller.debug("Set voice " + intValue);
            controller.sendValueCommand((byte) 2, new byte[]{(byte) intValue}, callback);
        }
    };

    public final ParamRunnable<String> languageUpdateCallback = new ParamRunnable<String>() {
        @Override public void execute(String argument) {
            // Uses the same code-to-checkbox mapping as initViews, so only the matching row is
            // marked.
            boolean isZh = "zh".equals(argument);
            boolean isEn = "en".equals(argument);
            boolean isFr = "fr".equals(argument);
            boolean isPt = "pt".equals(argument);
            boolean isEs = "es".equals(argument);
            chineseCheck.setActivated(isZh);
            englishCheck.setActivated(isEn);
            frenchCheck.setActivated(isFr);
            portugueseCheck.setActivated(isPt);
            spanishCheck.setActivated(isEs);
        }
    };
    public final ParamRunnable<String> languageSetCallback = new ParamRunnable<String>() {
        @Override public void execute(String value) {
            loading.show();
            LockController controller = lockManager;
            SetLanguageMapCallback callback = new SetLanguageMapCallback(KdsLockVoiceActivity.this, value);
            controller.debug("Set language " + value);
            // Command byte 1 carries the language code as bytes from getBytes, so "en" becomes two
            // bytes.
            controller.sendValueCommand((byte) 1, value.getBytes(), callback);
        }
    };

    public static void setLanguage(KdsLockVoiceActivity activity, String value) {
        // If the value equals the current language (TextUtils.equals, null-safe), the change is
        // logged and no command is sent.
        if (TextUtils.equals(value, activity.device.getExt().getLanguage())) {
            activity.printLongBuffered("Config was not changed, skip");
        } else if (activity.device.isWifiAccessable()) {
            String masterId = activity.device.getMasterID(); String deviceId = activity.device.getDeviceID();
            activity.loading.show();
            LockCommands commands = LockCommands.getInstance();
            SetLanguageCallback callback = new SetLanguageCallback(activity, value);
            commands.trace("Set language %s", value);
            commands.sendPayloadFrame(masterId, deviceId, (byte) 1, value.getBytes(), callback);
        } else {
            // Otherwise the value is stored in the shared runnable's argument field, and the
            // runnable is queued with addTask.
            ParamRunnable<String> languageSetCallback = activity.languageSetCallback;
            languageSetCallback.argument = value;
            activity.addTask(languageSetCallback);
        }
    }
}
