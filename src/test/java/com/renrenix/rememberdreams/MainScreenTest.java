/*
 * Robolectric tests of MainActivity's local work: starting, adding a dream, opening My dreams, the
 * friends list and the interstitial held for dialogs. Each test starts the screen through
 * TestSupport, acts by clicks or direct calls, then checks preferences, the local database, toasts
 * and started intents.
 */
package com.renrenix.rememberdreams;

import static com.renrenix.rememberdreams.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.renrenix.rememberdreams.localDB.DbHandler;
import com.renrenix.rememberdreams.localDB.Dream;
import com.renrenix.rememberdreams.localDB.Friend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The main screen's offline jobs: start, add a dream, My dreams, the friends list. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void startStoresUidAndOpenTime() {
        goOffline();
        long before = System.currentTimeMillis();
        startMain();
        String uid = prefs().getString("uid", "");
        // The stored uid is expected to be 30 characters long.
        assertEquals(30, uid.length());
        assertTrue(prefs().getLong("app_opened2", 0) >= before);
        // A second start must keep the same uid.
        startMain();
        assertEquals(uid, prefs().getString("uid", ""));
    }

    @Test
    public void addDreamRefusesEmptyBodyAndDatesEmptyTitle() {
        MainActivity main = startMain();
        // An empty body must leave numDreams at 0, so nothing was counted.
        addDream(main, "Title", "");
        assertEquals(main.getString(R.string.dreamCantBeBlank), latestToast());
        assertEquals(0, prefs().getInt("numDreams", 0));

        addDream(main, "", "I was flying");
        ArrayList<Dream> dreams = new DbHandler(main).getAllDreams();
        assertEquals(1, dreams.size());
        assertEquals("I was flying", dreams.get(0).getBody());
        // With an empty title, the title equals the stored date, and the dream keeps its default
        // id uniden.
        assertEquals(dreams.get(0).getDate(), dreams.get(0).getTitle());
        assertEquals("uniden", dreams.get(0).getDreamId());
        assertEquals(1, prefs().getInt("numDreams", 0));
        assertEquals(main.getString(R.string.dreamAdded), latestToast());
        assertEquals(View.GONE, main.findViewById(R.id.layout_dialog).getVisibility());
    }

    @Test
    public void myDreamsOpensTheLocalList() {
        MainActivity main = startMain();
        addDream(main, "Mine", "a dream");
        main.findViewById(R.id.layout_mydreams).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ListDreams.class.getName(), intent.getComponent().getClassName());
        // My dreams starts ListDreams with no extras, unlike a friend's list.
        assertNull(intent.getExtras());
    }

    @Test
    public void friendsListOpensAndDeletesAFriend() {
        Friend friend = new Friend();
        friend.name = "Luna";
        friend.user_id = 7;
        // The friend is stored before start, because the dialog's adapter is filled when it opens.
        new DbHandler(RuntimeEnvironment.getApplication()).addFriend(friend);
        MainActivity main = startMain();
        main.findViewById(R.id.layout_worlddreams).performClick();
        ListView list = main.findViewById(R.id.list_friends);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Luna", text(row, R.id.tv_user));

        // Tapping the row must start ListDreams with typeView 1, friend id 7 and the name Luna.
        row.findViewById(R.id.list_item).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("typeView", 0));
        assertEquals(7, intent.getIntExtra("friend_id", 0));
        assertEquals("Luna", intent.getStringExtra("friend_name"));

        // Delete asks for confirmation. After OK, both the database and the adapter are empty.
        row.findViewById(R.id.img_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
        assertEquals(0, new DbHandler(main).getFriends().size());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(main.getString(R.string.friendDeleted), latestToast());
    }

    @Test
    public void dialogsPreloadAnInterstitialThatClosingShows() {
        MainActivity main = startMain();
        idle();
        assertNotNull(main.mInterstitialAd);
        // Opening a dialog and closing it uses up the held interstitial.
        main.findViewById(R.id.layout_add_dream).performClick();
        main.dismissDialog();
        assertNull(main.mInterstitialAd);

        // After removeAds, create_inters returns at once, so no ad is held even after idling.
        main.removeAds();
        main.create_inters();
        idle();
        assertNull(main.mInterstitialAd);
    }
}
