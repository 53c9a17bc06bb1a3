/*
 * Shows one discovery tour, loaded from SightDatabase by the "tourId" extra, with its name, its
 * description and a pager over the images of its gallery annotations. Once the map surface is
 * created it gets those annotations as markers, is fitted to them and draws the tour's path. The
 * options button opens an actions menu that toggles the description text size, kept in preferences
 * under "isTextSizeLarge", or opens the full map, which needs an unlocked guide. Tapping an image
 * passes the annotation list to GalleryViewActivity through its static setter, then starts it at
 * that image's index.
 */
package com.calvaza.android.guide.main.discovery;

import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.calvaza.android.common.AppCompatActivityLocationBase;
import app.data.PreferenceStore;
import app.data.SightDatabase;
import com.calvaza.android.entity.DiscoveryAnnotation;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.main.helpers.GalleryViewActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.ui.CustomActionsMenuDialog;
import com.calvaza.android.util.ImageUtils;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.maplistener.SKMapSurfaceCreatedListener;

import java.util.ArrayList;
import java.util.List;

public class DscWalkInfoViewActivity extends AppCompatActivityLocationBase implements SKMapSurfaceCreatedListener {
  public static final int defaultIndex = 0;
  public int tourId;
  public Tour tour;
  public PreferenceStore prefs;
  public ViewPager viewPager;
  public TextView descriptionView;
  public TextView nameView;
  public TextView indexView;
  public ImageView optionsButton;
  public ImagePagerAdapter pagerAdapter;
  /**
   * One path per annotation, in annotation order, so a pager position is also the index passed to
   * the gallery and the index into annotations.
   */
  public List<String> imagePaths = new ArrayList<>();

  public SKMapViewHolder mapViewHolder;
  public SKMapSurfaceView mapSurfaceView;
  public List<DiscoveryAnnotation> annotations;
  /**
   * Mirrors the stored preference; onResume reloads it, so the value set here is only a starting
   * value.
   */
  public boolean textSizeLarge = false;
  /**
   * Shared by the options, back and map-area views and dispatched by view id; any other id is
   * ignored.
   */
  public final View.OnClickListener clickListener = new View.OnClickListener() {

    @Override
    public void onClick(View view) {
      if (view.getId() == R.id.iv_options) {
        ShowActionsMenu(tour);
      } else if(view.getId()==R.id.ivback){
          onBackPressed();
      }else if(view.getId()==R.id.mapUpperLayout){
         showTourOnMap();
      }

    }
  };

  /**
   * With changeState true the flag is flipped and saved with commit(); with false it is only read
   * back from preferences, defaulting to false. Either way the size is applied: a stored false
   * becomes true on a menu tap, is saved and the text becomes 21sp; otherwise it is 18sp.
   */
  public final void ApplyDescritpionTextSize(boolean changeState) {
    if (changeState) {
      textSizeLarge = !textSizeLarge;
      prefs.getEditor().putBoolean("isTextSizeLarge", textSizeLarge).commit();
    } else
    {
      textSizeLarge = prefs.getData().getBoolean("isTextSizeLarge", false);
    }
    descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeLarge ? 21 : 18);
  }

  public void ShowActionsMenu(Tour _tour) {
    // Disabled while the menu is up so a second tap cannot open a second dialog; the dismiss
    // listener below enables it again.
    optionsButton.setEnabled(false);
    final CustomActionsMenuDialog dialog = new CustomActionsMenuDialog(this, _tour, R.layout.tour_actions_menu);
    if(! dialog.isShowing())
     dialog.show();
    dialog.showDescritpionTextIcon(textSizeLarge);
    View button = dialog.findViewById(R.id.increaseTextContainer);
    button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                  // Dismissing first fires the dismiss listener, which re-enables the options
                  // button before the size changes.
                  dialog.dismiss();
                  ApplyDescritpionTextSize(true);
                }
              });
    button = dialog.findViewById(R.id.getDirections);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        showTourOnMap();
      }
    });
    // Runs on every way the dialog closes, including both button handlers above, so the options
    // button never stays disabled.
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        optionsButton.setEnabled(true);
      }

    });

  }

  /**
   * If the holder has not been found yet, this looks it up, registers the surface callback and
   * applies no settings. Since onCreate already sets mapViewHolder, the call from onSurfaceCreated
   * takes the else branch.
   */
  public void applySettingsOnMapView() {
    if (mapViewHolder == null) {
      mapViewHolder = findViewById(R.id.map_surface_holder);
      mapViewHolder.setMapSurfaceCreatedListener(this);

    } else {
      MapUtils.applySettingsOnMapSimple(mapSurfaceView);
    }
  }

  /**
   * Gives each annotation a small image view with the default marker and adds it without
   * animation, then fits the view to all of them. Null annotations add nothing. It needs
   * mapSurfaceView, so it runs only after the surface is created.
   */
  public final void initMarkers() {
    if (annotations!=null) {
      ArrayList anno=new ArrayList<>();
      for (DiscoveryAnnotation annotation : annotations) {
        ImageView imageView = MapUtils.createImageViewForAnnotSmall(this);
        imageView.setImageDrawable(MapUtils.getMarkerDrawableDefault(this));
        annotation.setImageView(imageView);
        anno.add(annotation);
        mapSurfaceView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
      }
      MapUtils.fitAllPointsInScreenDsc(mapSurfaceView,anno);
    }
  }


  /**
   * Loads the tour and its annotations. If the tour is missing it shows a toast and finishes. With
   * no annotations it returns before the adapter and page listener are set, so the pager stays
   * empty and the index view is never updated.
   */
  public void initWalkInfo() {
    imagePaths = new ArrayList<>();
    viewPager = findViewById(R.id.view_pager);
    tour = SightDatabase.getInstance(this).loadDiscoveryTour(tourId);
    annotations = SightDatabase.getInstance(this).getDiscoveryWalkGallery(tourId);
    if (tour == null) {
      Utils.showToast(this, R.string.not_found);
      finish();
      return;
    }
    descriptionView.setText(tour.getTourDescription());
    nameView.setText(tour.getTourName());
    // Name and description are already shown, so a tour without images still displays its text.
    if (annotations.size() < 1) return;
    for (DiscoveryAnnotation annotation : annotations) {
      imagePaths.add(annotation.getG_img_file());
    }
   
   
    // The adapter reads the pager's size, so it is created once the pager is laid out
    viewPager.post(new Runnable() {

      @Override
      public void run() {
        pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        try {
          // The counter is set directly for the first page instead of waiting for the page
          // listener.
          viewPager.setCurrentItem(defaultIndex);
          togglePosition();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });


    // Keeps the counter in step with every page the user selects.
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        togglePosition();
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }

    });
  }

  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    setContentView(R.layout.discovery_walk_info);
    // A missing extra gives tourId 0, which goes through the same load and the same not-found
    // check.
    tourId = getIntent().getIntExtra("tourId", 0);
    Utils.printMsg("tourId" +"#" + tourId);
    optionsButton = findViewById(R.id.iv_options);
    optionsButton.setOnClickListener(clickListener);
    findViewById(R.id.ivback).setOnClickListener(clickListener);
    findViewById(R.id.mapUpperLayout).setOnClickListener(clickListener);
    descriptionView = findViewById(R.id.dsc_info);
    nameView = findViewById(R.id.dsc_name);
    TextView map_hint=findViewById(R.id.map_hint);
    indexView = findViewById(R.id.tvindex);
    // Set here, so applySettingsOnMapView later skips its lookup branch.
    mapViewHolder = findViewById(R.id.map_surface_holder);
    mapViewHolder.setOnClickListener(clickListener);
    prefs = new PreferenceStore(this);
    // finish() inside initWalkInfo does not return from onCreate, so the map listener below is
    // still registered.
    initWalkInfo();
    // onSurfaceCreated reads tour and annotations, and initWalkInfo has loaded both by this point.
    mapViewHolder.setMapSurfaceCreatedListener(this);
  }

  /**
   * The counter is 1-based: the second page of 5 shows "2 / 5". It is hidden when there are fewer
   * than two images.
   */
  public void togglePosition() {
    int pos = viewPager.getCurrentItem();

    int len = imagePaths.size();
    int num = pos + 1;
    if (len > 1) {
      indexView.setText(num + " / " + len);
      indexView.setVisibility(View.VISIBLE);
    } else {
      indexView.setVisibility(View.GONE);
    }

  }

  @Override
  public void onResume() {
    super.onResume();
    // The map holder follows the activity lifecycle, paired with onPause below.
    mapViewHolder.onResume();
    // onCreate never applies the text size, so this sets it on first start and again on every
    // return.
    ApplyDescritpionTextSize(false);
  }

  @Override
  public void onPause() {
    super.onPause();
    mapViewHolder.onPause();
  }

  /**
   * Builds one page per imagePaths entry. It reads the pager's size once, in its constructor, and
   * each image is cropped to that size.
   */
  public class ImagePagerAdapter extends PagerAdapter {
    public LayoutInflater inflater;
    public int viewWidth=0;
    public int viewHeight=0;
    public ImagePagerAdapter() {
      inflater = (LayoutInflater) viewPager.getContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
      if (viewWidth==0) {
        viewWidth = viewPager.getWidth();
        viewHeight = viewPager.getHeight();
      }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    @Override
    public int getCount() {
      return imagePaths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
      View myImageLayout = inflater.inflate(R.layout.sight_images_frame_view, null);
      View viewDelete = myImageLayout.findViewById(R.id.deleteSightImg);
      viewDelete.setVisibility(View.GONE); // Remove the delete button in this view
      final ImageView image = myImageLayout.findViewById(R.id.sight_image);
      // The placeholder is set first, so if loading or cropping throws, the page still shows it.
      image.setImageDrawable(Utils.getDrawable(getContext(), R.drawable.img_no_photo_wide));
      try {
        Bitmap bitmap=Utils.getBitmapFromSDCard(Uri.parse(imagePaths.get(position)));
        bitmap = ImageUtils.modifyBitmapCrop(bitmap, viewWidth, viewHeight);
        image.setImageBitmap(bitmap);
      } catch (Exception e) {
        e.printStackTrace();
      }
      image.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // The gallery reads static lists, so they are filled before the start; position matches
          // because imagePaths follows annotation order.
          GalleryViewActivity.setDiscoveryList(annotations);
          Intent intent = new Intent(v.getContext(), GalleryViewActivity.class);
          intent.putExtra("index", position);
          startActivity(intent);
        }
      });

      view.addView(myImageLayout, 0);
      return myImageLayout;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
      // Each page's key object is the inflated view itself, as returned by instantiateItem.
      return view == object;
    }
  }

  @Override
  public void onSurfaceCreated(SKMapViewHolder mapHolder) {
    // The surface view is assigned before settings, markers and route, since each of them uses it.
    mapSurfaceView = MapUtils.initMapSurfaceView(mapHolder);
    // A failure in settings, markers or route is printed, and the map keeps whatever was drawn
    // before it.
    try {
      applySettingsOnMapView();
      initMarkers();
      MapUtils.drawRoute(mapSurfaceView,tour.getPath());
    } catch (Exception e) {
      e.printStackTrace();
    }

  }


  /**
   * The map screen gets the same tourId. A locked guide opens the upgrade screen instead.
   */
  public void showTourOnMap() {
    if (Upgrade.isGuideUnlocked()) {
      Intent intent = new Intent(this, DscMapViewActivity.class);
      intent.putExtra("tourId", tourId);
      startActivity(intent);
    } else {
      Utils.openUpgradeActivity(getContext(), true);
    }
  }
}
