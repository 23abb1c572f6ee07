package de.garbetix.geocrosswords;

import android.app.Application;
import android.location.Location;
import android.media.MediaPlayer;

import de.garbetix.geocrosswords.crossword.meta.CWGraph;
import de.garbetix.geocrosswords.crossword.meta.CWGraphNode;
import de.garbetix.geocrosswords.crossword.meta.CWGraphWord;

/**
 * Holds the game state shared by all activities: the graph, the player's location, points and the
 * resigned flag.
 */
public class GCApplication extends Application {
    private CWGraph graph;
    private MediaPlayer mediaPlayer;
    public boolean resigned;

    public Location myLocation;
    public Location prevLocation;
    
    public int points;

    public double startLat;
    public double startLon;

    @Override
    public void onCreate() {
        graph = new CWGraph();
        points = 0;
    }

    /**
     * Returns the Graph that was generated on the StartGame Screen
     * @return The generated Graph
     */
    public CWGraph getGraph() { return this.graph; }

    /**
     * Saves the generated graph to this instance
     * @param g The generated Graph
     */
    public void setGraph(CWGraph g) { this.graph = g; }

    /**
     * Checks if the user has solved the graph
     * @return true if all edible nodes are eaten
     *         false if else
     */
    public boolean eatNodes() {
    	if(resigned == false) { //Win shall not be posted multiple times
	        for(CWGraphNode node : graph.getNodes()) {
	            if(node.edible && !node.eaten) {
	                // myLocation must be set before this runs. The id -1 node exists only for the
	                // distance check and is never added to the graph.
	                CWGraphNode me = new CWGraphNode(-1, myLocation.getLatitude(), myLocation.getLongitude());
	                if(node.distanceTo(me) < 10) {
	                    node.eaten = true;
	                    playSound(R.raw.bite);
	                    // Each node scores once, because nodes already eaten are skipped on later
	                    // calls.
	                    points++;
	                } 
	            }
	        }
	        return graph.allEaten();
    	}
    	return false;
    	
    }

    /**
     * Plays the given soundfile
     * 
     * @param resid The id of the sound file in the /res/raw Folder
     */
    public void playSound(int resid) {
        // Each call creates a new player that releases itself when it finishes, so overlapping
        // sounds each play to the end.
        mediaPlayer = MediaPlayer.create(this, resid);
        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
        mediaPlayer.start(); // no need to call prepare(); create() does that for you
    }
    /**
     * Jokers can be used to help the player.
     * A Joker marks all nodes within 40 meters of the player as solved,
     * and every word whose nodes are all solved as solved.
     */
    public void joker() {
        for(CWGraphNode node : graph.getNodes()) {
        	if(!node.isSolved()) {
	            // Uses the same distance unit as the 10 in eatNodes, so the joker reaches four
	            // times as far.
	            CWGraphNode me = new CWGraphNode(-1, myLocation.getLatitude(), myLocation.getLongitude());
	            if(node.distanceTo(me) < 40) {
	                node.markAsSolved();
	            } 
        	}
        }
        // This runs only after every node is updated, so words completed by this joker are marked
        // too. A word with no nodes counts as solved.
        for(CWGraphWord word : graph.getWords()) {
        	boolean allSolved = true;
        	for(CWGraphNode node : word.getNodes()) {
    			if(!node.isSolved())
        			allSolved = false;
        	}
        	if(allSolved)
        		word.markAsSolved();
        }
    }
    
    /**
     * Function  for resigning the player from the game
     */
    public void resign() {
      	// Every node is marked solved, points drop to 0, and the flag makes eatNodes return false
      	// from then on.
      	playSound(R.raw.wrong);
			for(CWGraphNode node : graph.getNodes()) {
				node.markAsSolved();
				resigned = true; //Set the resigned flag for later use
				points = 0;
             }
     }

}
