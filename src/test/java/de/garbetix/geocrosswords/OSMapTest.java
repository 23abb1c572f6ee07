/*
 * Tests the game map activity on a small hand-built crossword graph of two three-letter words, TOR
 * and EIS, placed about 110 m apart from north to south. Each test stores the start position and
 * the graph on GCApplication, opens OSMap, and drives it with simulated GPS locations, marker
 * gestures, menu clicks and key events. It then checks the score in app.points, node and word
 * state, the dialogs shown and the sound played. Every MediaPlayer created is recorded through a
 * create listener, so the latest sound is the source resource of the latest player. Private
 * members such as the gesture listener and the overlay's current word are read by reflection.
 */
package de.garbetix.geocrosswords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import de.garbetix.geocrosswords.crossword.meta.CWGraph;
import de.garbetix.geocrosswords.crossword.meta.CWGraphNode;
import de.garbetix.geocrosswords.crossword.meta.CWGraphWord;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The game screen: hint markers, answers, eating, the menu, the keys and the two options.
 */
@RunWith(RobolectricTestRunner.class)
public class OSMapTest {

    /**
     * Shadows of all media players, in order of creation; lastSound reads the final entry.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private GCApplication app;
    private CWGraph graph;
    private CWGraphWord tor;
    private CWGraphWord eis;
    private ActivityController<OSMap> controller;

    @Before
    public void setUp() {
        // Gives every source a duration of 100 ms and no preparation delay, so players can be
        // created without registering each sound resource.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        app = (GCApplication) RuntimeEnvironment.getApplication();
        graph = new CWGraph();
        // TOR lies on latitude 52.2700 and EIS 0.001 degrees further north (about 111 m), each
        // starting at longitude 10.5200.
        tor = word("TOR", "Große Tür", 52.2700);
        eis = word("EIS", "Gefrorenes Wasser", 52.2710);
    }

    /** A word reading east, its nodes about 14 m apart. */
    private CWGraphWord word(String text, String hint, double lat) {
        // The word is sized to its letter count, and each letter gets a node 0.0002 degrees of
        // longitude east of the previous one.
        CWGraphWord word = new CWGraphWord(text.length());
        for (int i = 0; i < text.length(); i++) {
            // The node id is the number of nodes already in the graph, so ids run 0 to 2 for TOR
            // and 3 to 5 for EIS.
            CWGraphNode node = new CWGraphNode(graph.getNodes().length, lat, 10.5200 + i * 0.0002);
            node.setValue(text.charAt(i));
            graph.addNode(node);
            word.addNode(node);
        }
        word.setHint(hint);
        graph.addWord(word);
        return word;
    }

    /** Opens the map as StartGame does, after the launcher has set the start position. */
    private OSMap start() {
        // These are set before the graph and before the activity is built, which then opens
        // centred just beside TOR's first node.
        app.startLat = 52.269999;
        app.startLon = 10.519998;
        app.setGraph(graph);
        // setup runs the activity through create, start and resume; the controller is kept so a
        // test can later pause and resume it.
        controller = Robolectric.buildActivity(OSMap.class).setup();
        return controller.get();
    }

    /**
     * Delivers a GPS location through the shadow LocationManager, then idles the main looper so
     * OSMap handles it before the next assertion.
     */
    private void fix(double lat, double lon) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(GeoCrosswordsTest.location(LocationManager.GPS_PROVIDER, lat, lon));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fixAt(CWGraphNode node) {
        fix(node.lat, node.lon);
    }

    /**
     * Source resource id of the newest media player; it fails with an index error if no sound has
     * been played yet.
     */
    private int lastSound() {
        return players.get(players.size() - 1).getSourceResId();
    }

    @SuppressWarnings("unchecked")
    private ItemizedOverlayWithFocus<PopupOverlayItem> markers(OSMap map) {
        // The hint markers are taken to be the third overlay of the map view, at index 2.
        return (ItemizedOverlayWithFocus<PopupOverlayItem>) map.mapView.getOverlays().get(2);
    }

    @SuppressWarnings("unchecked")
    private ItemizedIconOverlay.OnItemGestureListener<PopupOverlayItem> gestures(OSMap map) throws Exception {
        // gestureListener is private in OSMap, so it is read by reflection and then called
        // directly in place of real taps.
        return (ItemizedIconOverlay.OnItemGestureListener<PopupOverlayItem>) field(map, OSMap.class, "gestureListener");
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void markersForNearbyWordsAndTapMakesCurrent() throws Exception {
        OSMap map = start();
        // Standing on TOR's middle node gives exactly one marker, for TOR, while EIS, about 110 m
        // away, gets none.
        fixAt(tor.getNodes()[1]);
        assertEquals(1, markers(map).size());
        PopupOverlayItem item = markers(map).getItem(0);
        assertSame(tor, item.getWord());
        assertEquals("Große Tür", item.mDescription);
        // The marker sits on the word's first node and carries the hint as its description; E6
        // coordinates are divided back to degrees.
        assertEquals(tor.getNodes()[0].lat, item.getPoint().getLatitudeE6() / 1E6, 1E-6);

        // A single tap on the marker makes its word the one the overlay treats as current.
        gestures(map).onItemSingleTapUp(0, item);
        assertSame(tor, field(map.crossOverlay, OSMapOverlay.class, "currentWord"));
    }

    @Test
    public void editDialogChecksTheAnswer() throws Exception {
        OSMap map = start();
        fixAt(tor.getNodes()[0]);
        PopupOverlayItem item = markers(map).getItem(0);
        // TÜR has the right length but is wrong, TO is too short, and lower-case tor is accepted
        // as correct.
        String[] answers = {"TÜR", "TO", "tor"};
        for (String answer : answers) {
            // The player count before each answer shows whether that answer played any sound at
            // all.
            int sounds = players.size();
            gestures(map).onItemLongPress(0, item);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof EditDialog);
            ((EditText) dialog.findViewById(R.id.editText1)).setText(answer);
            dialog.findViewById(R.id.button1).performClick();
            assertFalse(dialog.isShowing());
            // A too short answer closes the dialog without creating a player, while the other two
            // play either the correct or the wrong sound.
            if (answer.equals("TO")) {
                assertEquals(sounds, players.size());
            } else {
                assertEquals(answer.equals("tor") ? R.raw.correct : R.raw.wrong, lastSound());
            }
            // Only the correct answer marks the word solved, and with it its last node.
            assertEquals(answer.equals("tor"), tor.isSolved() && tor.getNodes()[2].isSolved());
        }
        // The second button closes a new dialog without checking any answer.
        gestures(map).onItemLongPress(0, item);
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eatingSolvedNodesScoresAndWins() {
        // With EIS removed, TOR is the only word, and it is solved before the map opens, so its
        // nodes can be eaten.
        graph.rmWord(eis);
        tor.markAsSolved();
        OSMap map = start();
        map.mapView.draw(new Canvas());
        CWGraphNode[] nodes = tor.getNodes();
        fixAt(nodes[0]);
        fixAt(nodes[1]);
        // Each solved node visited is eaten and scores one point: two nodes give 2 points and the
        // title "Score: 2".
        assertTrue(nodes[0].eaten && nodes[1].eaten && !nodes[2].eaten);
        assertEquals(2, app.points);
        assertEquals("Score: 2", map.getTitle().toString());
        assertEquals(R.raw.bite, lastSound());

        // Eating the last node finishes the only word, so SolvedDialog opens and the win sound
        // plays.
        fixAt(nodes[2]);
        Dialog solved = ShadowDialog.getLatestDialog();
        assertTrue(solved instanceof SolvedDialog);
        assertEquals(R.raw.win, lastSound());
        // Coming back to an eaten node opens no further dialog; the latest dialog is still the
        // same object.
        fixAt(nodes[1]);
        assertSame(solved, ShadowDialog.getLatestDialog());
        // The solved button leads back to the launcher, and the intent shows only after the looper
        // has run.
        solved.findViewById(R.id.solvedButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GeoCrosswords.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuJokerResignAndJump() {
        OSMap map = start();
        fixAt(tor.getNodes()[0]);
        // 9 points are below the joker's price of 10, so a toast appears, the points stay and TOR
        // stays unsolved.
        app.points = 9;
        shadowOf(map).clickMenuItem(R.id.menuJoker);
        assertEquals("Ein Joker kostet 10 Punkte!", ShadowToast.getTextOfLatestToast());
        assertEquals(9, app.points);
        assertFalse(tor.isSolved());

        // With 12 points the joker costs 10, leaving 2, and it solves only TOR, the word next to
        // the player.
        app.points = 12;
        shadowOf(map).clickMenuItem(R.id.menuJoker);
        assertEquals(2, app.points);
        assertTrue(tor.isSolved());
        assertFalse(eis.isSolved() || eis.getNodes()[0].isSolved());
        assertEquals(R.raw.joker, lastSound());

        // about 110 m north of the map's start centre; the map scrolls only as the window draws it
        fixAt(eis.getNodes()[0]);
        // The jump command centres the map on the player's position, which is now EIS's first
        // node.
        shadowOf(map).clickMenuItem(R.id.menuJump);
        View decor = map.getWindow().getDecorView();
        // The off-screen bitmap has the size of the window, so drawing the decor view renders the
        // whole map.
        Canvas frame = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 steps of 20 ms give 1.2 s of looper time, and each step is followed by a draw of the
        // window.
        for (int i = 0; i < 60; i++) { // osmdroid scrolls for a second
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(frame);
        }
        IGeoPoint center = map.mapView.getMapCenter();
        // A tolerance of 1E-5 degrees, about a metre, is allowed for where the scroll comes to
        // rest.
        assertEquals(eis.getNodes()[0].lat, center.getLatitudeE6() / 1E6, 1E-5);
        assertEquals(eis.getNodes()[0].lon, center.getLongitudeE6() / 1E6, 1E-5);

        // Resigning sets the points to 0, solves the nearby EIS including its last node, and plays
        // the wrong sound.
        shadowOf(map).clickMenuItem(R.id.menuResign);
        assertEquals(0, app.points);
        assertTrue(eis.getNodes()[2].isSolved());
        assertEquals(R.raw.wrong, lastSound());
        map.mapView.draw(new Canvas());
        // After resigning, eating every node of the graph must never lead to SolvedDialog.
        for (CWGraphNode node : graph.getNodes()) {
            fixAt(node);
        }
        assertFalse(ShadowDialog.getLatestDialog() instanceof SolvedDialog);
    }

    @Test
    public void backAndVolumeKeys() {
        OSMap map = start();
        // The back key opens BackButtonDialog instead of leaving the map at once.
        map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog back = ShadowDialog.getLatestDialog();
        assertTrue(back instanceof BackButtonDialog);
        back.findViewById(R.id.CancelButton).performClick();
        assertFalse(back.isShowing());
        // resigned is set first, so the check below shows that the back button clears it again.
        app.resigned = true;
        back.findViewById(R.id.BackButton).performClick();
        assertFalse(app.resigned);
        assertEquals(GeoCrosswords.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starting from volume 5, the up and down keys each move STREAM_MUSIC by exactly one step.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        int volume = 5;
        map.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        map.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Tells OSMap's own location listener apart from any other listener registered on the
     * LocationManager.
     */
    private static boolean listensToTheMap(ShadowLocationManager lm) {
        for (LocationListener listener : lm.getLocationUpdateListeners()) {
            if (listener instanceof OSMap.LocUpdateHandler) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void opensWithoutEnabledProviderAndListensOnlyWhileResumed() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Every provider is switched off before the map opens.
        for (String provider : lm.getAllProviders()) {
            shadowOf(lm).setProviderEnabled(provider, false);
        }
        OSMap map = start();
        // Even without any enabled provider the map opens, centred on the stored start latitude.
        assertEquals(52.269999, map.mapView.getMapCenter().getLatitudeE6() / 1E6, 1E-6);
        assertTrue(listensToTheMap(shadowOf(lm)));
        // Pausing removes OSMap's listener and resuming registers it again.
        controller.pause();
        assertFalse(listensToTheMap(shadowOf(lm)));
        controller.resume();
        assertTrue(listensToTheMap(shadowOf(lm)));
    }

    @Test
    public void cheatModeFollowsTheFingerAndOfflineMapStaysOffline() {
        // commit writes synchronously, so both settings are stored before OSMap reads them at
        // creation.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("cheatMode", true).putBoolean("offMapCheck", true).commit();
        OSMap map = start();
        // With the offline map checked, the map view does not use the data connection.
        assertFalse(map.mapView.useDataConnection());
        // A finger down at pixel (30, 40) moves the player to the geographic point under that
        // pixel, with provider "your index finger".
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 40, 0));
        IGeoPoint finger = map.mapView.getProjection().fromPixels(30, 40);
        assertEquals("your index finger", app.myLocation.getProvider());
        assertEquals(finger.getLatitudeE6() / 1E6, app.myLocation.getLatitude(), 1E-6);
        assertEquals(finger.getLongitudeE6() / 1E6, app.myLocation.getLongitude(), 1E-6);
        // A GPS location arriving afterwards does not replace the finger position while cheat mode
        // is on.
        fix(52.2710, 10.5200);
        assertEquals("your index finger", app.myLocation.getProvider());
    }

    /** Counts what the overlay draws. */
    static class RecordingCanvas extends Canvas {
        /**
         * Shape and letter counts collected while the overlay draws onto this canvas.
         */
        int squares;
        int circles;
        final List<String> letters = new ArrayList<>();

        @Override
        public void drawRect(RectF rect, Paint paint) {
            squares++;
        }

        @Override
        public void drawCircle(float x, float y, float radius, Paint paint) {
            circles++;
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // Letters are kept in the order they are drawn, so the test can compare the sequence.
            letters.add(text);
        }
    }

    @Test
    public void overlayDrawsNodesByState() {
        // TOR is solved before the map opens, EIS's first node is solved afterwards, and TOR's
        // first node is marked eaten.
        tor.markAsSolved();
        OSMap map = start();
        eis.getNodes()[0].markAsSolved();
        tor.getNodes()[0].eaten = true;
        RecordingCanvas canvas = new RecordingCanvas();
        map.crossOverlay.draw(canvas, map.mapView, false);
        // each shape is drawn twice, filled and outlined
        assertEquals(2 * 2, canvas.circles);
        // Six nodes yield five shapes, two circles and three squares, and only solved nodes that
        // are not eaten get a letter: O, R and E.
        assertEquals(2 * 3, canvas.squares);
        assertEquals(Arrays.asList("O", "R", "E"), canvas.letters);
    }
}
