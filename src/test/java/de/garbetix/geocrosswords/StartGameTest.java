/*
 * Tests preparing a game end to end. StartGame loads a chosen word list or crawls a new one,
 * downloads the map around the start position, and builds the crossword graph on GCApplication. It
 * then opens OSMap, or, when a step fails, shows a toast and finishes without starting anything. A
 * ServerStub built from the "stubs" folder is started once for the class as the HTTP proxy, and
 * the proxy properties are cleared afterwards. The remaining tests call WiktionaryCrawler and
 * OSMMap directly.
 */
package de.garbetix.geocrosswords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import de.garbetix.geocrosswords.crossword.OSMMap;
import de.garbetix.geocrosswords.crossword.WiktionaryCrawler;
import de.garbetix.geocrosswords.crossword.meta.CWGraphNode;
import de.garbetix.geocrosswords.crossword.meta.CWGraphWord;
import de.garbetix.geocrosswords.crossword.meta.CWWord;
import de.garbetix.geocrosswords.crossword.meta.CWWordManager;
import de.garbetix.geocrosswords.crossword.meta.CWWordXmlStream;
import de.garbetix.geocrosswords.stubs.ServerStub;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Preparing a game, from the launcher to the map, with the stand-in for the OSM API and the Wiktionary.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGameTest {

    private static ServerStub stub;

    @BeforeClass
    public static void startStub() throws Exception {
        // Started once for the whole class; startAsProxy routes the tests' HTTP requests through
        // the stub.
        stub = ServerStub.startAsProxy(new File("stubs"));
    }

    @AfterClass
    public static void stopStub() {
        // Clearing the proxy properties keeps later test classes from sending requests to a
        // stopped proxy.
        stub.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Idles the main looper until the activity starts another one, or finishes (null). */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        // Up to 2400 rounds with a 50 ms sleep each, about two minutes, before the test gives up.
        for (int i = 0; i < 2400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // An activity that finishes without starting anything returns null, which assertFails
            // expects.
            if (next != null || activity.isFinishing()) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing was started");
    }

    /** Runs StartGame after the launcher has set the start position; it must open the map. */
    private GCApplication prepare() throws Exception {
        // The launcher runs first, so the start position is stored in the application before
        // StartGame reads it.
        Robolectric.setupActivity(GeoCrosswords.class);
        StartGame start = Robolectric.setupActivity(StartGame.class);
        assertEquals(OSMap.class.getName(), nextStarted(start).getComponent().getClassName());
        return (GCApplication) start.getApplication();
    }

    /**
     * Loads a word XML file and maps each hint to its word; if a hint repeats, the last word wins.
     */
    private Map<String, String> words(File file) {
        CWWordManager mgr = new CWWordManager();
        new CWWordXmlStream().load(file.getPath(), mgr);
        Map<String, String> byHint = new HashMap<>();
        for (CWWord w : mgr.getLinkedWords()) {
            byHint.put(w.getHint(), w.getWord());
        }
        return byHint;
    }

    /** Each word of the game spells a word of the file and carries its hint. */
    private void assertFilledFrom(Map<String, String> words, GCApplication app) {
        CWGraphWord[] graphWords = app.getGraph().getWords();
        assertTrue(graphWords.length > 0);
        for (CWGraphWord w : graphWords) {
            // The graph word is read with ' ' as the filler and trimmed, then compared with the
            // file's word for the same hint.
            assertEquals(words.get(w.getHint()), w.getWord(' ').trim());
        }
    }

    @Test
    public void fromLauncherToMap() throws Exception {
        // The word folder and the map file are cleared, so both must be written by this run.
        OptionsTest.clearWords();
        new File("/sdcard/geocrosswords/map.osm").delete();
        GeoCrosswords launcher = Robolectric.setupActivity(GeoCrosswords.class);
        launcher.findViewById(R.id.startGameButton).performClick();
        // GameOptions is built from the intent the launcher started, as it would be on a real
        // device.
        GameOptions options = Robolectric.buildActivity(GameOptions.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // Asks for 30 words, which the crawl must deliver exactly.
        PreferenceManager.getDefaultSharedPreferences(options).edit().putString("numWords", "30").commit();
        options.findViewById(R.id.startButton).performClick();
        Intent startGame = shadowOf(options).getNextStartedActivity();
        StartGame start = Robolectric.buildActivity(StartGame.class, startGame).setup().get();
        Intent map = nextStarted(start);

        // Without a chosen file the crawled list is saved as Computer.xml, with 30 words and none
        // whose hint is empty.
        Map<String, String> crawled = words(new File(OptionsTest.WORDS, "Computer.xml"));
        assertEquals(30, crawled.size());
        assertFalse(crawled.containsKey(""));
        String osm = new String(Files.readAllBytes(new File("/sdcard/geocrosswords/map.osm").toPath()), "UTF-8");
        // The expected text uses the same double expression, so Java's formatting of 52.269999 -
        // 0.001 matches the bounds written, 0.001 degrees south of the start.
        assertTrue(osm.contains("<bounds minlat=\"" + (52.269999 - 0.001) + "\""));
        assertFilledFrom(crawled, (GCApplication) start.getApplication());

        // The map opened from the intent finds the graph that StartGame prepared.
        OSMap osMap = Robolectric.buildActivity(OSMap.class, map).setup().get();
        assertNotNull(osMap.getGraph());
    }

    @Test
    public void testFillGridFillsEachWordWithItsLetter() throws Exception {
        OptionsTest.clearWords();
        PreferenceManager.getDefaultSharedPreferences(Robolectric.setupActivity(GameOptions.class)).edit()
                .putString("numWords", "5").putBoolean("testFillGrid", true).commit();
        CWGraphWord[] words = prepare().getGraph().getWords();
        assertTrue(words.length > 0);
        for (CWGraphWord w : words) {
            assertTrue(w.getHint(), w.getHint().matches("Ganz viele '.'s"));
            for (CWGraphNode node : w.getNodes()) {
                assertTrue(node.getValue() == w.getHint().charAt(12) || node.getValue() == '*');
            }
        }
    }

    @Test
    public void chosenWordFileIsUsedWithoutTheWiki() throws Exception {
        OptionsTest.clearWords();
        // A hand-written list of eight words, each with the hint "Teil von" followed by the word.
        try (FileWriter out = new FileWriter(new File(OptionsTest.WORDS, "Haus.xml"))) {
            out.write("<root>\n");
            String[] words = {"Haus", "Dach", "Keller", "Garten", "Fenster", "Treppenhaus", "Hausmeister", "Dachgeschoss"};
            for (String w : words) {
                out.write("<word lang=\"de\" value=\"" + w + "\" hint=\"Teil von " + w + "\" />\n");
            }
            out.write("</root>\n");
        }
        PreferenceManager.getDefaultSharedPreferences(Robolectric.setupActivity(GameOptions.class)).edit()
                .putString("wordFile", "Haus.xml").commit();
        GCApplication app = prepare();
        assertFilledFrom(words(new File(OptionsTest.WORDS, "Haus.xml")), app);
        // The folder still holds only Haus.xml, so no crawl saved a second list.
        assertEquals(1, OptionsTest.WORDS.list().length);
    }

    /** Runs StartGame; it must show the message and open no map. */
    private void assertFails(String message) throws Exception {
        assertNull(nextStarted(Robolectric.setupActivity(StartGame.class)));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failuresEndThePreparationWithAMessage() throws Exception {
        OptionsTest.clearWords();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Robolectric.setupActivity(GeoCrosswords.class));
        // An unknown root word makes the word loading fail, with its own message.
        preferences.edit().putString("rootWord", "Gibtsnicht").commit();
        assertFails("Wörter konnten nicht geladen werden!");

        // An empty list loads but cannot fill a crossword.
        try (FileWriter out = new FileWriter(new File(OptionsTest.WORDS, "Leer.xml"))) {
            out.write("<root>\n</root>\n");
        }
        preferences.edit().putString("wordFile", "Leer.xml").commit();
        assertFails("Rätsel konnte nicht erstellt werden!");

        // wordFile still names the empty list, so getting the map message shows the download is
        // tried before the crossword is built.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1"); // nothing listens there
        try {
            assertFails("Karte konnte nicht geladen werden!");
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void crawlerMarksAbbreviationsAndSkipsOddWords() throws Exception {
        File file = File.createTempFile("words", ".xml");
        // Words are stored in upper case with letters spelled out, as GERAET, and words with a
        // hyphen such as E-MAIL are skipped.
        new WiktionaryCrawler("de").crawl("Computer", 5, file.getPath());
        Map<String, String> crawled = words(file);
        assertEquals(5, crawled.size());
        assertTrue(crawled.containsValue("GERAET"));
        assertFalse(crawled.containsValue("E-MAIL"));
        new WiktionaryCrawler("de").crawl("usw.", 1, file.getPath());
        // An abbreviation loses its dot, and its hint starts with "Abk.:".
        assertEquals("USW", words(file).get("Abk.: und so weiter, eine Abkürzung"));
        // a page that fails: the caller learns it, and the file is closed
        assertFalse(new WiktionaryCrawler("de").crawl("Gibtsnicht", 1, file.getPath()));
        // Even after a failed page the file ends with a closed, empty root element.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").endsWith("<root>\n</root>\n"));
        file.delete();
    }

    @Test
    public void osmMapWriteSavesTheBox() throws Exception {
        File file = File.createTempFile("map", ".osm");
        // The arguments are min and max latitude, then min and max longitude, as the bounds in the
        // output show.
        new OSMMap(52.2695, 52.2705, 10.519, 10.52).write(file.getPath());
        String osm = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        file.delete();
        assertTrue(osm.contains("<bounds minlat=\"52.2695\" minlon=\"10.519\" maxlat=\"52.2705\" maxlon=\"10.52\"/>"));
        // The written data includes a point at the middle of the box, with seven decimals.
        assertTrue(osm.contains("lat=\"52.2700000\" lon=\"10.5195000\""));
    }
}
