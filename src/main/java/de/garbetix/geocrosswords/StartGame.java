/*
 * Shows a progress dialog while a background task prepares a crossword game, then opens the map
 * screen. The task optionally crawls a word list, downloads a map extract around the start
 * position, turns it into a road graph, and fills that graph with words. Each stage reports 0, 25,
 * 50, 75 and finally 100 through publishProgress, and the crawler and generator callbacks refine
 * the bar inside the first and last quarters. The word, map and fill stages return a German error
 * text on failure, which is shown as a toast before the activity closes. Results leave through the
 * application object and the static map intent.
 */
package de.garbetix.geocrosswords;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import de.garbetix.geocrosswords.crossword.Graph;
import de.garbetix.geocrosswords.crossword.GraphBuilder;
import de.garbetix.geocrosswords.crossword.ICrawlerListener;
import de.garbetix.geocrosswords.crossword.OSMMap;
import de.garbetix.geocrosswords.crossword.WiktionaryCrawler;
import de.garbetix.geocrosswords.crossword.meta.CWGeneticGenerator;
import de.garbetix.geocrosswords.crossword.meta.CWGraph;
import de.garbetix.geocrosswords.crossword.meta.CWGraphNode;
import de.garbetix.geocrosswords.crossword.meta.CWGraphWord;
import de.garbetix.geocrosswords.crossword.meta.CWTuple;
import de.garbetix.geocrosswords.crossword.meta.CWWord;
import de.garbetix.geocrosswords.crossword.meta.CWWordManager;
import de.garbetix.geocrosswords.crossword.meta.CWWordXmlStream;
import de.garbetix.geocrosswords.crossword.meta.ICWGenerator;
import de.garbetix.geocrosswords.crossword.meta.ICWGeneratorListener;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

public class StartGame extends Activity {
    /**
     * Created by the PrepareGraph constructor and read through getMapIntent; it stays null until a
     * task has been constructed.
     */
    private static Intent mapIntent;
    ProgressDialog dialog;
    SharedPreferences preferences;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	dialog = new ProgressDialog(this);
	dialog.setIndeterminate(false);
	dialog.setCancelable(true);
	dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	dialog.setMessage(getString(R.string.init));
	preferences = PreferenceManager.getDefaultSharedPreferences(this);
	setContentView(R.layout.startgame);
	final PrepareGraph task = new PrepareGraph(this);
	// Every progress value used below is a percentage of this maximum.
	dialog.setMax(100);
	dialog.show();
	task.execute();
    }

    public static Intent getMapIntent() {
	return mapIntent;
    }

    private void getPrefs(SharedPreferences preferences) {

    }

    /**
     * Registers itself as listener on both the crawler and the generator, so their callbacks drive
     * the same dialog as the stage milestones.
     */
    private class PrepareGraph extends AsyncTask<String, Integer, String> implements ICWGeneratorListener, ICrawlerListener {

	Graph	graph;
	Context	context;

	public PrepareGraph(Context context) {
	    this.context = context;
	    // Built here in the constructor, so it already exists when onPostExecute starts it.
	    mapIntent = new Intent(context, OSMap.class);
	}

	@Override
	protected String doInBackground(String... params) {
	    ((GCApplication) getApplication()).resigned = false;
	    ((GCApplication) getApplication()).points = 0;
	    publishProgress(0);
	    // The value "new" means a fresh list is crawled; any other value names an existing word
	    // file, which fillGrid loads instead.
	    if (preferences.getString("wordFile", "new").equals("new")) {
		if (!downloadWords()) {
		    return "Wörter konnten nicht geladen werden!";
		}
	    }
	    publishProgress(25);
	    if (!downloadMap()) {
		return "Karte konnte nicht geladen werden!";
	    }
	    publishProgress(50);
	    extractGrid();
	    publishProgress(75);
	    if (preferences.getBoolean("testFillGrid", false)) {
		testFillGrid();
	    }
	    else if (!fillGrid()) {
		return "Rätsel konnte nicht erstellt werden!";
	    }
	    publishProgress(100);
	    return null;
	}

	private boolean downloadWords() {
	    int numWords = Integer.parseInt(preferences.getString("numWords", "500"));
	    String rootWord = preferences.getString("rootWord", "Computer");
	    WiktionaryCrawler crawler = new WiktionaryCrawler("de");
	    crawler.addListener(this);
	    // The output path words/<rootWord>.xml is the same one fillGrid rebuilds when wordFile is
	    // "new".
	    return crawler.crawl(rootWord, numWords, "/sdcard/geocrosswords/words/" + rootWord + ".xml");
	}

	public void wordCrawled(int process, int max) {
	    // Scales crawl progress into the 0 to 25 band: with process 250 and max 500, 250/500/4
	    // gives 0.125, so the bar shows 12.
	    dialog.setProgress(((int) (((float)process / max / 4) * 100)));
	}

	private boolean downloadMap() {
	    try {
		// The preference is divided by 1000 and used directly as a latitude and longitude offset.
		// The default "1d" parses to 1.0 and gives 0.001. Values at or below zero become 0.001,
		// and values of 0.006 or more become 0.005, so gameSize 7 yields 0.005 while 5.5 keeps
		// 0.0055.
		double radius = Double.parseDouble(preferences.getString("gameSize", "1d")) / 1000;
		if (radius <= 0) {
		    radius = 0.001;
		}
		if (radius >= 0.006) {
		    radius = 0.005;
		}
		double startLat = ((GCApplication) getApplication()).startLat;
		double startLon = ((GCApplication) getApplication()).startLon;
		// The bounding box is the start position plus or minus radius on both axes. OSMMap
		// supplies the download URL for it.
		OSMMap map = new OSMMap(startLat - radius, startLat + radius, startLon - radius,
			startLon + radius);
		dialog.setProgress(35);
		URL url = new URL(map.url);
		URLConnection conexion = url.openConnection();
		conexion.connect();
		conexion.getContentLength();
		// download the file
		dialog.setProgress(40);
		// Copies the response into map.osm in 1024-byte chunks. Try-with-resources closes both
		// streams even when a read or write throws.
		try (InputStream input = new BufferedInputStream(url.openStream());
			OutputStream output = new FileOutputStream("/sdcard/geocrosswords/map.osm")) {
		    byte data[] = new byte[1024];
		    long total = 0;
		    int count;
		    while ((count = input.read(data)) != -1) {
			total += count;

			output.write(data, 0, count);
		    }
		    output.flush();
		}
	    }
	    catch (Exception ex) {
		ex.printStackTrace();
		return false;
	    }
	    return true;
	}

	private void extractGrid() {
	    GraphBuilder builder = new GraphBuilder("/sdcard/geocrosswords/map.osm");
	    graph = builder.buildGraph();
	    dialog.setProgress(60);
	    // The spacing defaults to 20. Edges are split to about that length, nodes packed closer
	    // than three quarters of it are thinned out, and only the largest connected piece is kept.
	    // Progress moves through 60, 65 and 70 inside the 50 to 75 band.
	    double desiredDistance = Double.parseDouble(preferences.getString("desiredDistance", "20d"));
	    graph.increaseNodeDensity(desiredDistance);
	    dialog.setProgress(65);
	    graph.decompact(desiredDistance * 0.75);
	    dialog.setProgress(70);
	    graph.keepOnlyBiggestConnectedComponent();
	}

	/**
	 * Debug filler that needs no word list. Each word gets the next letter starting at 'A', and
	 * any node already holding a letter from an earlier crossing word is overwritten with '*'.
	 */
	private void testFillGrid() {
	    graph.buildTurnouts();
	    CWGraph metaGraph = graph.buildMetaGraph();
	    CWGraphWord[] words = metaGraph.getWords();
	    char letter = 'A';
	    for (int i = 0; i < words.length; i++) {
		CWGraphWord word = words[i];
		CWGraphNode[] nodes = word.getNodes();
		for (int j = 0; j < nodes.length; j++) {
		    CWGraphNode node = nodes[j];
		    if (node.getValue() == ' ') {
			node.setValue(letter);
		    }
		    else {
			node.setValue('*');
		    }
		}
		word.setHint("Ganz viele '" + letter + "'s");
		letter++;
	    }
	    ((GCApplication) getApplication()).setGraph(metaGraph);
	}

	private boolean fillGrid() {
	    graph.buildTurnouts();
	    CWGraph metaGraph = graph.buildMetaGraph();
	    System.out.println("loading words");
	    CWWordManager mgr = new CWWordManager();
	    CWWordXmlStream stream = new CWWordXmlStream();
	    String wordFile;
	    // Resolves the word file the same way downloadWords names it, so a freshly crawled list is
	    // found.
	    if (preferences.getString("wordFile", "new").equals("new")) {
		wordFile = preferences.getString("rootWord", "Computer") + ".xml";
	    }
	    else {
		wordFile = preferences.getString("wordFile", "new");
	    }
	    stream.load("/sdcard/geocrosswords/words/" + wordFile, mgr);
	    Vector<CWWord> words = mgr.getLinkedWords();
	    for (int i = 0; i < words.size(); i++) {
		System.out.println("Value: " + words.get(i).getWord() + " - Hint: " + words.get(i).getHint());
	    }
	    System.out.println("filling graph");
	    // The third argument is a quarter of the meta-graph's word count, using integer division;
	    // 42 words give 10.
	    ICWGenerator generator = new CWGeneticGenerator(7, 20, metaGraph.countWords() / 4);
	    generator.addListener(this);
	    CWTuple<CWGraph, Float> res = generator.execute(mgr, metaGraph);
	    // A null result means no filling was produced, and doInBackground then reports that the
	    // puzzle could not be created.
	    if (res == null) {
		return false;
	    }
	    System.out.println("Completed test graph check!");
	    System.out.println("-----------------------------");
	    System.out.println("Printing Result...");
	    System.out.println("  Probability: " + res.getItem2());
	    System.out.println("  Nodes:");
	    for (int j = 0; j < res.getItem1().getWords().length; j++) {
		System.out.println("    Word is: \"" + res.getItem1().getWords()[j] + "\"");
	    }
	    CWGraph filledGraph = res.getItem1();
	    CWGraphWord[] graphWords = filledGraph.getWords();
	    // Words the generator left with an empty hint are removed from the filled graph before it
	    // is stored in the application.
	    for (int i = 0; i < graphWords.length; i++) {
		CWGraphWord word = graphWords[i];
		if ("".equals(word.getHint())) {
		    filledGraph.rmWord(word);
		}

	    }
	    ((GCApplication) getApplication()).setGraph(res.getItem1());
	    return true;
	}

	@Override
	public void generatorActive(int process, int max) {
	    // Maps generator progress into the 75 to 100 band: with process 2 and max 4, 2/4/4 gives
	    // 0.125, so the bar shows 12 + 75 = 87.
	    dialog.setProgress(((int) (((float)process / max / 4) * 100)) + 75);
	}

	@Override
	public void onProgressUpdate(Integer... args) {
	    dialog.setProgress(args[0]);
	    // Only the four stage milestones have their own message; 100 and any other value fall
	    // through to the default text.
	    switch (args[0]) {
	    case 0:
		dialog.setMessage(context.getString(R.string.wordsDown));
		break;
	    case 25:
		dialog.setMessage(context.getString(R.string.mapDown));
		break;
	    case 50:
		dialog.setMessage(context.getString(R.string.gridGen));
		break;
	    case 75:
		dialog.setMessage(context.getString(R.string.gridFill));
		break;
	    default:
		dialog.setMessage(context.getString(R.string.mom));
		break;
	    }
	}

	@Override
	public void onPostExecute(String arg) {
	    dialog.dismiss();
	    // A non-null result is an error message: it is shown and the activity finishes without
	    // opening the map.
	    if (arg != null) {
		Toast.makeText(context, arg, Toast.LENGTH_LONG).show();
		finish();
		return;
	    }
	    context.startActivity(mapIntent);
	}
    }
}
