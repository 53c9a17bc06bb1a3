package com.calvaza.android.guide.main.tracks;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.entity.TrackSight;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.guide.main.helpers.GalleryViewActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.ui.compass.Compass;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKBoundingBox;
import com.skobbler.ngx.map.SKCoordinateRegion;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.maplistener.SKAnnotationListener;
import com.skobbler.ngx.map.maplistener.SKMapRegionChangedListener;
import com.skobbler.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.skobbler.ngx.positioner.SKPositionerManager;

import java.util.ArrayList;

import app.data.SightDatabase;

/**
 * Shows one saved track: its recorded path, thumbnails of photos taken along it, a compass and a
 * location toggle, and lets the user delete the track. Finishes at once if the track id does not
 * load.
 */
public class TrackMapViewActivity extends AppCompatActivityLocationBase implements View.OnClickListener,
		SKMapSurfaceCreatedListener, SKAnnotationListener {

	public City city;
	public int trackId;
	public Tour tour;
	public SKMapViewHolder mapViewHolder;
	public SKMapSurfaceView mapSurfaceView;
	/**
	 * Null until BoundingBoxInitializer first runs, 2 s after the map surface is created. After
	 * that the region listener keeps it current, and when the surface is created again it is used
	 * to restore the previous view.
	 */
	public SKBoundingBox boundingBox;
	public boolean myLocationEnabled;
	public Compass compass;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track_map_layout);
		trackId = getIntent().getIntExtra("trackId", 0);
		Utils.printMsg("trackId# " + trackId);
		// getting tour from database by id.
		tour = SightDatabase.getInstance(this).loadTrack(trackId);
		if (tour == null) {
			// this means that for some reason track wasnt found
			Utils.showToast(this, R.string.not_found);
			finish();
			// Returns before the map holder, listeners and compass are set up. Nothing below may
			// assume tour is non-null.
			return;
		}
		city = Utils.getCurrentCity();
		mapViewHolder = findViewById(R.id.saved_track_map_surface_holder);
		// assigning last known location to skobbler.
		SKPositionerManager.getInstance().reportNewGPSPosition(GeoUtils.getCurrentSKPosition());
		initViews();
		mapViewHolder.setMapSurfaceCreatedListener(this);
		mapViewHolder.setMapAnnotationListener(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		super.onLocationChanged(location);
		// reports new location to skobbler.
		SKPositionerManager.getInstance().reportNewGPSPosition(GeoUtils.getCurrentSKPosition());
	}

	@Override
	public void onPause() {
		mapViewHolder.onPause();
		compass.stop();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The region listener is removed here and only reinstalled by BoundingBoxInitializer after
		// the surface is created. This keeps region changes made while the map re-initialises from
		// overwriting the saved boundingBox.
		mapViewHolder.setMapRegionChangedListener(null);
		mapViewHolder.onResume();
		compass.start();
	}

	@Override
	public void onClick(View v) {
		if ((v.getId() == R.id.savedTrackMapBackButtContainer) || (v.getId() == R.id.backFromMapView)) {
			onBackPressed();
		} else if (v.getId() == R.id.myLocationButt) {
			// enable and disable Location indicator on map
			if (myLocationEnabled) {
				disableMyLocationOnMap();
				return;
			}
			// checking has gps services enabled or not
			if (Utils.isGpsEnabled(getContext())) {
				// checking if location was assigned
				if (!isLocationAssigned()) {
					Utils.showLocationUnknownDialog(this);
				} else if (Utils.getCurrentLocation() != null) {
					// location was assigned and has gps services enabled, so now
					// checking if device's location fit's current city's bounding box or
					// not
					if (MapUtils.insideCity(city, Utils.getCurrentLocation())) {
						if (!myLocationEnabled) {
							// enable Location indicator in case it's disabled
							MapUtils.enableLocationSettingsOnMap(mapSurfaceView, true);
							myLocationEnabled = true;
							findViewById(R.id.myLocationButt).setBackgroundResource(R.drawable.findme_on);
						}
					} else {
						// disable Location indicator, because device's location isn't
						// in current city
						disableMyLocationOnMap();
						Utils.showOutOfMapDialog(this);
					}
				}
			} else {
				disableMyLocationOnMap();
				Utils.showNoGpsDialog(this);
			}
		} else if (v.getId() == R.id.deleteTrackButtContainer || v.getId() == R.id.deleteTrackButt) {
			deleteTrackDialog();
		}
	}

	/**
	 * disable location indicator on track map view
	 */
	public void disableMyLocationOnMap() {
		// Resets the flag and the button image together so they never disagree. It is also called
		// when GPS is off or the user is outside the city.
		MapUtils.disableLocationSettingsOnMap(mapSurfaceView);
		myLocationEnabled = false;
		findViewById(R.id.myLocationButt).setBackgroundResource(R.drawable.findme_off);
	}

	/**
	 * Function for creating dialog asking whether to delete the track.
	 */
	public void deleteTrackDialog() {
		// Cannot be cancelled or dismissed by tapping outside; only the yes and no buttons close
		// it.
		final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.dialog_delete_track);
		dialog.show();
		// sets clickListener for yesButton, which when clicked will delete
		// current track.
		((Button) dialog.findViewById(R.id.yes_dialog_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// as the track in this activity is already loaded, its enough just
				// to delete track
				if (tour != null) {
					SightDatabase.getInstance(getContext()).deleteTrack(tour);
					// Tells MainActivity to reload before returning to it, since the deleted track
					// would otherwise still be listed.
					MainActivity.needsRefresh = true;
					onBackPressed();
				}
			}
		});
		((Button) dialog.findViewById(R.id.no_dialog_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onSurfaceCreated(final SKMapViewHolder mapHolder) {
		mapSurfaceView = MapUtils.initMapSurfaceView(mapHolder);
		compass.setMapView(mapSurfaceView);
		try {
			applySettingsOnMapView();

			// if the location indicator was enabled, show it again
			if (myLocationEnabled) {
				MapUtils.enableLocationSettingsOnMap(mapSurfaceView, false);
				myLocationEnabled = true;
				findViewById(R.id.myLocationButt).setBackgroundResource(R.drawable.findme_on);
			}

			// if in track there is path, that is route from recorded track
			// should
			// draw it, and add annotations(images) on map
			if (tour.getPath().size() > 0) {
				MapUtils.drawRoute(mapSurfaceView, tour.getPath());
				addTrackSightAnnotations();
				MapUtils.fitMapToMarkerList(mapSurfaceView, tour.getPath());
			}

			// restoring the last known bounding box if there is one,
			// otherwise centering the map on the city.
			if (boundingBox != null) {
				Handler handler = new Handler(Looper.getMainLooper());
				// The 1 s delay lets the saved box be applied after the route fit above, so the
				// user's last view wins over fitMapToMarkerList.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mapSurfaceView.fitBoundingBox(boundingBox, 0, 0, 0, 0);
					}
				}, 1000);
			} else {
				// changing map visible region, to make sure that after we'll add bounding box listener, we get
				// the correct initial value later on.
				mapSurfaceView.changeMapVisibleRegion(new SKCoordinateRegion(city.getSKCoordinate(), city
						.getCenterZoom()), false);
			}
			// making a delay of 2 seconds
			// to make sure that map is centered according to initial bounding
			// box.
			Handler handler = new Handler(Looper.getMainLooper());
			// Runs 2 s after surface creation, which is later than the 1 s restore above. The box
			// it captures therefore reflects the restored or city-centred view, not a view still
			// being set up.
			handler.postDelayed(new BoundingBoxInitializer(), 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class BoundingBoxInitializer implements Runnable {
		@Override
		public void run() {
			// getting bounding box of initial map's center position and zoom
			// level
			boundingBox = mapSurfaceView.getBoundingBoxForRegion(new SKCoordinateRegion(mapSurfaceView.getMapCenter(),
					mapSurfaceView.getZoomLevel()));

			// adding mapregion's changed listener to update bounding box value
			mapViewHolder.setMapRegionChangedListener(new SKMapRegionChangedListener() {
				@Override
				public void onMapRegionChangeStarted(SKCoordinateRegion region) {
				}

				@Override
				public void onMapRegionChanged(SKCoordinateRegion region) {
					boundingBox = mapSurfaceView.getBoundingBoxForRegion(region);
				}

				@Override
				public void onMapRegionChangeEnded(SKCoordinateRegion region) {
				}
			});
		}
	}

	/**
	 * If the holder is missing, it is looked up again and the listeners are re-registered, but no
	 * settings are applied on this call.
	 */
	public void applySettingsOnMapView() {
		if (mapViewHolder == null) {
			mapViewHolder = findViewById(R.id.saved_track_map_surface_holder);
			mapViewHolder.setMapSurfaceCreatedListener(this);
			mapViewHolder.setMapAnnotationListener(this);
			return;
		}
		MapUtils.applySettingsOnMapView(mapSurfaceView, myLocationEnabled);
		// Attributions and the scale view are configured only once per holder, on the first call
		// that finds scale disabled.
		if (mapViewHolder.isScaleViewEnabled() == false) {
			mapViewHolder.setAttributionsLayout(this, SKMapViewHolder.SKAttributionPosition.BOTTOM_MIDDLE);
			mapViewHolder.setScaleViewEnabled(true);
			MapUtils.applySettingsOnMapScale(mapViewHolder);
		}
	}

	@Override
	public void onAnnotationSelected(SKAnnotation annotation) {
		// Every annotation on this map is assumed to be a CustomAnnotation whose mName is an image
		// name. setTrackList returns the gallery position of that image.
		String imgName = ((CustomAnnotation) annotation).mName;
		int startIndex = GalleryViewActivity.setTrackList(imgName,
				tour.getTrackSights());
		Intent intent = new Intent(getContext(),
				GalleryViewActivity.class);
		intent.putExtra("index", startIndex);
		startActivity(intent);
	}

	public final void addTrackSightAnnotations() {
		ArrayList<TrackSight> trackSights = Utils.parseTrackSights(tour.getTrackSights());
		if (trackSights != null) {
			for (TrackSight trackSight : trackSights) {
				// Sights with no image name get no annotation, because the annotation name is what
				// the gallery uses to find the starting image.
				if (trackSight.getImgName() == null || trackSight.getImgName().isEmpty()) {
					continue;
				}
				CustomAnnotation trackSightAnnotation = new CustomAnnotation(trackSight.hashCode());
				trackSightAnnotation.mIsTrackSight = true;
				ImageView view = MapUtils.createImageViewForAnnot(getActivity());
				// creates view to be shown on annotation.
				try {
					String annotPath = Utils.getImagePath(trackSight.getImgName());
					Bitmap thumbImage = BitmapFactory.decodeFile(annotPath);
					// Centre-crops and scales to 100×100 px. For example, a 400×300 photo is
					// cropped to its central 300×300 and then scaled to 100×100. If decoding
					// fails, the exception is caught and the annotation is still added with an
					// empty image view.
					Bitmap bitmap = ThumbnailUtils.extractThumbnail(thumbImage, 100, 100);
					view.setImageBitmap(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
				trackSightAnnotation.setImageView(view);
				trackSightAnnotation.mName = trackSight.getImgName();
				trackSightAnnotation.setLocation(trackSight.getSkCoordinate());
				mapSurfaceView.addAnnotation(trackSightAnnotation, SKAnimationSettings.ANIMATION_NONE);
			}
		}
	}

	public void initViews() {
		RelativeLayout backContainer = findViewById(R.id.savedTrackMapBackButtContainer);
		ImageButton backButton = findViewById(R.id.backFromMapView);
		backContainer.setOnClickListener(this);
		backButton.setOnClickListener(this);

		((ImageButton) findViewById(R.id.myLocationButt)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.deleteTrackButtContainer)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.deleteTrackButt)).setOnClickListener(this);

		// Created here because onResume and onPause use the compass on every visit.
		compass = new Compass(this);
		compass.needle = findViewById(R.id.needle);
	}
}
