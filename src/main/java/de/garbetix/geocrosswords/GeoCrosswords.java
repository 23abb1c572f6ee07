/*
 * Start screen that shows where the player is, as a reverse-geocoded address or as raw
 * coordinates, and leads to the options and game-options screens through buttons and an options
 * menu. On creation it asks the best location provider for the last known fix and stores that
 * position, or fixed fallback coordinates, as the game start in GCApplication. It also registers
 * LocUpdateHandler, which redraws the position text on each update. Updates are removed in onPause
 * and requested again in onResume.
 */
package de.garbetix.geocrosswords;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

/**
 * Startscreen for the GeoCrosswords application.
 * 
 * 
 */
public class GeoCrosswords extends Activity {
	private LocationManager locationManager;
	private Geocoder geocoder;
	private List<Address> position;
	private TextView showPosition;

	SharedPreferences preferences;

	private Intent optIntent;
	private Intent gameOptIntent;
	private Intent mapIntent;

	/**
	 * 
	 * LocationListener for the GeoCrosswords class. Updates the showPosition
	 * whenever the location changes.
	 */
	public class LocUpdateHandler implements LocationListener {

		/**
		 * Updates the showPosition
		 * 
		 * @see android.location.LocationListener#onLocationChanged(android.location.Location)
		 */
		public void onLocationChanged(Location loca) {
			double lat = loca.getLatitude();
			double lon = loca.getLongitude();
			try {
				// Asks for at most one address. getFromLocation throws IOException when the
				// geocoder cannot be reached, and the catch below then shows coordinates instead.
				List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
				String add = "";
				if (addresses != null && addresses.size() > 0) {
					// The first address is the strongest bet (could be
					// several).
					Address bestShot = addresses.get(0);
					// getMaxAddressLineIndex is inclusive, hence the <=. Each line ends with a
					// newline, so two lines give "street\ncity\n".
					for (int i = 0; i <= bestShot.getMaxAddressLineIndex(); i++)
						add += bestShot.getAddressLine(i) + "\n";
				}
				// An empty string means there was no address or the address had no lines, so the
				// raw latitude and longitude are shown instead.
				if (!add.isEmpty()) {
					showPosition.setText(add);
				} else {
					showPosition.setText("Lat: " + lat + " Long: " + lon);
				}
			} catch (IOException e) {
				e.printStackTrace();
				showPosition.setText("Lat: " + lat + " Long: " + lon);
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.location.LocationListener#onProviderDisabled(java.lang
		 * .String)
		 */
		public void onProviderDisabled(String provider) {
			// Only a disabled provider changes the text here. Enabling a provider or a status
			// change leaves the last shown position in place.
			showPosition.setText(getString(R.string.conDis));
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.location.LocationListener#onProviderEnabled(java.lang.
		 * String)
		 */
		public void onProviderEnabled(String provider) {

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.location.LocationListener#onStatusChanged(java.lang.String
		 * , int, android.os.Bundle)
		 */
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	}

	private LocUpdateHandler locUpdateHandler = new LocUpdateHandler();


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);

		showPosition = (TextView) findViewById(R.id.showPosition);
		showPosition.setText("");

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Must run after showPosition is found, because initPosition writes to it. It also sets
		// locationManager, which onResume relies on later.
		initPosition(preferences);

		// switch to options screen
		Button optButton = (Button) findViewById(R.id.optionsButton);
		optButton.setOnClickListener(optListener);

		Button gameButton = (Button) findViewById(R.id.startGameButton);
		gameButton.setOnClickListener(gameOptListener);

		// The intents are built after the listeners are attached, which works because the
		// listeners only read them on a later click.
		optIntent = new Intent(GeoCrosswords.this, Options.class);
		gameOptIntent = new Intent(GeoCrosswords.this, GameOptions.class);
		mapIntent = new Intent(GeoCrosswords.this, OSMap.class);

	}

	private View.OnClickListener optListener = new View.OnClickListener() {

		public void onClick(View v) {
			startActivity(optIntent);
		}
	};
	
	private View.OnClickListener gameOptListener = new View.OnClickListener() {

		public void onClick(View v) {
			startActivity(gameOptIntent);
		}
	};

	private View.OnClickListener mapListener = new View.OnClickListener() {

		public void onClick(View v) {
			startActivity(mapIntent);
		}
	};

	/**
	 * Displays the creation of the options menu.
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		// Item ids 1 and 2 are the values onOptionsItemSelected switches on, so changing one means
		// changing the other too.
		menu.add(0, 1, 0, R.string.menu_options);
		menu.add(1, 2, 1, R.string.new_game);
		return result;
	}

	/**
	 * Starts the options Activity when chosen in the OptionsMenu.
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Any id other than 1 or 2 goes to the superclass, and its return value is passed on.
		// Handled items return true.
		switch (item.getItemId()) {
		case 1:
			startActivity(optIntent);
			break;
		case 2:
			startActivity(gameOptIntent);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Requests GPS location updates and prints the current position.
	 * 
	 * @param preferences
	 */
	private void initPosition(SharedPreferences preferences) {
		
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			// An empty Criteria puts no constraints on the choice, and false allows a currently
			// disabled provider to be picked as well.
			String best = locationManager.getBestProvider(criteria, false);
			Location startLoc = locationManager.getLastKnownLocation(best);
			// Asks for updates about every 400 ms with no minimum distance, so each new fix can
			// reach locUpdateHandler.
			locationManager.requestLocationUpdates(best, 400, 0, locUpdateHandler);
			double lat;
			double lon;
			if(startLoc != null){
				lat = startLoc.getLatitude();
				lon = startLoc.getLongitude();
			}
			else{
				// Without a last known fix, fixed fallback coordinates are used both as the start
				// position and for the display below.
				lat = 52.269999;
				lon = 10.519998;
			}
			((GCApplication) getApplication()).startLat = lat;
			((GCApplication) getApplication()).startLon = lon;
			// The geocoder is kept in a field because LocUpdateHandler reuses it. The lookup below
			// repeats the handler's address formatting for the first position.
			geocoder = new Geocoder(this);
			try {
				List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
				String add = "";
				if (addresses != null && addresses.size() > 0) {
					// The first address is the strongest bet (could be
					// several).
					Address bestShot = addresses.get(0);
					for (int i = 0; i <= bestShot.getMaxAddressLineIndex(); i++)
						add += bestShot.getAddressLine(i) + "\n";
				}
				if (!add.isEmpty()) {
					showPosition.setText(add);
				} else {
					showPosition.setText("Lat: " + lat + " Long: " + lon);
				}
			} catch (IOException e) {
				e.printStackTrace();
				showPosition.setText("Lat: " + lat + " Long: " + lon);
			}

}

	

	/**
	 * Resumes listening for location updates.
	 * 
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Start listening for location updates
		locationManager.requestLocationUpdates(
				locationManager.getBestProvider(new Criteria(), false), 400, 0,
				locUpdateHandler);
		
	}

	/**
	 * Stops listening for location updates.
	 * 
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Stopping updates while the screen is hidden is paired with the new request made in
		// onResume.
		locationManager.removeUpdates(locUpdateHandler);
	}
}
