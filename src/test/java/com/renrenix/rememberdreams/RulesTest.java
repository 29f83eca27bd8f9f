/*
 * Checks, without a backend, the rules that the online jobs depend on: time formatting, the flag
 * count that drops with time, string cleaning into "---" lists, the country check, how deleted
 * rows are hidden, and what parseJsonAI returns and stores for each kind of answer. Each test
 * calls the rule directly and reads the result from shared preferences or the local database.
 */
package com.renrenix.rememberdreams;

import static com.renrenix.rememberdreams.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.renrenix.rememberdreams.localDB.DbHandler;
import com.renrenix.rememberdreams.localDB.Dream;
import com.renrenix.rememberdreams.util.AsynkTasks;
import com.renrenix.rememberdreams.util.UtilDuhnn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void convertDate2() {
        // 125000 ms is 2 minutes and 5 seconds.
        assertEquals("2m 5s", ListDreams.convertDate2(125000));
        // With no seconds left over, the minutes keep their trailing space and the seconds part is
        // dropped.
        assertEquals("2m ", ListDreams.convertDate2(120000));
        assertEquals("45s", ListDreams.convertDate2(45000));
    }

    @Test
    public void checkLastFlagLowersTheCountOncePerTwoHours() {
        ListDreams screen = Robolectric.buildActivity(ListDreams.class).setup().get();
        prefs().edit().putInt("flagged_user_count", 4).putLong("last_flagged", 0).commit();
        // A last_flagged of 0 counts as long past, so the count drops from 4 to 3; the immediate
        // second call changes nothing.
        screen.check_last_flag();
        assertEquals(3, prefs().getInt("flagged_user_count", 0));
        screen.check_last_flag();
        assertEquals(3, prefs().getInt("flagged_user_count", 0));
        // Moving last_flagged two hours back allows the next drop, to 2.
        prefs().edit().putLong("last_flagged", System.currentTimeMillis() - 2 * 60 * 60 * 1000).commit();
        screen.check_last_flag();
        assertEquals(2, prefs().getInt("flagged_user_count", 0));
    }

    @Test
    public void stringRules() {
        // "&" becomes "and" and "#" is removed.
        assertEquals("aandb", UtilDuhnn.clean_string("a&b#"));
        // In mode 0 runs of spaces and dashes become single "---" separators, with none left at
        // the ends.
        assertEquals("a---b---c", UtilDuhnn.clean_array_items("---a -- b --- c---", 0));
        // In mode 1 the text is split after each "?", and "---" follows every item, including the
        // last.
        assertEquals("a?---b?---", UtilDuhnn.clean_array_items("a?b?", 1));
        assertEquals("a---b", UtilDuhnn.clean_array_items("a  b", 0));
        assertEquals("Dream", UtilDuhnn.capitalizeFirst("dream"));
        assertEquals("a", UtilDuhnn.capitalizeFirst("a"));
    }

    @Test
    public void countryInTheListIsNotValid() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM country is stored lowercased, so "JP" is saved as "jp"; "jp" counts as invalid
        // and "fr" as valid.
        shadowOf(tm).setSimCountryIso("JP");
        UtilDuhnn.checkValidCountry(main);
        assertFalse(UtilDuhnn.isValidCountry(main));
        assertEquals("jp", prefs().getString("curr_country", ""));
        shadowOf(tm).setSimCountryIso("fr");
        UtilDuhnn.checkValidCountry(main);
        assertTrue(UtilDuhnn.isValidCountry(main));
    }

    @Test
    public void deletedRowsAndUnidentifiedDreams() {
        DbHandler db = new DbHandler(RuntimeEnvironment.getApplication());
        storeDream("Kept", "a");
        storeDream("Gone", "b");
        // Index 0 is "Gone", the newer dream, since getAllDreams lists newest first.
        Dream gone = db.getAllDreams().get(0);
        String date = gone.getDate();
        // Uploaded 2 marks a row as deleted: getAllDreams and findDreams skip it, and
        // getDeletedDreams returns it.
        gone.setUploaded(2);
        db.updateDream(gone);
        assertEquals(1, db.getAllDreams().size());
        assertEquals("Kept", db.getAllDreams().get(0).getTitle());
        assertEquals(0, db.findDreams("b").size());
        Dream deleted = db.getDeletedDreams().get(0);
        assertEquals("Gone", deleted.getTitle());
        // the first update replaced "uniden" with a unique id and kept the date
        assertEquals(36, deleted.getDreamId().length());
        assertEquals(date, deleted.getDate());
        assertEquals("uniden", db.getAllDreams().get(0).getDreamId());
    }

    @Test
    public void parseJsonAiBranches() {
        ListDreams screen = Robolectric.buildActivity(ListDreams.class).setup().get();
        storeDream("Sea", "waves");
        Dream d = new DbHandler(screen).getAllDreams().get(0);
        // Return codes: 2 for a flagged answer (also raising flagged_user_count to 2), 1 for an
        // empty response, and 0 for an error, text that is not JSON, or success.
        assertEquals(2, AsynkTasks.parseJsonAI("{\"error\":0,\"flagged\":1}", screen, "dream", d));
        assertEquals(2, prefs().getInt("flagged_user_count", 0));
        assertEquals(1, AsynkTasks.parseJsonAI("{\"error\":0,\"response\":\"\"}", screen, "dream", d));
        assertEquals(0, AsynkTasks.parseJsonAI("{\"error\":1,\"response\":\"rest\"}", screen, "dream", d));
        assertEquals(0, AsynkTasks.parseJsonAI("no json", screen, "dream", d));
        assertNull(new DbHandler(screen).getAllDreams().get(0).getMeaning());

        // Only an answer with error 0 and a non-empty response stores a meaning.
        assertEquals(0, AsynkTasks.parseJsonAI("{\"error\":0,\"response\":\"rest\"}", screen, "dream", d));
        assertEquals("rest", new DbHandler(screen).getAllDreams().get(0).getMeaning());
        // After the first stored meaning amount_analyse reads 0, and after the second it reads 1.
        assertEquals(0, prefs().getInt("amount_analyse", -1));
        AsynkTasks.parseJsonAI("{\"error\":0,\"response\":\"calm\"}", screen, "dream", d);
        assertEquals(1, prefs().getInt("amount_analyse", -1));

        // A guide answer is cleaned like clean_array_items mode 0 and stored in curr_guide_phrase
        // without any dream.
        AsynkTasks.parseJsonAI("{\"error\":0,\"response\":\"---a -- b---\"}", screen, "guide", null);
        assertEquals("a---b", prefs().getString("curr_guide_phrase", ""));
    }
}
