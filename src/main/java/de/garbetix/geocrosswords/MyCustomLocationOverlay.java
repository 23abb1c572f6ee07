/*
 * Replaces the osmdroid own-location marker with a bitmap that is scaled and rotated. Each
 * accepted fix is fed into the shared application state: previous and current location, a marker
 * rebuild, node eating and the score in the title. In cheating mode, fixes from real providers are
 * dropped and a tap on the map becomes the player's position instead. Taps and the starting point
 * are tagged with the provider "your index finger" so they pass that filter. The context must be
 * the OSMap activity, since every update casts it.
 */
package de.garbetix.geocrosswords;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.view.MotionEvent;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MyLocationOverlay;

public class MyCustomLocationOverlay extends MyLocationOverlay {

	private Context mContext;
	private float mOrientation;
	/**
	 * When true, only finger-placed locations are accepted and taps move the player.
	 */
	private boolean mCheating;

	public MyCustomLocationOverlay(Context context, MapView mapView, GeoPoint startingLocation, boolean cheatingFlag) {
		super(context, mapView);
		mContext = context;
		mCheating = cheatingFlag;
		Location loc = new Location("your index finger");
		// E6 coordinates are integer microdegrees, so 52520000 becomes 52.52 degrees.
		loc.setLatitude(startingLocation.getLatitudeE6() * 1.0 / 1E6);
		loc.setLongitude(startingLocation.getLongitudeE6() * 1.0 / 1E6);
		onLocationChanged(loc);
	}

	@Override
	protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation) {
		Point screenPts = mapView.getProjection().toPixels(myLocation, null);
		Paint paint = new Paint();
		paint.setAlpha(220);
		Bitmap arrowBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pacman);
		Matrix matrix = new Matrix();
		double osmScalingFactor = 0.5;
		// Dividing half a metre by the metres per pixel keeps the icon's size on the ground fixed
		// across zoom levels.
		matrix.postScale((float)(osmScalingFactor/this.getMetersPerPixel(mapView)), (float)(osmScalingFactor/this.getMetersPerPixel(mapView)));
		if(!Double.isNaN(this.getOrientation())) matrix.postRotate(this.getOrientation());
		Bitmap rotatedBmp = Bitmap.createBitmap(arrowBitmap, 0, 0, arrowBitmap.getWidth(), arrowBitmap.getHeight(), matrix, true);
		canvas.drawBitmap(rotatedBmp, screenPts.x - rotatedBmp.getWidth()/2, screenPts.y - rotatedBmp.getHeight()/2, paint);
		// Requests another redraw each time the icon is drawn.
		mapView.postInvalidate();
	}

	@Override
	protected void drawCompass(Canvas canvas, float bearing) {
		// The empty body suppresses the compass the base class would draw.
		return; //no compass is drawn
	}

	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapview) {
		if (mCheating && e.getActionMasked() == MotionEvent.ACTION_DOWN) { //only if cheating is allowed do something 
			float x = e.getX();
			float y = e.getY();
			MapView.Projection projection = mapview.getProjection();
			Location loc = new Location("your index finger");
			GeoPoint point = (GeoPoint) projection.fromPixels(x, y);
			loc.setLatitude(point.getLatitudeE6() * 1.0 / 1E6);
			loc.setLongitude(point.getLongitudeE6() * 1.0 / 1E6);
			// The tapped point is reported with 20 m accuracy.
			loc.setAccuracy(20);
			onLocationChanged(loc);
		}

		// Returning false leaves the touch unconsumed, so the map still receives it.
		return false;
	}

	@Override
	public void onLocationChanged(Location loc) {
		// Real providers are ignored only while cheating; otherwise every fix goes through,
		// including the seeded starting point.
		if (mCheating && !loc.getProvider().equals("your index finger")) {
			// cheating does not want real locations ...
		} else {
			super.onLocationChanged(loc);
			((GCApplication) ((OSMap) mContext).getApplication()).prevLocation = ((GCApplication) ((OSMap) mContext).getApplication()).myLocation;
			((GCApplication) ((OSMap) mContext).getApplication()).myLocation = loc;
			if(((OSMap) mContext).crossOverlay != null)
				((OSMap) mContext).crossOverlay.rebuildMarkers(((OSMap) mContext).mapView);
			// When eatNodes reports completion, the win dialog and sound fire and resigned is set
			// so the win is not posted again.
			if(((GCApplication) ((OSMap) mContext).getApplication()).eatNodes()) {
	            SolvedDialog solvedDialog = new SolvedDialog(mContext);
	            solvedDialog.show();
	            ((GCApplication) ((OSMap) mContext).getApplication()).playSound(R.raw.win);
	            ((GCApplication) ((OSMap) mContext).getApplication()).resigned = true;  //Do not allow win to be posted multiple times
	        }
			((OSMap) mContext).setTitle("Score: " + ((GCApplication) ((OSMap) mContext).getApplication()).points);
		}
	}

	public double getMetersPerPixel(MapView mapview) {
		int zoomlvl = mapview.getZoomLevel();
		long equatorLength = 40075040L;
		// The equator length times the cosine of the starting latitude is divided by 2^(zoom+8),
		// the map width in pixels for 256-pixel tiles. At zoom 10 on the equator this gives
		// 40075040 / 262144, about 152.9 m per pixel.
		double metersPerPixel = equatorLength * Math.cos(((GCApplication)mContext.getApplicationContext()).startLat / 180 * Math.PI) / Math.pow(2, (zoomlvl + 8));
		return metersPerPixel;
	}

}
