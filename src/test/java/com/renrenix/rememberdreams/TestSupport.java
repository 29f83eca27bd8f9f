package com.renrenix.rememberdreams;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.renrenix.rememberdreams.localDB.DbHandler;
import com.renrenix.rememberdreams.localDB.Dream;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: run the screens as a user does and read what they show. */
class TestSupport {

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline to anything that asks ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Runs the main looper (AsyncTask results, ad callbacks) until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // A 15 s limit makes a condition that never holds fail the test instead of hanging it.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Idling delivers posted results; the sleep gives background threads time between
            // checks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the background tasks started so far are done and their results delivered. */
    static void settle() {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this one runs after every task
        // that execute() queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitFor(() -> done.getCount() == 0);
        // The last task's onPostExecute is posted to the main looper, hence the idle.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the activity that the given one started last (ListDreams from the main screen or a friend row). */
    static ListDreams openStarted(Activity from) {
        // getNextStartedActivity takes the intent off the queue, so each started activity is
        // opened once; call it only after one was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(ListDreams.class, intent).setup().get();
    }

    static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Adds a dream through the main screen's dialog. */
    static void addDream(MainActivity main, String title, String body) {
        main.findViewById(R.id.layout_add_dream).performClick();
        View dialog = main.findViewById(R.id.layout_dialog);
        type(dialog, R.id.edtextTitle, title);
        type(dialog, R.id.editTextBody, body);
        dialog.findViewById(R.id.linear_ok).performClick();
    }

    static DbHandler db() {
        return new DbHandler(RuntimeEnvironment.getApplication());
    }

    static Dream storeDream(String title, String body) {
        Dream d = new Dream();
        d.setTitle(title);
        d.setBody(body);
        db().addDream(d);
        return d;
    }

    static String latestToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textToast)).getText().toString();
    }

    static boolean toastIs(String text) {
        // Checked for null first, since latestToast throws before any toast.
        return ShadowToast.getLatestToast() != null && latestToast().equals(text);
    }

    static boolean messageIs(String text) {
        // Only message dialogs have editTextBody; with any other dialog this gives false instead
        // of throwing.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.editTextBody) != null
                && latestMessage().equals(text);
    }

    /** The text of the latest message dialog (MainActivity.showMessage or ListDreams.showMessage). */
    static String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.editTextBody)).getText().toString();
    }

    /** The rows of a list as the user sees them: each row's title. */
    static String[] rowTitles(ListView list) {
        String[] titles = new String[list.getAdapter().getCount()];
        for (int i = 0; i < titles.length; i++) {
            // Each row is built through getView, as the list would show it.
            titles[i] = text(list.getAdapter().getView(i, null, list), R.id.listTV);
        }
        return titles;
    }
}
