/*
 * Shows the crossword game on an osmdroid map. onCreate centres the map on the last known fix,
 * registers for location updates and stacks three overlays in this order: the crossword drawing,
 * the player's location, and the hint markers. A location fix only triggers a redraw. The game
 * state comes from the graph held by GCApplication, which the overlays read on each draw. onResume
 * and onPause turn location updates and the compass on and off as a pair. Menu items and marker
 * gestures pass their work to the application object, the drawing overlay and dialogs, and the
 * activity intercepts the volume and back keys.
 */
package de.garbetix.geocrosswords;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import de.garbetix.geocrosswords.crossword.meta.CWGraph;
import de.garbetix.geocrosswords.crossword.meta.CWGraphWord;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.util.constants.MapViewConstants;

public class OSMap extends Activity implements MapViewConstants {

	protected MapView mapView;
	
	SharedPreferences preferences;
	private MapController mapController;
	private MyLocationOverlay myLocationOverlay;
	protected OSMapOverlay crossOverlay;
	private ItemizedOverlayWithFocus<PopupOverlayItem> popupOverlay;
	
	private CWGraph metaGraph;
	
	private MediaPlayer mediaPlayer;
	
	private AudioManager audio;
	
	private String provider;
	private double lat;
	private double lng;
	private LocationManager locationManager;
	/**
	 * Created at construction so the same listener object can be registered in onCreate and
	 * onResume and removed in onPause; removeUpdates drops only the listener instance it is given.
	 */
	private LocUpdateHandler locUpdateHandler = new LocUpdateHandler();
	Canvas canvas;
	private ResourceProxy resProx;
	private CWGraphWord[] words;
	private Menu menu;
	static Context context;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		setContentView(R.layout.map);
		
		setTitle(R.string.map);
		
	
		//ResourceProxy
		resProx = new DefaultResourceProxyImpl(this.getApplicationContext());
		//init the locationManager
		locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		
		//set up the provider
		final Criteria criteria = new Criteria();
		// The second argument limits the choice to enabled providers; the fallback below drops
		// that limit so there is still a provider name to register with.
		provider = locationManager.getBestProvider(criteria, true);
		if (provider == null) {
			//no provider enabled: listen to one that may be enabled later
			provider = locationManager.getBestProvider(criteria, false);
		}
		
		//init location
		final Location lastFix = locationManager.getLastKnownLocation(provider);
		if(lastFix==null)
		{
			//fall back to a fixed default location
			lat = 52.269999;
			lng = 10.519998;
		}else{
			
			//get the latlng from lastFix
			lat = lastFix.getLatitude();
			lng = lastFix.getLongitude();
		}
		
		//init the mapView
		mapView = (MapView)findViewById(R.id.mapview);
		// Must run after mapView is looked up, because getPrefs writes to it; with offMapCheck
		// set, the map view stops fetching tiles over the data connection.
		getPrefs(preferences);
		
		mapView.setBuiltInZoomControls(true);
		mapView.setMultiTouchControls(true);
		mapView.setClickable(true);
		mapController = mapView.getController();
		// Zoom 18 also drives the overlay's sizes: near the equator, getMetersPerPixel gives about
		// 0.6 m per pixel at this level.
		mapController.setZoom(18);
		final GeoPoint gp = new LatLonPoint(lat,lng);
		mapController.setCenter(gp);
		
		//setup locationlistener
		locationManager.requestLocationUpdates(provider, 400, 0f, locUpdateHandler);
		
		//initialize the overlays
		myLocationOverlay = new MyCustomLocationOverlay(this,mapView,gp, preferences.getBoolean("cheatMode", false));
		myLocationOverlay.enableMyLocation();
		myLocationOverlay.enableCompass();
		crossOverlay = new OSMapOverlay(this);
		
		//Prepare the popup overlays
		Drawable iconDrawable = this.getResources().getDrawable(R.drawable.marker);
		iconDrawable.setAlpha(180);
		// Starts with no items; OSMapOverlay.rebuildMarkers fills it from words near the player.
		// The same icon serves as normal and focused marker, and alpha 180 of 255 makes it partly
		// see-through.
		popupOverlay = new ItemizedOverlayWithFocus<PopupOverlayItem>(new ArrayList<PopupOverlayItem>(),
				iconDrawable,
				iconDrawable,
				Color.YELLOW,
				gestureListener,
		        resProx );
		
		popupOverlay.setFocusItemsOnTap(true);
		
		metaGraph = ((GCApplication) getApplication()).getGraph();
		words = metaGraph.getWords();
		
		//Add overlays to mapView
		List<Overlay> mapOverlays = mapView.getOverlays();
		mapOverlays.add(crossOverlay);
		mapOverlays.add(myLocationOverlay);
		mapOverlays.add(popupOverlay);
		mapView.invalidate();
	}
	
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Paired with onPause so location updates and the compass stop while the activity is in
		// the background.
		locationManager.requestLocationUpdates(provider, 400, 0f, locUpdateHandler);
		myLocationOverlay.enableMyLocation();
		myLocationOverlay.enableCompass();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		locationManager.removeUpdates(locUpdateHandler);
		myLocationOverlay.disableMyLocation();
		myLocationOverlay.disableCompass();
	}
	
	/**
	 * Builds a GeoPoint from double degrees: each value is scaled by 1E6 and cast to int, which
	 * truncates toward zero, e.g. 10.5 becomes 10500000 microdegrees.
	 */
	private static final class LatLonPoint extends GeoPoint {
		
		public LatLonPoint(final double aLatitude, final double aLongitude) {
			super((int)(aLatitude * 1E6), (int)(aLongitude * 1E6));
		}
	}
	
	public class LocUpdateHandler implements LocationListener {

		/**
		 * The fix value is ignored; a redraw is the only effect.
		 */
		public void onLocationChanged(Location fix) {
			mapView.invalidate();
		}
		public void onProviderDisabled(String provider) {
		}
		public void onProviderEnabled(String provider) {
		}
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}
	
	private void getPrefs(SharedPreferences preferences){
		Boolean offMaps = preferences.getBoolean("offMapCheck", false);
		if(offMaps){
		mapView.setUseDataConnection(false);
		}	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.game, menu);
		this.menu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menuJump:
			//sprung zum aktuellen Standpunkt
			final Location loc = ((GCApplication) getApplication()).myLocation;
			
			// These locals shadow the fields and hold microdegrees for GeoPoint.
			int lat = (int)(loc.getLatitude() * 1E6);
			int lng = (int)(loc.getLongitude() * 1E6);
			GeoPoint currentPos = new GeoPoint(lat,lng);
			mapController.animateTo(currentPos);
			return true;
		case R.id.menuJoker:
			// A joker costs 10 points: with 25 points it leaves 15 and shows the new score in the
			// title; below 10, nothing is deducted and only a toast appears.
			if(((GCApplication) getApplication()).points >= 10){
				((GCApplication) getApplication()).points -= 10;
				((GCApplication) getApplication()).joker();
				setTitle("Score: " + ((GCApplication) getApplication()).points);
				mediaPlayer = MediaPlayer.create(this, R.raw.joker);
				// Each use creates a new player, which releases itself once the sound finishes.
				mediaPlayer.setOnCompletionListener(MediaPlayer::release);
				mediaPlayer.start();
				Toast.makeText(this, "Joker eingesetzt!", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "Ein Joker kostet 10 Punkte!", Toast.LENGTH_SHORT).show();
			}
			return true;
		case R.id.menuResign:
			((GCApplication) getApplication()).resign();
			return true;
		default:
			return super.onOptionsItemSelected(item); 
		}
	}

	public CWGraph getGraph()
	{
		return metaGraph;
	}
	
	
	 /**
	  * Volume keys change the music stream and show the system volume UI. Back opens a
	  * confirmation dialog instead of the default behaviour. Any other key returns false without
	  * reaching super.onKeyDown.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event) {  

		boolean handled = false;
		
		switch (keyCode) {  
		    case KeyEvent.KEYCODE_VOLUME_DOWN:  
		    	audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
		        handled = true;  
		        break;  
		    case KeyEvent.KEYCODE_VOLUME_UP:  
		    	audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
		        handled = true;  
		        break;  
		    case KeyEvent.KEYCODE_BACK:
		    	final BackButtonDialog backDialog = new BackButtonDialog (this);
		    	backDialog.show();
		    	handled = true;
		    	break;
		    default:  
		        break;  
		   }        

		  return handled;  
		  }

	 /**
	  * Initialised with the instance fields, before onCreate runs, so it already exists when
	  * onCreate passes it to the popup overlay. A single tap makes the marker's word the
	  * highlighted current word; a long press opens the edit dialog for that word and reports the
	  * gesture as handled.
	  */
	 final private ItemizedIconOverlay.OnItemGestureListener<PopupOverlayItem> gestureListener = new ItemizedIconOverlay.OnItemGestureListener<PopupOverlayItem>() {
			
			public boolean onItemSingleTapUp(int index, PopupOverlayItem item) {

				
				return crossOverlay.setCurrentWord(item.getWord(), (MyCustomLocationOverlay) myLocationOverlay);
				
			}
			
			public boolean onItemLongPress(int index, PopupOverlayItem word) {

				EditDialog editDialog = new EditDialog(OSMap.this, word.getWord());
				editDialog.show();
				
				
				return true;
			}
		};
}
