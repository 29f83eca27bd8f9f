/*
 * Drives MainActivity and ListDreams through Robolectric against the PhpBackend, which is started
 * before each test, and checks what the screens, shared preferences and local database show
 * afterwards. Two users are played one after the other on the same application. freshInstall wipes
 * the preferences and the "dreams" database between them, while the backend keeps the first user's
 * account and uploads for the second to find. Work done in the background only becomes visible
 * once TestSupport.waitFor has pumped the main looper, so each step that talks to the backend is
 * followed by a waitFor on its visible result.
 */
package com.renrenix.rememberdreams;

import static com.renrenix.rememberdreams.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.renrenix.rememberdreams.localDB.Dream;
import com.renrenix.rememberdreams.util.AsynkTasks;
import com.renrenix.rememberdreams.util.CallPhpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import stub.backend.PhpBackend;

/** The jobs that talk to the backend, against its stand-in, tried as users on two installs would. */
@RunWith(RobolectricTestRunner.class)
public class OnlineJobsTest {
    /**
     * Kept so the purchase test can call markPaid on the same running backend.
     */
    PhpBackend backend;

    @Before
    public void startBackend() throws Exception {
        // Runs before every test; the guide test stops it through the static PhpBackend.stop to
        // get a call with no answer.
        backend = PhpBackend.start();
    }

    /** A new install: empty preferences and database, started and registered. */
    static MainActivity freshInstall() {
        // Preferences are cleared before startMain, because start-up reads them to decide whether
        // to register a new user.
        prefs().edit().clear().commit();
        RuntimeEnvironment.getApplication().deleteDatabase("dreams");
        MainActivity main = startMain();
        // The name field fills only after registration has answered, as "dreamer" plus the user id
        // (see the first test).
        waitFor(() -> text(main, R.id.user_name).length() > 0);
        return main;
    }

    static String unique(String name) {
        // Appends up to six digits of the nano clock, for example "Luna" becomes "Luna123456", so
        // names and search words do not match other rows the backend holds.
        return name + System.nanoTime() % 1000000;
    }

    @Test
    public void startRegistersTheUserAndTakesTheAdSettings() {
        MainActivity main = freshInstall();
        // Both the key and the stored value of user_id are encrypted, so the key is encrypted to
        // look it up and the value decrypted to read it.
        String userId = CallPhpServer.decrypt(prefs().getString(CallPhpServer.encrypt("user_id"), ""));
        assertEquals("dreamer" + userId, text(main, R.id.user_name));
        assertTrue(prefs().getBoolean("usersaved", false));
        // The ad and country settings arrive in a later answer than the name, so they are waited
        // for separately.
        waitFor(() -> prefs().contains("valid_country"));
        assertEquals(180000, prefs().getLong("first_inter", 0));
        assertEquals(300000, prefs().getLong("inters_interval", 0));
        assertEquals(5, prefs().getInt("max_analyse_hour", 0));
        // The refused countries come back as one string joined by "---".
        assertEquals("co---eg---jp", prefs().getString("not_valid_countries", ""));
    }

    @Test
    public void friendsFindEachOtherAndReadSharedDreams() throws Exception {
        // install A: a new name (a "dreamer" one is refused) and a dream marked shared
        MainActivity a = freshInstall();
        String name = unique("Luna");
        a.findViewById(R.id.user_container).performClick();
        // A name starting with "dreamer" is refused with name_update_error; the dialog stays open,
        // so the same field is typed into again.
        type(a.findViewById(R.id.layout_dialog), R.id.new_username, "dreamer77");
        a.findViewById(R.id.dialogButtonOK).performClick();
        waitFor(() -> toastIs(a.getString(R.string.name_update_error)));
        type(a.findViewById(R.id.layout_dialog), R.id.new_username, name);
        a.findViewById(R.id.dialogButtonOK).performClick();
        waitFor(() -> toastIs(a.getString(R.string.name_updated)));
        assertEquals(name, text(a, R.id.user_name));
        String word = unique("marsh");
        Dream shared = storeDream("Lost in a " + word, "Fog & silence, all night");
        // Re-read from the database so the dream passed to updateDream is the stored row rather
        // than the object built by storeDream.
        shared = db().getAllDreams().get(0);
        shared.setShareDream(1);
        db().updateDream(shared);
        // A new start of the main screen uploads the dreams marked shared; uploaded turns 1 once
        // that finishes.
        startMain();
        waitFor(() -> db().getAllDreams().get(0).getUploaded() == 1);

        // install B: an unknown name, then A's name: the friend is stored and their dreams open
        MainActivity b = freshInstall();
        b.findViewById(R.id.layout_worlddreams).performClick();
        type(b.findViewById(R.id.layout_dialog), R.id.new_username, unique("nobody"));
        b.findViewById(R.id.add_friend).performClick();
        // An unknown name gives friend_not_found in a message dialog, and no activity is started.
        waitFor(() -> messageIs(b.getString(R.string.friend_not_found)));
        type(b.findViewById(R.id.layout_dialog), R.id.new_username, name);
        b.findViewById(R.id.add_friend).performClick();
        // A started activity signals that the friend was found; peek leaves it queued so that
        // openStarted can take it.
        waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
        assertEquals(name, db().getFriends().get(0).name);
        ListDreams friendList = openStarted(b);
        // rowTitles reads the adapter, so the wait first checks that it is set.
        waitFor(() -> ((ListView) friendList.findViewById(R.id.listViewMain)).getAdapter() != null
                && rowTitles(friendList.findViewById(R.id.listViewMain)).length == 1);
        assertEquals("Lost in a " + word, rowTitles(friendList.findViewById(R.id.listViewMain))[0]);
        assertEquals(name, text(friendList, R.id.user_name));

        // others' dreams by a word, from the list's search in type 1
        friendList.findViewById(R.id.dialogButtonSearch).performClick();
        // The latest dialog is the search dialog that the click just opened.
        android.app.Dialog search = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) search.findViewById(R.id.edtextSearch)).setText(word);
        search.findViewById(R.id.dialogButtonOK).performClick();
        waitFor(() -> rowTitles(friendList.findViewById(R.id.listViewMain)).length == 1);
        // Rows show only titles, so the body is read from the loaded list; the "&" comes back
        // unchanged.
        assertEquals(1, friendList.dreams.size());
        assertEquals("Fog & silence, all night", friendList.dreams.get(0).getBody());
    }

    @Test
    public void friendWithoutDreamsAndOffline() {
        MainActivity main = freshInstall();
        String userId = CallPhpServer.decrypt(prefs().getString(CallPhpServer.encrypt("user_id"), ""));
        // Type 1 with the user's own id lists that user's shared dreams, and a new install has
        // none.
        Intent intent = new Intent(main, ListDreams.class).putExtra("typeView", 1)
                .putExtra("friend_id", Integer.parseInt(userId)).putExtra("friend_name", "me");
        ListDreams list = Robolectric.buildActivity(ListDreams.class, intent).setup().get();
        waitFor(() -> list.findViewById(R.id.tv_nodreams).getVisibility() == View.VISIBLE);
        assertEquals(list.getString(R.string.no_dreams_friend), text(list, R.id.tv_nodreams));
        // With nothing to show, no adapter is set at all.
        assertNull(((ListView) list.findViewById(R.id.listViewMain)).getAdapter());

        goOffline();
        // Without a network, the list activity finishes itself during setup.
        assertTrue(Robolectric.buildActivity(ListDreams.class, intent).setup().get().isFinishing());
    }

    @Test
    public void cloudBackupSavesLoadsOnceAndDeletes() {
        MainActivity a = freshInstall();
        addDream(a, "Moon", "bright");
        addDream(a, "Sun", "warm");
        // an uploaded dream's id is the server's number: 1 here, 12 on the other install
        numberDream(1, "1");
        a.findViewById(R.id.buttonSave).performClick();
        // The first button saves to the cloud; the security code shows up in curr_sec_code and in
        // the message.
        a.findViewById(R.id.dialogButtonfirst).performClick();
        waitFor(() -> prefs().getString("curr_sec_code", "").length() > 0);
        String code = prefs().getString("curr_sec_code", "");
        waitFor(() -> messageIs(a.getString(R.string.dreams_have_been_saved) + "\n\n" + a.getString(R.string.curr_code) + " " + code));

        MainActivity b = freshInstall();
        storeDream("Rain", "wet");
        // B's only dream gets id "12", so the loaded "1" must not be taken for it.
        numberDream(0, "12");
        for (int i = 0; i < 2; i++) {
            // Clearing the toasts makes the second round wait for its own dreams_loaded and not
            // match the first round's toast.
            org.robolectric.shadows.ShadowToast.reset();
            b.findViewById(R.id.buttonSave).performClick();
            type(b.findViewById(R.id.layout_dialog), R.id.edittext_code, code);
            b.findViewById(R.id.dialogButtonsecond).performClick();
            waitFor(() -> toastIs(b.getString(R.string.dreams_loaded)));
            // Two loaded plus B's one makes 3, and the second load keeps it at 3 instead of adding
            // copies.
            assertEquals(3, db().getAllDreams().size());
        }
        // numDreams records the 2 dreams held in the backup.
        assertEquals(2, prefs().getInt("numDreams", 0));

        b.findViewById(R.id.buttonSave).performClick();
        // The third button deletes the backup, so loading with the same code afterwards finds
        // nothing.
        b.findViewById(R.id.dialogButtonThird).performClick();
        waitFor(() -> toastIs(b.getString(R.string.dreams_deleted)));
        b.findViewById(R.id.buttonSave).performClick();
        type(b.findViewById(R.id.layout_dialog), R.id.edittext_code, code);
        b.findViewById(R.id.dialogButtonsecond).performClick();
        waitFor(() -> toastIs(b.getString(R.string.no_dreams_found)));
    }

    /**
     * The position follows getAllDreams order, newest first; the new id is written back with
     * updateDream.
     */
    static void numberDream(int position, String id) {
        Dream d = db().getAllDreams().get(position);
        d.setDreamId(id);
        db().updateDream(d);
    }

    @Test
    public void guideShowsItsItems() throws Exception {
        MainActivity main = freshInstall();
        main.findViewById(R.id.buttonGuide).performClick();
        waitFor(() -> prefs().contains("curr_guide_phrase"));
        // The guide phrase is stored as "---"-separated items, and the message shows them
        // separated by blank lines.
        String[] items = prefs().getString("curr_guide_phrase", "").split("---");
        assertEquals(3, items.length);
        waitFor(() -> messageIs(main.getString(R.string.dream_guide) + "\n\n" + String.join("\n\n", items)));

        // no answer: the main screen says so
        PhpBackend.stop();
        main.findViewById(R.id.buttonGuide).performClick();
        waitFor(() -> messageIs(main.getString(R.string.error_calling_server)));
    }

    @Test
    public void analyseStoresTheMeaningWithinItsLimits() {
        freshInstall();
        storeDream("Flying", "I was flying over the city");
        storeDream("Fight", "someone wanted to kill me");
        storeDream("Up", "it");
        // The three stored dreams list newest first: row 0 "Up", row 1 "Fight", row 2 "Flying".
        ListDreams screen = ListDreamsTest.openMyDreams();
        settle();
        // Set after settle, so the analysis checks below run as if outside a valid country, where
        // the hourly limit is halved.
        prefs().edit().putBoolean("valid_country", false).commit();
        View dialog = screen.findViewById(R.id.layout_dialog);

        ListDreamsTest.row(screen, 2).performClick();
        dialog.findViewById(R.id.layout_analyse).performClick();
        waitFor(() -> db().getAllDreams().get(2).getMeaning() != null);
        // The backend's meaning is built from the body's words "flying", "over" and "city".
        assertEquals("Dreaming of flying, over, city shows what is on your mind these days.", db().getAllDreams().get(2).getMeaning());
        waitFor(() -> text(dialog, R.id.dialogDreamMeaning).startsWith("Dreaming of flying"));

        ListDreamsTest.row(screen, 1).performClick();
        dialog.findViewById(R.id.layout_analyse).performClick();
        waitFor(() -> messageIs(screen.getString(R.string.cannot_be_processed)));
        // A flagged answer raises the count to 2 and stores no meaning.
        assertEquals(2, prefs().getInt("flagged_user_count", 0));
        assertNull(db().getAllDreams().get(1).getMeaning());

        ListDreamsTest.row(screen, 0).performClick();
        dialog.findViewById(R.id.layout_analyse).performClick();
        // The body "it" gets no usable answer, so the error message shows.
        waitFor(() -> messageIs(screen.getString(R.string.error_calling_server)));

        // per hour: half of max_analyse_hour outside valid countries
        long now = System.currentTimeMillis();
        // With max_analyse_hour at 5 from registration, 2 analyses already reach the halved limit.
        // The last analysis was 10 minutes ago, so the wait shown is 60 - 10 minus a few seconds,
        // printed as "49m".
        prefs().edit().putInt("amount_analyse", 2).putLong("last_dream_phrase", now - 10 * 60 * 1000).commit();
        dialog.findViewById(R.id.layout_analyse).performClick();
        assertTrue(latestMessage().startsWith(screen.getString(R.string.wait_analyse3) + " 49m"));
        // a flagged user is refused
        prefs().edit().putInt("amount_analyse", 0).putInt("flagged_user_count", 4).putLong("last_flagged", now).commit();
        dialog.findViewById(R.id.layout_analyse).performClick();
        assertEquals(screen.getString(R.string.invalid_requests), latestMessage());
        // a free user in a valid country waits an hour between analyses
        prefs().edit().putInt("flagged_user_count", 0).putBoolean("valid_country", true).commit();
        dialog.findViewById(R.id.layout_analyse).performClick();
        assertTrue(latestMessage().startsWith(screen.getString(R.string.wait_analyse) + "\n\n" + screen.getString(R.string.time_wait) + " 49m"));
        prefs().edit().putBoolean("valid_country", false).commit();
        // Offline, the connection check answers before any limit is looked at.
        goOffline();
        dialog.findViewById(R.id.layout_analyse).performClick();
        assertEquals(screen.getString(R.string.checkConex), latestMessage());
    }

    @Test
    public void purchaseChecksAnswerUnpaidUntilMarkedPaid() throws Exception {
        MainActivity main = freshInstall();
        String token = unique("token");
        // execute().get() blocks until the background work ends; idle then delivers the results on
        // the main thread.
        new AsynkTasks.checkPToken(main, token).execute().get();
        new AsynkTasks.checkPToken2(main, token, "remove_ads").execute().get();
        idle();
        assertFalse(MainActivity.isAdFreeActive(main));
        // An unpaid token leaves ads on and remove_ads at 0.
        assertEquals(0, prefs().getInt("remove_ads", 0));

        prefs().edit().putString("p_token", token).putString("p_token_remove_ads", token).commit();
        new AsynkTasks.sendPToken(main, token).execute().get();
        new AsynkTasks.sendPToken2(main, token, "remove_ads").execute().get();
        idle();
        // The send tasks leave the stored tokens as empty strings, not removed; the default of
        // null would show a removed key.
        assertEquals("", prefs().getString("p_token", null));
        assertEquals("", prefs().getString("p_token_remove_ads", null));

        // Once the backend holds the token as paid, the same checks turn ads off and set
        // remove_ads to 1.
        backend.markPaid(token);
        new AsynkTasks.checkPToken(main, token).execute().get();
        new AsynkTasks.checkPToken2(main, token, "remove_ads").execute().get();
        idle();
        assertTrue(MainActivity.isAdFreeActive(main));
        assertEquals(1, prefs().getInt("remove_ads", 0));
        // checkPToken3 with a token the backend does not know as paid turns ads back on.
        new AsynkTasks.checkPToken3(main, unique("lapsed")).execute().get();
        idle();
        assertFalse(MainActivity.isAdFreeActive(main));
    }

    @Test
    public void backendCallsAnswerFromTheirState() {
        MainActivity main = freshInstall();
        CallPhpServer server = new CallPhpServer(main);
        assertEquals("ok", server.connectServer());
        assertEquals("ok", server.insertClick());
        // One insertClick gives a click count of 1 for this user.
        assertEquals("{\"clicks\":1}", server.checkUserClicks());

        String word = unique("harbour");
        addDream(main, "Boats in the " + word, "sails it's windy");
        Dream dream = db().getAllDreams().get(0);
        dream.setShareDream(1);
        db().updateDream(dream);
        // Called directly it runs on this thread; afterwards the dream's id is the server's
        // number, digits only.
        server.uploadDreams();
        dream = db().getAllDreams().get(0);
        assertEquals(1, dream.getUploaded());
        assertTrue(android.text.TextUtils.isDigitsOnly(dream.getDreamId()));
        int userId = Integer.parseInt(CallPhpServer.decrypt(prefs().getString(CallPhpServer.encrypt("user_id"), "")));
        assertEquals("Boats in the " + word, server.getList().get(0).getTitle());
        ArrayList<Dream> found = server.getListSearch(word);
        assertEquals(1, found.size());
        assertEquals("sails it's windy", found.get(0).getBody());
        assertEquals(1, server.getFriendDreams(userId).size());
        // Deleting removes the dream both from the backend, where the friend list becomes empty,
        // and from the local database.
        assertTrue(server.deleteDream(dream));
        assertEquals(0, server.getFriendDreams(userId).size());
        assertTrue(db().getAllDreams().isEmpty());

        // the code check: a request whose code is not its uid's is refused
        String uid = prefs().getString("uid", "");
        // The code parameter must be cryptData of the same uid; any other value makes readData
        // return null.
        String link = "https://dreamsync.example/123supermind/getDreamsUserId.php?uid=" + uid + "&code=";
        assertNull(server.readData(link + server.cryptData("someone else")));
        assertEquals("{\"id\":" + userId + "}", server.readData(link + server.cryptData(uid)));
    }
}
