/*
 * Shows one sight's details: its name, category, description in a chosen translation, distance
 * from the user, a small map with its marker, and a swipeable pager of its images. onCreate loads
 * the sight from the "sightId" extra and fills two index-aligned lists, photos and imagePaths,
 * which the inner pager adapter reads by position. It also registers for the map surface, and
 * onSurfaceCreated later centres the map and places the marker. Menu and dialog actions change the
 * text size or language, or add a camera photo that is stored in the database and appended to both
 * lists.
 */
package com.calvaza.android.guide.main.self_guided;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.data.PreferenceStore;
import app.data.SightDatabase;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Photo;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.main.helpers.CameraActivity;
import com.calvaza.android.guide.main.helpers.GalleryViewActivity;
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

public class SfgSightInfoViewActivity extends AppCompatActivityLocationBase implements SKMapSurfaceCreatedListener {

    public PreferenceStore preferences;
    /**
     * 0 shows the sight's own text; any other value asks the database for a translation, with
     * codes 1 to 4 set by showLanguageDialog.
     */
    public int langCode = 0;
    public ViewPager viewPager;
    public SightImagePagerAdapter pagerAdapter;
    /**
     * Kept index-aligned with photos: page i shows imagePaths[i], and its delete button acts on
     * photos[i], so every add or remove must touch both lists.
     */
    public List<String> imagePaths = new ArrayList<String>();
    public final List<Photo> photos = new ArrayList<>();
    public TextView pageIndexText;
    public boolean textSizeLarge = false;
    /**
     * Names of translations stored for this sight, compared by exact string in showLanguageDialog;
     * stays null if the sight is not found.
     */
    public List<String> languages;
    public int sightId;
    public Sight sight;
    public ImageView optionsButton;
    public SKMapSurfaceView mapSurfaceView;
    public SKMapViewHolder mapViewHolder;
    public GeoUtils geoUtils;

    /**
     * With true it flips the saved flag and writes it back; with false it only reloads it, as
     * onResume does. Either way the description becomes 21sp when large, otherwise 18sp.
     */
    public final void ApplyDescritpionTextSize(boolean setSetting) {
        if (setSetting) {
            textSizeLarge = !textSizeLarge;
            preferences.getEditor().putBoolean("isTextSizeLarge", textSizeLarge).commit();
        } else {
            textSizeLarge = preferences.getData().getBoolean("isTextSizeLarge", false);
        }

        ((TextView)findViewById(R.id.tvSightDescription)).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeLarge ? 21 : 18);
    }

    public void ShowActionsMenu(Sight sight) {
        // Stays disabled while the menu is open, so a second tap cannot stack another menu; the
        // dismiss listener below re-enables it.
        optionsButton.setEnabled(false);
        final CustomActionsMenuDialog menu = new CustomActionsMenuDialog(this,
                sight, R.layout.sight_actions_menu);

        if (!menu.isShowing()) {
            menu.show();
        }

        menu.showDescritpionTextIcon(textSizeLarge);
        menu.findViewById(R.id.increaseTextContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.dismiss();
                ApplyDescritpionTextSize(true);
            }
        });

        // The translate entry is shown only when the database lists at least one translation for
        // this sight.
        if(languages.size() != 0) {
            menu.findViewById(R.id.translateButt).setVisibility(View.VISIBLE);
        }

        menu.findViewById(R.id.getDirections).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.dismiss();
                showAttractionOnMap();
            }
        });

        menu.findViewById(R.id.addPhotoButt).setVisibility(View.VISIBLE);
        menu.findViewById(R.id.addPhotoButt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.dismiss();
                Intent intent = new Intent(getContext(), CameraActivity.class);
                // This request code must match the check in onActivityResult, or the new photo is
                // never stored.
                startActivityForResult(intent, 18);

            }
        });

        menu.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                optionsButton.setEnabled(true);
            }
        });
    }

    /**
     * The holder is already set in onCreate, so the call from onSurfaceCreated takes the else
     * branch and applies the map settings to the new surface.
     */
    public void applySettingsOnMapView() {
        if (mapViewHolder == null) {
            mapViewHolder = findViewById(R.id.map_surface_holder);
            mapViewHolder.setMapSurfaceCreatedListener(this);
        } else {
            MapUtils.applySettingsOnMapSimple(mapSurfaceView);
        }
    }

    public final void updateDistance(Location location) {
        // The placeholder stays when no location is assigned or no sight is loaded.
        String distance = "__.__";

        if (Utils.isLocationAssigned()) {
            if (sight != null) {
                // Straight-line distance from the given fix to the sight's coordinates, then
                // formatted by Utils for display.
                final double distanceKm = GeoUtils.distanceKm(location.getLatitude(), location.getLongitude(), sight.getLocationLat(), sight.getLocationLon());
                distance = Utils.formatDistanceAwayString(distanceKm);
            }
        }

        ((TextView) findViewById(R.id.sight_distance)).setText(distance);
    }

    public final void updateSightText() {
        Utils.printMsg("LngCode#" + langCode);
        Sight transSight;

        // A missing translation falls back to the base sight, and then the unlock check below
        // picks the short description.
        if (langCode == 0) {
            transSight = sight;
        } else {
            transSight = SightDatabase.getInstance(this).getSightDeatilsForTranslation(sightId, langCode);
            if (transSight == null) {
                transSight = sight;
            }
        }

        String description;

        // The original-language text is shortened until the guide is unlocked
        if(Upgrade.isGuideUnlocked() || transSight != sight) {
            description = transSight.getSightDesc();
        } else {
            description = transSight.getSightDescAsLite();
        }

        ((TextView)findViewById(R.id.tvSightName)).setText(transSight.getName());
        ((TextView)findViewById(R.id.tvSightDescription)).setText(description);
    }

    /**
     * The positive button only closes the dialog; all deleting is done by the negative button, so
     * callers pass the cancel label as yes and the delete label as no.
     */
    public final void showConfirmDialog(String title, String message, String yes, String no, final Photo model) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);

        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the photo from both aligned lists and the database, then
                        // refreshes the pager, which rebuilds every page because getItemPosition
                        // returns POSITION_NONE.
                        if(model != null){
                            photos.remove(model);
                            imagePaths.remove(model.getPhoto_file());
                            SightDatabase.getInstance(getContext()).removePhotoById(model.getId());
                            pagerAdapter.notifyDataSetChanged();
                            togglePosition();
                        }
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds a one-element list so the marker code and fitAllPointsInScreen work the same way they
     * would for several sights; fitting may override the zoom set in onSurfaceCreated.
     */
    public final void initMarkers() {
        ArrayList<Sight> sightsList = new ArrayList<>();
        sightsList.add(sight);
        final ArrayList<CustomAnnotation> markers = new ArrayList<>();

        for (Sight mSight : sightsList) {
            CustomAnnotation markerAnnotation = CustomAnnotation.createAnnot(mSight);
            ImageView markerImageView = MapUtils.createImageViewForAnnotSmall(this);
            Drawable markerDrawable = MapUtils.getMarkerDrawable(this, markerAnnotation);

            markerImageView.setImageDrawable(markerDrawable);
            markerAnnotation.setImageView(markerImageView);
            mapSurfaceView.addAnnotation(markerAnnotation, SKAnimationSettings.ANIMATION_NONE);
            markers.add(markerAnnotation);
        }

        MapUtils.fitAllPointsInScreen(mapSurfaceView, markers);
    }

    public static final int DEFAULT_POSITION = 0;

    /**
     * Shared by the back button, the map area and the options icon; the last two are wired only
     * when the menu is not hidden.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {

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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 18){
            if(CameraActivity.imageUriProcess(this)){
                // The stored row id comes back as a long and is cast to int; a value above zero is
                // taken as a successful insert.
                int id = (int) SightDatabase.getInstance(getActivity()).addPhoto(sight, "", CameraActivity.resImageName,  null, new File(CameraActivity.resImagePath).length());
                if(id > 0){
                    imagePaths.add(CameraActivity.resImageName);
                    Photo photo = new Photo();
                    photo.setId(id);
                    photo.setPhoto_file(CameraActivity.resImageName);
                    photos.add(photo);
                    if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();
                    // Jumps to the new last page: with three images it selects index 2, and with
                    // one image it selects DEFAULT_POSITION, which is also that image's index.
                    viewPager.setCurrentItem(imagePaths.size() > 1 ? (imagePaths.size() - 1) : DEFAULT_POSITION);
                    togglePosition();
                }
            }
        }
    }

    /**
     * Saves the code under "LngCode", which onCreate reads back next time, and redraws the name
     * and description at once.
     */
    public static void setLanguage(SfgSightInfoViewActivity act, int lang) {
        act.langCode = lang;
        act.preferences.getEditor().putInt("LngCode", act.langCode).commit();
        act.updateSightText();
    }

    /**
     * The layout, listeners and preferences are set up before the sight is loaded, because the
     * code after the null check relies on them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sight_info);
        Intent intent = getIntent();
        // A missing extra gives id 0, which is looked up like any other id.
        sightId = intent.getIntExtra("sightId", 0);
        Utils.printMsg("sightId# " + sightId);
        boolean flagHideMenu = getIntent().getBooleanExtra("flagHideMenu", false);

        pageIndexText = findViewById(R.id.tvindex);

        optionsButton = findViewById(R.id.iv_options);

        // With the menu hidden, the options icon and map hint are removed and tapping the map does
        // nothing.
        if (flagHideMenu) {
            optionsButton.setVisibility(View.GONE);
            findViewById(R.id.map_hint).setVisibility(View.GONE);
            findViewById(R.id.mapUpperLayout).setOnClickListener(null);
        } else {
            optionsButton.setOnClickListener(clickListener);
            findViewById(R.id.mapUpperLayout).setOnClickListener(clickListener);
        }

        findViewById(R.id.ivback).setOnClickListener(clickListener);

        mapViewHolder = findViewById(R.id.map_surface_holder);
        preferences = new PreferenceStore(this);
        langCode = preferences.getData().getInt("LngCode", 0);
        imagePaths = new ArrayList<>();
        viewPager = findViewById(R.id.view_pager);
        sight = SightDatabase.getInstance(this).getSight(sightId);

        // An unknown id shows a toast and closes the screen; the lists and pager are left empty.
        if (sight == null) {
            Utils.showToast(this, R.string.not_found);
            finish();

        } else {
            languages = SightDatabase.getInstance(this).loadLanguagesForSight(sightId);
            ((TextView)findViewById(R.id.tvSightName)).setText(sight.getName());
            ((TextView)findViewById(R.id.tvSightCategory)).setText(sight.getType());

            updateSightText();
            photos.clear();
            // The sight's own image goes first with id 0, so it sits at page 0, is loaded from a
            // URI by the adapter, and gets no delete button.
            if(sight.getImage2() != null){
                String path = sight.getImage2().toString();
                Photo photo = new Photo();
                photo.setId(0);
                photo.setPhoto_file(path);
                photos.add(photo);
            }

            photos.addAll(sight.loadPhotos());
            // The decrement after a removal keeps the next element from being skipped: with files
            // [a, null, b], index 1 is removed, i goes back to 0 and then to 1, and b is read.
            for (int i = 0; i < photos.size(); i++) {
                String photo_file = photos.get(i).getPhoto_file();
                Utils.printMsg("i:" + i + " pfile:" + photo_file);
                if(photo_file != null) {
                    imagePaths.add(photo_file);
                } else {
                    // dropped from photos too, so a page indexes the same photo in both lists
                    photos.remove(i--);
                }
            }

            // Posting defers adapter creation until the pager has been laid out, since the adapter
            // constructor reads the pager's width and height to crop every page.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    pagerAdapter = new SightImagePagerAdapter();
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(DEFAULT_POSITION);
                    togglePosition();
                }
            });

            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override public void onPageSelected(int position) {
                    togglePosition();
                }
            });
        }

        mapViewHolder.setMapSurfaceCreatedListener(this);
        geoUtils = new GeoUtils();
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);

        // Distance is redrawn only when GeoUtils reports the fix has moved, which cuts down on
        // updates from small jitter.
        if (geoUtils.isLocationMoved(location)) {
            updateDistance(location);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapViewHolder.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapViewHolder.onResume();
        // Reloads the saved text size, so a change made on another screen shows up on return.
        ApplyDescritpionTextSize(false);
        Location lastLocation = Utils.getCurrentLocation();

        if (lastLocation != null) {
            updateDistance(lastLocation);
        }
    }

    /**
     * Any exception while setting up the map is printed and swallowed, so a map failure leaves the
     * rest of the screen working.
     */
    @Override
    public void onSurfaceCreated(final SKMapViewHolder mapViewHolderLocal) {
        mapSurfaceView = MapUtils.initMapSurfaceView(mapViewHolderLocal);

        try {
            applySettingsOnMapView();

            // Unlocked guides open one zoom level closer, at 17 instead of 16.
            int zoom = Upgrade.isGuideUnlocked() ? 17 : 16;
            SKCoordinateRegion region = new SKCoordinateRegion(new SKCoordinate(sight.getLocationLat(), sight.getLocationLon()), zoom);
            mapSurfaceView.changeMapVisibleRegion(region, false);
            initMarkers();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Locked guides go to the upgrade screen instead of the full map.
     */
    public void showAttractionOnMap() {
        if (Upgrade.isGuideUnlocked()) {
            Intent intent = new Intent(this, SfgMapViewActivity.class);
            intent.putExtra("sightId", sightId);
            startActivity(intent);

        } else {
            Utils.openUpgradeActivity(getContext(), true);
        }
    }

    public void showLanguageDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.dialog_choose_language);

        dialog.show();

        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The cancel button shares this listener, but its id matches no case, so it only
                // dismisses the dialog.
                switch (v.getId()) {
                    case R.id.english_language:
                        setLanguage(SfgSightInfoViewActivity.this, 0);
                        break;
                    case R.id.german_language:
                        setLanguage(SfgSightInfoViewActivity.this, 1);
                        break;
                    case R.id.french_language:
                        setLanguage(SfgSightInfoViewActivity.this, 2);
                        break;
                    case R.id.spanish_language:
                        setLanguage(SfgSightInfoViewActivity.this, 3);
                        break;
                    case R.id.russian_language:
                        setLanguage(SfgSightInfoViewActivity.this, 4);
                        break;
                }
            }
        };

        dialog.findViewById(R.id.cancel_dialog).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.english_language).setOnClickListener(onClickListener);

        // English is always offered; other rows, their separators and click handlers appear only
        // for names found in languages.
        for (String language : languages) {

            if (language.equals("German")) {
                dialog.findViewById(R.id.german_language).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.german_language_seprator).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.german_language).setOnClickListener(onClickListener);

            } else if (language.equals("French")) {
                dialog.findViewById(R.id.french_language).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.french_language_separator).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.french_language).setOnClickListener(onClickListener);

            } else if (language.equals("Spanish")) {
                dialog.findViewById(R.id.spanish_language).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.spanish_language_separator).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.spanish_language).setOnClickListener(onClickListener);

            } else if (language.equals("Russian")) {
                dialog.findViewById(R.id.russian_language).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.russian_language_separator).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.russian_language).setOnClickListener(onClickListener);
            }
        }
    }

    /**
     * Creates one page per entry of imagePaths and reads the delete rule from photos at the same
     * index.
     */
    public class SightImagePagerAdapter extends PagerAdapter {

        public LayoutInflater inflater;
        public int width, height;

        public SightImagePagerAdapter() {
            inflater = (LayoutInflater) viewPager.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            width = viewPager.getWidth();
            height = viewPager.getHeight();
        }

        @Override
        public int getItemPosition(Object object) {
            // Tells the pager that no page survives a data change, so notifyDataSetChanged
            // destroys and rebuilds all pages; without this, removed photos could stay on screen.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Utils.printMsg("instantiateItem@:" + position + " mImages.get(position):" + imagePaths.get(position));
            ImageView imageView;
            // The inflated frame is returned as the page key, which isViewFromObject checks by
            // identity.
            final View itemView = inflater.inflate(R.layout.sight_images_frame_view, null);
            ImageView deleteButton = itemView.findViewById(R.id.deleteSightImg);
            imageView = itemView.findViewById(R.id.sight_image);
            // Only photos added by the user (non-zero id) can be deleted
            if(photos.get(position).getId() != 0){
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Utils.printMsg("position@"+position);
                            // The captured position can go stale after earlier deletions, so an
                            // out-of-range lookup is caught and printed rather than crashing.
                            showConfirmDialog(null, "Are you sure to remove this photo?", "Cancel", "Delete", photos.get(position));
                        } catch(IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            else {
                deleteButton.setVisibility(View.GONE);
            }
            // Page 0 is read by parsing its path as a URI from the SD card, while later pages are
            // resolved through Utils.getImagePath; both are cropped to the size captured when the
            // adapter was built.
            if (position == 0) {
                try {
                    Bitmap bitmap = Utils.getBitmapFromSDCard(Uri.parse(imagePaths.get(position)));

                    bitmap = ImageUtils.modifyBitmapCrop(bitmap, width, height);
                    imageView.setImageBitmap(bitmap);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else {
                Bitmap bitmap = ImageUtils.getBitmapFromFile(Utils.getImagePath(imagePaths.get(position)));
                if (bitmap != null) {
                    bitmap = ImageUtils.modifyBitmapCrop(bitmap, width, height);
                    imageView.setImageBitmap(bitmap);
                }
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The gallery gets the whole path list through a static setter and opens at
                    // the tapped index.
                    GalleryViewActivity.setImageList(imagePaths);

                    Intent intent = new Intent(view.getContext(), GalleryViewActivity.class);
                    intent.putExtra("index", position);
                    startActivity(intent);
                }
            });

            // The page is added to the container and returned, so destroyItem can remove the same
            // view.
            container.addView(itemView, 0);
            return itemView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Shows a 1-based counter only when there are at least two images: on page 0 of 3 it reads "1
     * / 3", and with zero or one image it is hidden.
     */
    public void togglePosition() {
        int curIndex = viewPager.getCurrentItem();
        int count = imagePaths.size();

        if (count > 1) {
            pageIndexText.setText(String.valueOf(curIndex + 1) + " / " + String.valueOf(count));
            pageIndexText.setVisibility(View.VISIBLE);
        } else {
            pageIndexText.setVisibility(View.GONE);
        }
    }
}
