/*
 * Shows one sight, chosen by the "sightId" intent extra: its name, description, distance, a
 * swipeable pager of its photos and a map surface centred on it with one marker. loadSight reads
 * the sight and its photos from SightDatabase into two parallel lists that the pager adapter
 * indexes by position. The options menu can enlarge the description text, open the sight on the
 * full map or take a photo through CameraActivity. onActivityResult stores that photo and appends
 * it to both lists. A static forceRefresh flag makes onResume reload the sight.
 */
package com.calvaza.android.guide.main.custom_walk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.data.PreferenceStore;
import app.data.SightDatabase;
import app.garrarex.listeners.DeletePhotoClickListener;
import app.garrarex.listeners.PhotoDialogCancelListener;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Photo;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.main.helpers.CameraActivity;
import com.calvaza.android.guide.main.helpers.GalleryViewActivity;
import com.calvaza.android.guide.main.helpers.WalkInfoViewBaseActivity;
import com.calvaza.android.guide.main.self_guided.SfgMapViewActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.ui.CustomActionsMenuDialog;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.ImageUtils;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKCoordinateRegion;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.maplistener.SKMapSurfaceCreatedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CsLocViewActivity extends AppCompatActivityLocationBase implements SKMapSurfaceCreatedListener {
    /**
     * Set from elsewhere to make the next onResume call loadSight once; onResume clears it first.
     */
    public static boolean forceRefresh;
    public ViewPager viewPager;
    public ImageView optionsButton;
    public int sightId;
    public TextView indexText;
    public Sight sight;
    public SKMapSurfaceView mapSurfaceView;
    public SKMapViewHolder mapViewHolder;
    public List<String> photoFiles = new ArrayList<String>();
    public List<Photo> photos = new ArrayList<Photo>();
    public PreferenceStore preferences;
    public GeoUtils geoUtils;
    public PhotoPagerAdapter pagerAdapter;
    public boolean textSizeLarge = false;

    public final View.OnClickListener optionsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ivback) {
                onBackPressed();
            } else if (v.getId() == R.id.mapUpperLayout) {
                showAttractionOnMap();
            } else if (v.getId() == R.id.iv_options) {
                ShowActionsMenu(sight);
            }
        }
    };

    /**
     * With modify true, flips the large-text setting and persists it under "isTextSizeLarge". With
     * modify false, reads the stored value, defaulting to false. In both cases the description is
     * set to 21 sp when large and 18 sp otherwise.
     */
    public final void ApplyDescritpionTextSize(boolean modify) {
        if (modify) {
            textSizeLarge = !textSizeLarge;
            preferences.getEditor().putBoolean("isTextSizeLarge", textSizeLarge).commit();
        } else {
            textSizeLarge = preferences.getData().getBoolean("isTextSizeLarge", false);
        }
        TextView descriptionTV = findViewById(R.id.tvSightDescription);
        descriptionTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeLarge ? 21 : 18);
    }

    public void ShowActionsMenu(final Sight menuSight) {

        // Disabled while the menu is open so a second tap can't open another one. The dismiss
        // listener below enables it again.
        optionsButton.setEnabled(false);
        final CustomActionsMenuDialog dialog = new CustomActionsMenuDialog(this, menuSight, R.layout.custom_loc_actions_menu);

        if (!dialog.isShowing()) {
            dialog.show();
        }

        TableRow increaseTextContainer = dialog.findViewById(R.id.increaseTextContainer);

        // The text-size row appears only when the activity's sight has a non-empty description,
        // since otherwise there is no text to resize.
        if (sight.getSightDesc().length() != 0) {
            dialog.showDescritpionTextIcon(textSizeLarge);
            increaseTextContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    ApplyDescritpionTextSize(true);
                }
            });
            increaseTextContainer.setVisibility(View.VISIBLE);
        } else {
            increaseTextContainer.setVisibility(View.GONE);
        }
        dialog.findViewById(R.id.getDirections).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showAttractionOnMap();
            }
        });

        dialog.findViewById(R.id.addPhotoButt).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.addPhotoButt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent addPhotoIntent = new Intent(getContext(), CameraActivity.class);
                // Request code 18 is the one onActivityResult checks to store the new photo.
                startActivityForResult(addPhotoIntent, 18);
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                optionsButton.setEnabled(true);
            }
        });
    }

    public void applySettingsOnMapView() {

        // When no holder is set yet, this looks it up and waits for the surface callback.
        // Otherwise it applies the map settings to the existing surface. onCreate already sets the
        // holder, so the call from onSurfaceCreated takes the settings branch.
        if (mapViewHolder == null) {
            mapViewHolder = findViewById(R.id.map_surface_holder);
            mapViewHolder.setMapSurfaceCreatedListener(this);
        } else {
            MapUtils.applySettingsOnMapSimple(mapSurfaceView);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Continues only for the camera request and only when CameraActivity reports that the
        // image was processed. Its static resImageName and resImagePath then describe the saved
        // file.
        if (requestCode == 18
                && CameraActivity.imageUriProcess(this)) {

            int id = (int) SightDatabase.getInstance(getActivity()).addPhoto(sight, "",
                    CameraActivity.resImageName, null,
                    new File(CameraActivity.resImagePath).length());
            // A positive id means the database stored the photo. Any other id leaves the lists and
            // the pager unchanged.
            if (id > 0) {
                photoFiles.add(CameraActivity.resImageName);
                Photo photo = new Photo();
                photo.setId(id);
                photo.setPhoto_file(CameraActivity.resImageName);
                photos.add(photo);
                if (pagerAdapter != null) {
                    pagerAdapter.notifyDataSetChanged();
                }
                // Jumps to the new last page. For example, 3 photos select item 2, and 1 photo
                // selects item 0.
                viewPager.setCurrentItem(photoFiles.size() > 1 ? photoFiles.size() - 1 : 0);
                togglePosition();

                // Flags the list screen and the walk info screen so they reload when next resumed.
                CsLocManageActivity.forceRefresh = true;
                WalkInfoViewBaseActivity.needsRefresh = true;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_loc_info);

        // A missing extra gives 0. If no sight is found, loadSight shows a toast and finishes.
        sightId = getIntent().getIntExtra("sightId", 0);
        Utils.printMsg("sightId# " + sightId);
        boolean flagHideMenu = getIntent().getBooleanExtra("flagHideMenu", false);

        indexText = findViewById(R.id.tvindex);
        optionsButton = findViewById(R.id.iv_options);
        // With flagHideMenu the options button and map hint are hidden and tapping the map does
        // nothing. The back button is wired in both cases.
        if (flagHideMenu) {
            optionsButton.setVisibility(View.GONE);
            findViewById(R.id.map_hint).setVisibility(View.GONE);
            findViewById(R.id.mapUpperLayout).setOnClickListener(null);
        } else {
            optionsButton.setOnClickListener(optionsClickListener);
            findViewById(R.id.mapUpperLayout).setOnClickListener(optionsClickListener);
        }
        findViewById(R.id.ivback).setOnClickListener(optionsClickListener);
        mapViewHolder = findViewById(R.id.map_surface_holder);
        preferences = new PreferenceStore(this);
        // The sight is loaded before the surface listener is registered, because onSurfaceCreated
        // reads its coordinates.
        loadSight();
        mapViewHolder.setMapSurfaceCreatedListener(this);
        geoUtils = new GeoUtils();

    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        // The distance text is recomputed only when GeoUtils reports that the location moved.
        if (geoUtils.isLocationMoved(location)) {
            updateDistance(location);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the activity's pause and resume to the map holder so the map surface follows
        // the activity lifecycle.
        mapViewHolder.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapViewHolder.onResume();

        // Reapplies the stored text size and the distance on each resume, so changes made while
        // away show up.
        ApplyDescritpionTextSize(false);
        Location loc = Utils.getCurrentLocation();
        if (loc != null) {
            updateDistance(loc);
        }

        if (forceRefresh) {
            Utils.showToastDebug(getLocalClassName() + ".forceRefresh");
            forceRefresh = false;
            loadSight();
        }

    }

    @Override
    public void onSurfaceCreated(SKMapViewHolder holder) {
        mapSurfaceView = MapUtils.initMapSurfaceView(holder);

        try {
            applySettingsOnMapView();

            //select attraction
            SKCoordinate coordinate = new SKCoordinate(sight.getLocationLat(), sight.getLocationLon());

            // Zooms in one level further when the guide is unlocked.
            int mZoom = Upgrade.isGuideUnlocked() ? 17 : 16;
            SKCoordinateRegion region = new SKCoordinateRegion(coordinate, mZoom);

            mapSurfaceView.changeMapVisibleRegion(region, false);

            initMarkers();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void updateDistance(Location loc) {
        String distance;
        // Without an assigned location, or with no sight, the placeholder is shown instead of a
        // distance.
        if (Utils.isLocationAssigned() && sight != null) {
            double distanceKm = GeoUtils.distanceKm(
                    loc.getLatitude(), loc.getLongitude(), sight.getLocationLat(),
                    sight.getLocationLon()
            );
            distance = Utils.formatDistanceAwayString(distanceKm);
        } else {
            distance = "__.__";//pending dist calculation
        }
        TextView distanceView = findViewById(R.id.sight_distance);
        distanceView.setText(distance);
    }

    public final void loadSight() {
        // Both photo lists are rebuilt from the database on each load. Photos whose file name is
        // null are left out of both, so a pager position indexes the same photo in each.
        photoFiles = new ArrayList<>();
        viewPager = findViewById(R.id.view_pager);
        sight = SightDatabase.getInstance(this).getSight(sightId);
        if (sight == null) {
            Utils.showToast(this, R.string.not_found);
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tvSightName)).setText(sight.getName());
        TextView descriptionTV = findViewById(R.id.tvSightDescription);
        // An empty description hides the view entirely.
        if (sight.getSightDesc().length() > 0) {
            descriptionTV.setText(sight.getSightDesc());
            descriptionTV.setVisibility(View.VISIBLE);
        } else {
            descriptionTV.setVisibility(View.GONE);
        }


        photos = sight.loadPhotos();
        for (int i = 0; i < photos.size(); i++) {
            String fileNamePhoto = photos.get(i).getPhoto_file();
            if (fileNamePhoto != null) {
                photoFiles.add(fileNamePhoto);
            } else {
                // The post-decrement makes the loop check index i again, which now holds the next
                // element. For example, with [null, B] the null entry is removed at 0, i goes back
                // to -1 and then to 0, and B is checked.
                photos.remove(i--);
            }
        }

        // The adapter reads the pager's width and height in its constructor, and these are zero
        // before layout. Posting defers construction until the queued task runs.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                pagerAdapter = new PhotoPagerAdapter();
                viewPager.setAdapter(pagerAdapter);
                try {
                    viewPager.setCurrentItem(0);
                    togglePosition();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Keeps the "n / total" label in step with the page the user swipes to.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                togglePosition();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
    }

    /**
     * The dialog can't be cancelled from outside, so only a button closes it. One listener deletes
     * the given photo and the other cancels.
     */
    public final void confirmDeletePhoto(String title, String message, String negative, String positive, final Photo photo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(negative, new PhotoDialogCancelListener(this))
                .setNegativeButton(positive, new DeletePhotoClickListener(this, photo)
                );
        AlertDialog alert = builder.create();
        alert.show();
    }

    /*
     * adds the sight's marker to the map and fits it on screen
     */
    public final void initMarkers() {
        // A one-element list, so the marker loop and fitAllPointsInScreen work on the single
        // sight. The loop variable shadows the field but holds the same object.
        List<Sight> sights = new ArrayList<>();
        sights.add(sight);
        List<CustomAnnotation> markers = new ArrayList<>();
        for (Sight sight : sights) {
            CustomAnnotation annot = CustomAnnotation.createAnnot(sight);

            ImageView marker = MapUtils.createImageViewForAnnotSmall(this);
            marker.setImageDrawable(MapUtils.getMarkerDrawable(this, annot));
            annot.setImageView(marker);

            mapSurfaceView.addAnnotation(annot, SKAnimationSettings.ANIMATION_NONE);
            markers.add(annot);
        }
        MapUtils.fitAllPointsInScreen(mapSurfaceView, markers);
    }

    public void showAttractionOnMap() {
        // A locked guide opens the upgrade screen instead of the map.
        if (Upgrade.isGuideUnlocked()) {
            Intent sfg = new Intent(CsLocViewActivity.this, SfgMapViewActivity.class);
            sfg.putExtra("sightId", sightId);
            CsLocViewActivity.this.startActivity(sfg);
        } else {
            Utils.openUpgradeActivity(getContext(), true);
        }
    }

    public class PhotoPagerAdapter extends PagerAdapter {

        public LayoutInflater inflater;
        /**
         * Page size captured once at construction and used to crop every photo bitmap.
         */
        public int width;
        public int height;

        public PhotoPagerAdapter() {

            inflater = (LayoutInflater) viewPager.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE
            );
            width = viewPager.getWidth();
            height = viewPager.getHeight();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return photoFiles.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so added or removed
            // photos show up at once.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            Utils.printMsg("instantiateItem@:" + position + " mImages.get(position):" + photoFiles.get(position));
            // Each page is inflated fresh and added at index 0. The frame itself is the key object
            // that isViewFromObject compares.
            View frame = inflater.inflate(R.layout.sight_images_frame_view, null);
            ImageView deleteSightView = frame.findViewById(R.id.deleteSightImg);
            ImageView sightImageView = frame.findViewById(R.id.sight_image);
            deleteSightView.setVisibility(View.VISIBLE);

            deleteSightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String title = null;
                        String message = "Are you sure to remove this photo?";
                        String negative = "Cancel";
                        String positive = "Delete";
                        // The page keeps the position it was built with. If the photos list shrank
                        // meanwhile, the lookup throws and the tap is ignored.
                        confirmDeletePhoto(title, message, negative, positive, photos.get(position));
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            });

            Bitmap bitmap = ImageUtils.getBitmapFromFile(Utils.getImagePath(photoFiles.get(position)));

            // An unreadable file leaves the page without an image rather than failing.
            if (bitmap != null) {
                bitmap = ImageUtils.modifyBitmapCrop(bitmap, width, height);
                sightImageView.setImageBitmap(bitmap);
            }

            sightImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Hands the whole file list to the gallery and opens it at this page's index.
                    GalleryViewActivity.setImageList(photoFiles);
                    Intent intent = new Intent(v.getContext(), GalleryViewActivity.class);
                    intent.putExtra("index", position);
                    CsLocViewActivity.this.startActivity(intent);
                }
            });
            container.addView(frame, 0);
            return frame;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public void togglePosition() {
        int index = viewPager.getCurrentItem();
        int total = photoFiles.size();
        // The label is shown only when there are two or more photos. For example, the second of
        // three shows "2 / 3".
        if (total > 1) {
            indexText.setText((index + 1) + " / " + total);
            indexText.setVisibility(View.VISIBLE);
        } else {
            indexText.setVisibility(View.GONE);
        }
    }

}
