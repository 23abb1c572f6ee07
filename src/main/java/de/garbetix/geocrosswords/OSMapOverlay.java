/*
 * Draws the crossword graph onto the map on each non-shadow draw pass, reading the graph from
 * GCApplication every time. Each pass recomputes which nodes are edible and removes the hint
 * markers of solved words. It then draws the word lines, and on top of them the node shapes and
 * solved letters, sized from the map scale. The class also manages the hint-marker overlay, found
 * at index 2 of the map's overlay list. It holds the word chosen by tapping a marker, which is
 * drawn in blue.
 */
package de.garbetix.geocrosswords;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.RectF;

import de.garbetix.geocrosswords.crossword.meta.CWGraph;
import de.garbetix.geocrosswords.crossword.meta.CWGraphNode;
import de.garbetix.geocrosswords.crossword.meta.CWGraphWord;

import java.util.LinkedList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.Overlay;

public class OSMapOverlay extends Overlay {

	private final Context context;
	/**
	 * Set by setCurrentWord; null means no word is highlighted.
	 */
	private CWGraphWord currentWord = null;

	public OSMapOverlay(Context ctx)
	{
		super(ctx);
		context = ctx;
	}

	@Override
	protected void draw(final Canvas canvas, final MapView mapview, final boolean shadow) {
		final MapView.Projection mapProjection = mapview.getProjection();
		// osmdroid calls draw for a shadow pass and a normal pass; everything is drawn only in the
		// latter.
		if(!shadow){

			double dist = getMetersPerPixel(mapview);
			//Begin drawing lines -> Set up a new Paint instance
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.RED);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);

			//Setup the Paint instance for characters
			Paint charPaint = new Paint();
			charPaint.setTextAlign(Align.CENTER);
			charPaint.setColor(Color.BLACK);
			// Sizes scale inversely with metres per pixel, so letters keep a fixed size on the
			// ground: at about 0.6 m per pixel the text is (int)(10/0.6) = 16 px.
			charPaint.setTextSize((int)(10./dist));
			
			//Fill paint for the node shapes
			Paint nodePaint = new Paint();
			nodePaint.setAntiAlias(true);
			nodePaint.setColor(Color.WHITE);

			CWGraph metaGraph = ((GCApplication) context.getApplicationContext()).getGraph();

			//Get all words to build lines
			CWGraphWord[] words = metaGraph.getWords();
			//Determine which nodes are edible: only those whose words are all solved.
			for (int i=0;i<words.length;i++)
			{
				CWGraphWord word = words[i];
				CWGraphNode[] wordNodes = word.getNodes();
				for(int j=0;j<wordNodes.length;j++){
					CWGraphNode node = wordNodes[j];
					node.edible = true;
				}
			}
			// Two passes in this order: the first marks every node of every word edible, and this
			// one clears the flag for each node of an unsolved word. A node shared by two words
			// therefore stays edible only if both words are solved; one combined pass could set a
			// shared node back to true.
			for (int i=0;i<words.length;i++) {
				CWGraphWord word = words[i];
				if(!word.isSolved()){
					CWGraphNode[] wordNodes = word.getNodes();
					for(int j=0;j<wordNodes.length;j++){
						CWGraphNode node = wordNodes[j];
						node.edible = false;
					}
				}
			}
			
			// Runs on every draw, so removal is repeated for words already removed, which then
			// match no item.
			for (int i=0;i<words.length;i++){
				CWGraphWord word = words[i];
				if(word.isSolved()){
					removeMarker(mapview,word);
				}
			}
			

			// Lines join consecutive nodes of a word and skip eaten ones: an eaten node draws
			// nothing and resets lastPoint, so for nodes A, B (eaten), C neither A–B nor B–C is
			// drawn.
			for (int i=0;i<words.length;i++) {
				GeoPoint lastPoint = null;
				CWGraphWord word = words[i];
				CWGraphNode[] wordNodes = word.getNodes();
				for(int j=0;j<wordNodes.length;j++)
				{
					CWGraphNode node = wordNodes[j];
					final GeoPoint curPoint = new GeoPoint(node.lat, node.lon);

					if(lastPoint != null && !node.eaten)
					{
						final Point pointToDraw1 = mapProjection.toMapPixels(curPoint, null);
						final Point pointToDraw2 = mapProjection.toMapPixels(lastPoint, null);

							paint.setColor(Color.BLACK);
							canvas.drawLine(pointToDraw1.x, pointToDraw1.y, pointToDraw2.x, pointToDraw2.y, paint);
					}
					if (node.eaten){
						lastPoint = null;
					}else{lastPoint = curPoint;}
				}
			}
		
		

			//Reiterate through the nodes to draw the shapes on top of the lines..
			CWGraphNode[] nodes = metaGraph.getNodes();
			// A second loop, so the node shapes cover the line ends.
			for(int i=0;i<nodes.length;i++){
				CWGraphNode node = nodes[i];

				if(!node.eaten){
					final GeoPoint curPoint = new GeoPoint(node.lat, node.lon);
					final Point pointToDraw = mapProjection.toMapPixels(curPoint, null);
					//Half the size of the node shape
					int circlesize = (int)(5./dist);
					if(node.isSolved())
					{
						//Green when found
						paint.setColor(Color.GREEN);
					}
					else if(currentWord != null && currentWord.containsNode(node))
					{
						//Blue when part of the current word
						paint.setColor(Color.BLUE);
					}else{
						//Otherwise red
						paint.setColor(Color.RED);
					}
					
					// A blank or block node turns grey whatever state colour was chosen above.
					if (node.getValue()!=' ' && !node.isBlock()){
						nodePaint.setColor(Color.WHITE);
					}else{
						nodePaint.setColor(Color.GRAY);
						paint.setColor(Color.GRAY);
					}
					// Edible nodes are circles and the others are squares of the same half-size,
					// each filled first and then outlined.
					if(node.edible){
						canvas.drawCircle(pointToDraw.x, pointToDraw.y, circlesize, nodePaint);
						canvas.drawCircle(pointToDraw.x, pointToDraw.y, circlesize, paint);
					}else
					{
						canvas.drawRect(new RectF(pointToDraw.x - circlesize, pointToDraw.y - circlesize, pointToDraw.x + circlesize, pointToDraw.y + circlesize), nodePaint );
						canvas.drawRect(new RectF(pointToDraw.x - circlesize, pointToDraw.y - circlesize, pointToDraw.x + circlesize, pointToDraw.y + circlesize), paint );
					}
					
					if (node.isSolved()){
						// Centred horizontally, with the text baseline on the shape's lower edge.
						canvas.drawText(Character.toString(node.getValue()), pointToDraw.x, pointToDraw.y+circlesize, charPaint);
					}
				}
			}

		}

	}

	/**
	 * Ground metres per screen pixel for 256-pixel tiles: equator length times cos(latitude),
	 * divided by 2^(zoom+8). It uses the game's start latitude, not the view centre; at latitude
	 * 60 and zoom 18 it gives 40075040 × 0.5 / 67108864 ≈ 0.30.
	 */
	private double getMetersPerPixel(MapView mapview) {
		int zoomlvl = mapview.getZoomLevel();
		long equatorlength = 40075040;
		double latitude = ((GCApplication) context.getApplicationContext()).startLat;
		double result = equatorlength * Math.cos(latitude/180*Math.PI)/ Math.pow(2, zoomlvl+8);
		return result;
	}

	public void removeMarker(MapView mapView, CWGraphWord solvedWord){

		// Relies on OSMap adding the popup overlay third.
		@SuppressWarnings("unchecked")
		ItemizedOverlayWithFocus<PopupOverlayItem> popupOverlay = (ItemizedOverlayWithFocus<PopupOverlayItem>) mapView.getOverlays().get(2);
		
		//Remove items from the overlay if needed
		for( int i = 0; i < popupOverlay.size(); ++i ){
			PopupOverlayItem oi = popupOverlay.getItem(i);
			
			// Compared by reference, so only the same CWGraphWord object from the graph matches;
			// the focus is cleared before removal so a removed item is not left focused.
			if(oi.getWord() == solvedWord){
				popupOverlay.unSetFocusedItem();
				popupOverlay.removeItem(i);
			}
		}	
		
	}
	
	public void rebuildMarkers(MapView mapView)
	{
		//There is probably a simpler solution
		
		@SuppressWarnings("unchecked")
		ItemizedOverlayWithFocus<PopupOverlayItem> popupOverlay = (ItemizedOverlayWithFocus<PopupOverlayItem>) mapView.getOverlays().get(2);
		
		// The focus is remembered and restored below by word identity, because the rebuilt items
		// are new objects.
		final PopupOverlayItem currentlyFocusedItem = popupOverlay.getFocusedItem();
		popupOverlay.unSetFocusedItem();
		popupOverlay.removeAllItems();
		
		GCApplication app = (GCApplication) context.getApplicationContext();
		final CWGraph metaGraph = app.getGraph();
		
		// Markers are recreated only for the words getWordsNearby returns for the player's
		// location with the argument 20. Each marker sits on the word's first node, and a word
		// with an empty hint gets none.
		final LinkedList<CWGraphWord> nearbyWords = metaGraph.getWordsNearby(app.myLocation.getLatitude(), app.myLocation.getLongitude(), 20);
		for(CWGraphWord word : nearbyWords){
			CWGraphNode node = word.getNodes()[0];
			if (!"".equals(word.getHint())){
				
				final PopupOverlayItem newItem = new PopupOverlayItem("Hinweis:", word.getHint(), new GeoPoint(node.lat,node.lon), word);
				popupOverlay.addItem(newItem);
				if(currentlyFocusedItem != null && newItem.getWord() == currentlyFocusedItem.getWord())
				{
					popupOverlay.setFocusedItem(newItem);
				}
			}
		}
	}

	/**
	 * Stores the word that draw colours blue, then re-sends app.prevLocation to the location
	 * overlay's onLocationChanged so it handles a fix again with the new word set. Returns true so
	 * the marker tap counts as handled.
	 */
	public boolean setCurrentWord(CWGraphWord word, MyCustomLocationOverlay locationOverlay)
	{
		currentWord = word;
		GCApplication app = (GCApplication) context.getApplicationContext();
		
		if(locationOverlay != null)
		{
			
			//A bit of a hack...
			locationOverlay.onLocationChanged(app.prevLocation);
			
		}
		return true;
	}
}
