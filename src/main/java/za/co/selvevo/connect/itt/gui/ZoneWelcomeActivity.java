package za.co.selvevo.connect.itt.gui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.templates.TemplateIntentFactory;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.itt.util.LoadingDialog;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.session.FNBApp;

/**
 * Launcher screen. It asks CM for the start template (extras uiid and parent, else CM's ui.start)
 * through StartTemplateTask and opens the screen that serves it. Notifications, push and the dialer
 * start it again with their own uiid and parent.
 */
public class ZoneWelcomeActivity extends AppCompatActivity {

    boolean launching;
    private LoadingDialog loadingDialog;
    private final EventListener readyListener = new WelcomeReadyListener(this);
    private final EventListener callListener = new IncomingCallListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(this);
        registerListener(readyListener, EventType.CM_ONLINE);
        registerListener(callListener, EventType.PHONE_INCOMING);
        // The app's session (contacts, settings, push, idle ticker) starts with the launcher.
        EventBus.getInstance().post(new Event(EventType.NM_START));
        start(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        start(intent);
    }

    private void start(Intent intent) {
        String uiid = intent.getStringExtra("uiid");
        String parent = intent.getStringExtra("parent");
        showProgress();
        new StartTemplateTask(this, ViewUtils.isBlankOrNull(uiid) ? "ui.start" : uiid, parent == null ? "" : parent)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        removeListener(readyListener);
        removeListener(callListener);
        hideProgress();
        super.onDestroy();
    }

    final void registerListener(EventListener listener, EventType type) {
        ViewUtils.registerEventListener(this, listener, new Event.Filter(type));
    }

    static void removeListener(EventListener listener) {
        ViewUtils.unregisterEventListener(listener);
    }

    final void showProgress() {
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    final void hideProgress() {
        loadingDialog.dismiss();
    }

    /**
     * Opens the first screen in the Activity its template type names and closes this one.
     */
    final void openTemplate(Template template) {
        Intent intent = TemplateIntentFactory.createIntent(this, template);
        if (intent != null) {
            intent.putExtra("id", ((FNBApp) getApplication()).cache.putTemplateByTime(template));
            startActivity(intent);
            finish();
        }
    }

    /**
     * Shows why no first screen came; OK closes the app's launcher screen.
     */
    final void showDialog(String title, String message) {
        if (!isFinishing()) {
            new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new WelcomeDialogClickListener(this)).show();
        }
    }
}
