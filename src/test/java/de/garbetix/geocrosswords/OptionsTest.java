/*
 * Tests the two preference screens: Options, with its cheat mode and offline map check boxes, and
 * GameOptions. GameOptions lists the word files in the word folder on external storage behind a
 * "(neu)" entry. It enables the root word and word count settings only while a new list is chosen.
 * The word folder outlives a test, so clearWords empties it before it is used; StartGameTest
 * relies on the same helper and path.
 */
package de.garbetix.geocrosswords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The two settings screens: Options and GameOptions.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    /**
     * Word folder path, also used by StartGameTest to read crawled lists and to write its own
     * lists.
     */
    static final File WORDS = new File("/sdcard/geocrosswords/words");

    /** Empties the word folder, which outlives a run. */
    static void clearWords() {
        // mkdirs first, so listFiles sees a directory and does not return null on a fresh storage.
        WORDS.mkdirs();
        // Only entries directly inside the folder are deleted.
        for (File f : WORDS.listFiles()) {
            f.delete();
        }
    }

    @Test
    public void optionsTickCheatModeAndOfflineMap() {
        Options activity = Robolectric.setupActivity(Options.class);
        // The preferences are found by the keys that OSMap later reads.
        CheckBoxPreference cheat = (CheckBoxPreference) activity.findPreference("cheatMode");
        CheckBoxPreference offline = (CheckBoxPreference) activity.findPreference("offMapCheck");
        assertEquals(activity.getString(R.string.cheatMode), cheat.getTitle());
        // Both boxes start unchecked when nothing has been stored yet.
        assertFalse(cheat.isChecked() || offline.isChecked());
        // Clicking list positions 0 and 1 ticks both boxes, and each click saves true under its
        // key.
        activity.getListView().performItemClick(null, 0, 0);
        activity.getListView().performItemClick(null, 1, 1);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("cheatMode", false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("offMapCheck", false));
    }

    @Test
    public void gameOptionsListWordFilesAndStart() throws Exception {
        clearWords();
        // Empty files are enough, because only their names are listed.
        new File(WORDS, "Haus.xml").createNewFile();
        new File(WORDS, "Baum.xml").createNewFile();
        GameOptions activity = Robolectric.setupActivity(GameOptions.class);
        ListPreference files = (ListPreference) activity.findPreference("wordFile");
        assertEquals("(neu)", files.getEntries()[0]);
        // The file order is not fixed, so the entry values are compared as a set, with "new"
        // standing for "(neu)".
        assertEquals(new HashSet<>(Arrays.asList("new", "Haus.xml", "Baum.xml")),
                new HashSet<>(Arrays.asList(files.getEntryValues())));
        // While "new" is selected, the root word can still be set.
        assertTrue(activity.findPreference("rootWord").isEnabled());

        // Calling the change listener directly: picking an existing file disables root word and
        // word count, and picking "new" enables them again.
        files.getOnPreferenceChangeListener().onPreferenceChange(files, "Haus.xml");
        assertFalse(activity.findPreference("rootWord").isEnabled());
        assertFalse(activity.findPreference("numWords").isEnabled());
        files.getOnPreferenceChangeListener().onPreferenceChange(files, "new");
        assertTrue(activity.findPreference("numWords").isEnabled());

        // The start button opens StartGame.
        activity.findViewById(R.id.startButton).performClick();
        assertEquals(StartGame.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // storage without a word folder: only "(neu)"
        clearWords();
        // The folder is replaced by a plain file, so listing it fails and only "(neu)" remains.
        WORDS.delete();
        WORDS.createNewFile();
        try {
            files = (ListPreference) Robolectric.setupActivity(GameOptions.class).findPreference("wordFile");
            assertEquals(1, files.getEntries().length);
        } finally {
            // The finally block restores the folder, so later tests find a directory even if the
            // assertion fails.
            WORDS.delete();
            WORDS.mkdirs();
        }
    }
}
