/*
 * Robolectric tests that open the dream list from the main screen and drive it by clicks. They
 * check rows, the in-screen dialog, stored dreams, toasts, messages, preferences and started
 * intents. Each test stores dreams through TestSupport helpers, opens the list with openMyDreams,
 * and reads rows by asking the list's adapter for a fresh view. The ad tests change preference
 * flags such as ads_removed, user_clicks, app_opened2 and inter_shown, then call idle before
 * checking.
 */
package com.renrenix.rememberdreams;

import static com.renrenix.rememberdreams.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.renrenix.rememberdreams.localDB.Dream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The dream list (jobs 9-15, 17) and its ads (jobs 20, 21), opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ListDreamsTest {

    /**
     * Opens the list as a user does: a click on My dreams, then openStarted on the main screen
     * that started it.
     */
    static ListDreams openMyDreams() {
        MainActivity main = startMain();
        main.findViewById(R.id.layout_mydreams).performClick();
        return openStarted(main);
    }

    static ListView list(ListDreams screen) {
        return screen.findViewById(R.id.listViewMain);
    }

    /**
     * Asks the adapter for a row with no recycled view, so each call builds a new view bound to
     * that position.
     */
    static View row(ListDreams screen, int position) {
        return list(screen).getAdapter().getView(position, null, list(screen));
    }

    @Test
    public void listsNewestFirst() {
        // Dreams stored First to Third must list as Third, Second, First, matching Dream's
        // descending-id order.
        storeDream("First", "one");
        storeDream("Second", "two");
        storeDream("Third", "three");
        ListDreams screen = openMyDreams();
        assertArrayEquals(new String[]{"Third", "Second", "First"}, rowTitles(list(screen)));
        // a new list of another size shows whole
        screen.adapter.setNewList(db().findDreams("Second"));
        assertArrayEquals(new String[]{"Second"}, rowTitles(list(screen)));
    }

    @Test
    public void searchShowsMatchesNewestFirst() {
        // Searching fly must match Flying by title and Sea by its body, and skip Falling. Sea is
        // newer, so it comes first, and the capital F shows the match ignores case.
        storeDream("Flying", "over the sea");
        storeDream("Falling", "down stairs");
        storeDream("Sea", "I was flying again");
        ListDreams screen = openMyDreams();
        screen.findViewById(R.id.dialogButtonSearch).performClick();
        android.app.Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.edtextSearch)).setText("fly");
        search.findViewById(R.id.dialogButtonOK).performClick();
        assertArrayEquals(new String[]{"Sea", "Flying"}, rowTitles(list(screen)));
    }

    @Test
    public void showDreamWithAndWithoutMeaning() {
        storeDream("Plain", "no meaning yet");
        storeDream("Meant", "a dream");
        Dream d = db().getAllDreams().get(0);
        d.setMeaning("it means rest");
        db().updateDream(d);
        ListDreams screen = openMyDreams();

        // Row 0 is Meant, the newer dream. Its body shows with a capital first letter, a dream
        // becoming A dream, and the analyse row is hidden because a meaning exists.
        row(screen, 0).performClick();
        View dialog = screen.findViewById(R.id.layout_dialog);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        assertEquals("Meant", text(dialog, R.id.dialogDreamTitle));
        assertEquals("A dream", text(dialog, R.id.dialogDreamBody));
        assertEquals(d.getDate(), text(dialog, R.id.dream_time));
        assertEquals("It means rest", text(dialog, R.id.dialogDreamMeaning));
        assertEquals(View.GONE, dialog.findViewById(R.id.layout_analyse).getVisibility());

        // Row 1 has no meaning, so the same dialog hides the meaning row and shows the analyse
        // row.
        row(screen, 1).performClick();
        assertEquals("No meaning yet", text(dialog, R.id.dialogDreamBody));
        assertEquals(View.GONE, dialog.findViewById(R.id.layout_mean).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_analyse).getVisibility());
    }

    @Test
    public void editRefusesEmptyBodyAndDatesEmptyTitle() {
        storeDream("Old title", "old body");
        ListDreams screen = openMyDreams();
        row(screen, 0).findViewById(R.id.listImgEdit).performClick();
        View dialog = screen.findViewById(R.id.layout_dialog);
        assertEquals("Old title", text(dialog, R.id.edtextTitle));

        // An empty body is refused with the blank toast, and the stored body stays old body.
        type(dialog, R.id.editTextBody, "");
        dialog.findViewById(R.id.linear_ok).performClick();
        assertEquals(screen.getString(R.string.dreamCantBeBlank), latestToast());
        assertEquals("old body", db().getAllDreams().get(0).getBody());

        // With the title cleared, the saved title must match the date pattern dd/MM/yyyy HH:mm.
        type(dialog, R.id.edtextTitle, "");
        type(dialog, R.id.editTextBody, "new body");
        dialog.findViewById(R.id.linear_ok).performClick();
        Dream saved = db().getAllDreams().get(0);
        assertEquals("new body", saved.getBody());
        assertTrue(saved.getTitle().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
        assertEquals(screen.getString(R.string.dreamUpdated), latestToast());
    }

    @Test
    public void editLimitsAndWarning() {
        storeDream("Long", "body");
        // valid_country is set so the free-user limits apply.
        prefs().edit().putBoolean("valid_country", true).commit();
        ListDreams screen = openMyDreams();
        row(screen, 0).findViewById(R.id.listImgEdit).performClick();
        View dialog = screen.findViewById(R.id.layout_dialog);
        EditText body = dialog.findViewById(R.id.editTextBody);
        View warning = dialog.findViewById(R.id.info_length);
        // With ads on, 250 characters show no warning and 251 show it. Typing 400 is cut to the
        // 300-character limit.
        body.setText("x".repeat(250));
        assertEquals(View.GONE, warning.getVisibility());
        body.setText("x".repeat(251));
        assertEquals(View.VISIBLE, warning.getVisibility());
        body.setText("x".repeat(400));
        assertEquals(300, body.getText().length());

        // without ads the limit is 1000 and no warning shows
        screen.findViewById(R.id.layout_dialog).setVisibility(View.GONE);
        prefs().edit().putBoolean("ads_removed", true).commit();
        row(screen, 0).findViewById(R.id.listImgEdit).performClick();
        body = screen.findViewById(R.id.layout_dialog).findViewById(R.id.editTextBody);
        // With ads removed, 1200 typed characters are cut to 1000.
        body.setText("x".repeat(1200));
        assertEquals(1000, body.getText().length());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_dialog).findViewById(R.id.info_length).getVisibility());
    }

    @Test
    public void editOfflineRefusedForFreeUsersInValidCountry() {
        storeDream("Kept", "body");
        prefs().edit().putBoolean("valid_country", true).commit();
        ListDreams screen = openMyDreams();
        // Going offline after the list opens makes the edit icon show premium_no_connex, and the
        // editor stays closed.
        goOffline();
        row(screen, 0).findViewById(R.id.listImgEdit).performClick();
        assertEquals(screen.getString(R.string.premium_no_connex), latestMessage());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_dialog).getVisibility());
    }

    @Test
    public void editMeaningIsSaved() {
        storeDream("Sea", "waves");
        ListDreams screen = openMyDreams();
        row(screen, 0).findViewById(R.id.listImgMean).performClick();
        View dialog = screen.findViewById(R.id.layout_dialog);
        // Text typed in the meaning editor must be saved as the dream's meaning.
        type(dialog, R.id.editTextBody, "calm times ahead");
        dialog.findViewById(R.id.linear_ok).performClick();
        assertEquals("calm times ahead", db().getAllDreams().get(0).getMeaning());
    }

    @Test
    public void deletingTheLastDreamClosesTheScreen() {
        storeDream("One", "a");
        storeDream("Two", "b");
        ListDreams screen = openMyDreams();
        // Deleting one of two dreams leaves the screen open; deleting the last one finishes it.
        row(screen, 0).findViewById(R.id.listImgDel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
        assertEquals(1, db().getAllDreams().size());
        assertEquals(screen.getString(R.string.dreamDeleted), latestToast());
        assertFalse(screen.isFinishing());
        row(screen, 0).findViewById(R.id.listImgDel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
        assertEquals(0, db().getAllDreams().size());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shareSendsTitleBodyAndSource() {
        storeDream("Moon", "it was bright");
        ListDreams screen = openMyDreams();
        row(screen, 0).findViewById(R.id.listImgShare).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the title, a blank line, the body, then a dash and the viewdIn
        // string, sent inside a chooser.
        assertEquals("Moon\n\nit was bright - " + screen.getString(R.string.viewdIn), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backClosesTheDialogThenTheScreen() {
        storeDream("Back", "body");
        ListDreams screen = openMyDreams();
        row(screen, 0).performClick();
        // Back first closes the open dream dialog without leaving the screen.
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.GONE, screen.findViewById(R.id.layout_dialog).getVisibility());
        assertFalse(screen.isFinishing());
        // and the dream and meaning editors
        for (int icon : new int[]{R.id.listImgEdit, R.id.listImgMean}) {
            row(screen, 0).findViewById(icon).performClick();
            screen.getOnBackPressedDispatcher().onBackPressed();
            assertEquals(View.GONE, screen.findViewById(R.id.layout_dialog).getVisibility());
            assertFalse(screen.isFinishing());
        }
        // With no dialog open, back finishes the screen.
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen.isFinishing());
    }

    static AdView banner(ListDreams screen) {
        // Idles so the banner load can finish. The banner is ad_main's first child, or null when
        // the slot is empty.
        idle();
        LinearLayout slot = screen.findViewById(R.id.ad_main);
        return slot.getChildCount() == 0 ? null : (AdView) slot.getChildAt(0);
    }

    @Test
    public void bannerShowsOnlyWhenAllowed() {
        storeDream("Ad", "body");
        // The banner shows by default and is absent at 5 user clicks, with ads removed, or
        // offline. Each case opens a fresh screen after the flag changes.
        AdView ad = banner(openMyDreams());
        assertNotNull(ad);
        assertEquals(View.VISIBLE, ad.getVisibility());

        prefs().edit().putInt("user_clicks", 5).commit();
        assertNull(banner(openMyDreams()));
        prefs().edit().putInt("user_clicks", 0).putBoolean("ads_removed", true).commit();
        assertNull(banner(openMyDreams()));
        prefs().edit().putBoolean("ads_removed", false).commit();
        goOffline();
        assertNull(banner(openMyDreams()));
    }

    @Test
    public void squareAdsInRowsTwoAndTen() {
        // Eleven dreams give rows 0 to 10, enough to reach the second ad row.
        for (int i = 0; i < 11; i++) storeDream("Dream " + i, "body");
        ListDreams screen = openMyDreams();
        LinearLayout container = row(screen, 2).findViewById(R.id.ad_container);
        assertTrue(container.getChildAt(0) instanceof AdView);
        // Row 2 holds the screen's one square AdView itself, not a copy.
        assertSame(screen.squareAdView, container.getChildAt(0));
        // Row 1 has no ad, and row 10 has one.
        assertEquals(0, ((LinearLayout) row(screen, 1).findViewById(R.id.ad_container)).getChildCount());
        assertEquals(1, ((LinearLayout) row(screen, 10).findViewById(R.id.ad_container)).getChildCount());
        prefs().edit().putBoolean("ads_removed", true).commit();
        // Once ads are removed, a rebuilt row 2 has an empty ad container.
        assertEquals(0, ((LinearLayout) row(screen, 2).findViewById(R.id.ad_container)).getChildCount());
    }

    @Test
    public void interstitialTimingAndUnityFallback() {
        storeDream("Inter", "body");
        ListDreams screen = openMyDreams();
        idle();
        assertNotNull(screen.mInterstitialAd);
        // Right after start, too little time has passed since app_opened2, so nothing shows and
        // inter_shown stays 0.
        screen.show_inters_new();
        assertEquals(0, prefs().getLong("inter_shown", 0));

        long now = System.currentTimeMillis();
        // Moving app_opened2 four minutes back passes the first wait. The ad shows, inter_shown
        // gets a new stamp and the held ad is cleared.
        prefs().edit().putLong("app_opened2", now - 4 * 60 * 1000).commit();
        screen.show_inters_new();
        assertTrue(prefs().getLong("inter_shown", 0) >= now);
        assertNull(screen.mInterstitialAd);

        // within inters_interval nothing more is shown
        prefs().edit().putLong("inter_shown", now - 60 * 1000).putBoolean("unit_ad_loaded", true).commit();
        // inter_shown one minute back is still inside the interval. Even with a Unity ad marked
        // loaded, the stamp must stay unchanged.
        screen.show_inters_new();
        idle();
        assertEquals(now - 60 * 1000, prefs().getLong("inter_shown", 0));

        // no Google ad after a recent load failure: the Unity one is shown
        prefs().edit().putLong("inter_shown", 0).putLong("last_adsense_inter_fail", now).commit();
        screen.mInterstitialAd = null;
        screen.show_inters_new();
        idle();
        // A fresh stamp while no Google ad is held shows that the Unity fallback ran.
        assertTrue(prefs().getLong("inter_shown", 0) >= now);
        assertNull(screen.mInterstitialAd);
    }
}
