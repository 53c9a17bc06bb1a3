/*
 * Shows a full-screen, zoomable pager over a static list of image paths, with an optional credit
 * line per image. Callers fill the lists through one of three static setters before starting the
 * activity, and onCreate opens at the "index" extra. On each page change togglePosition updates
 * the "n of len" counter, dims the left or right arrow at either end and shows or hides the
 * author. Each page loads its path as a URI first, then as a file through Utils.getImagePath, and
 * falls back to a placeholder.
 */
package com.calvaza.android.guide.main.helpers;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calvaza.android.common.AppCompatActivityBase;
import com.calvaza.android.entity.DiscoveryAnnotation;
import com.calvaza.android.entity.TrackSight;
import com.calvaza.android.u305.R;
import com.calvaza.android.ui.TouchImageView;
import com.calvaza.android.util.ImageUtils;
import com.calvaza.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class GalleryViewActivity extends AppCompatActivityBase implements View.OnClickListener {
  public ViewPager viewPager;

  public TextView counterView;
  public TextView authorView;
  /**
   * Static and shared by every instance. imageAuthors is index-aligned with imagePaths only after
   * setDiscoveryList; the other setters leave it empty.
   */
  public static List<String> imagePaths = new ArrayList<>();
  public static List<String> imageAuthors = new ArrayList<>();


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.gallery_view_activity);
    int defaultIndex = 0;
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      // Without the extra the gallery opens at the first image.
      defaultIndex = extras.getInt("index", defaultIndex);
    }
    counterView = findViewById(R.id.counterTextView);
    authorView = findViewById(R.id.authorTextView);
    findViewById(R.id.backToMainMenu).setOnClickListener(this);
    findViewById(R.id.fullImageBackButtContainer).setOnClickListener(this);
    findViewById(R.id.leftButton).setOnClickListener(this);
    findViewById(R.id.rightButton).setOnClickListener(this);
    viewPager = findViewById(R.id.fullImageView);
    viewPager.setAdapter(new GalleryPagerAdapter());
    try {
      viewPager.setCurrentItem(defaultIndex);
      togglePosition();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Hidden when there is at most one image.
    if (imagePaths.size()<2)
      findViewById(R.id.bottomBar).setVisibility(View.GONE);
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

  /**
   * Clears both lists and fills them in parallel, so author i belongs to image i.
   */
  public static void setDiscoveryList(List<DiscoveryAnnotation> annotations) {
    imagePaths.clear();
    imageAuthors.clear();
    for (DiscoveryAnnotation annotation : annotations) {
      imagePaths.add(annotation.getG_img_file());
      imageAuthors.add(annotation.getG_imag_author());
    }

  }

  /**
   * Keeps a copy, as the other setters clear and refill this list. Authors are cleared, so no
   * credit line is shown.
   */
  public static void setImageList(List<String> paths) {
    imagePaths = new ArrayList<>(paths);
    imageAuthors.clear();
  }

  /**
   * Parses the track into sights and uses their image names as paths. It returns the index of the
   * last name matching selSightImg, ignoring case, or 0 if none matches: with names a, b, a and
   * selection "A" it returns 2.
   */
  public static int setTrackList(String selSightImg,String track) {
    int pos=0;
    imagePaths.clear();
    imageAuthors.clear();
    ArrayList<TrackSight> trackSights=Utils.parseTrackSights(track);
    for (int i=0; i<trackSights.size();i++) {
      if (trackSights.get(i).getImgName().equalsIgnoreCase(selSightImg))
        pos=i;
      imagePaths.add(trackSights.get(i).getImgName());
    }
    return pos;
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.backToMainMenu || view.getId()==R.id.fullImageBackButtContainer) {
      onBackPressed();
    }
    else if (view.getId() == R.id.leftButton) {
      // ViewPager clamps the target, so left on the first page and right on the last stay put.
      viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
    } else if (view.getId() == R.id.rightButton) {
      viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
    }
  }

  /**
   * Ends are shown by alpha 125 on the arrow that cannot move. With 3 images, page 0 dims left,
   * page 1 dims neither and page 2 dims right. A single image takes the first branch and dims only
   * left.
   */
  public void togglePosition() {
    int pos = viewPager.getCurrentItem();
    int len = imagePaths.size();
    if (pos == 0) {
      findViewById(R.id.leftButton).getBackground().setAlpha(125);
      findViewById(R.id.rightButton).getBackground().setAlpha(255);
    } else if (pos < len - 1) {
      findViewById(R.id.leftButton).getBackground().setAlpha(255);
      findViewById(R.id.rightButton).getBackground().setAlpha(255);
    } else {
      findViewById(R.id.leftButton).getBackground().setAlpha(255);
      findViewById(R.id.rightButton).getBackground().setAlpha(125);
    }
    if (len>0){
      counterView.setVisibility(View.VISIBLE);
      int num = pos + 1;
      counterView.setText(num + " of " + len);
      Utils.printMsg("togglePosition().position@"+ pos);
      // The author list may be shorter or empty, so it is read only when num is within its size:
      // page index 2 with 3 authors gives num 3, which is allowed.
      String author = (num<=imageAuthors.size() ? imageAuthors.get(pos) : null);
      if (author!=null && !author.isEmpty()) {
        authorView.setVisibility(View.VISIBLE);
        authorView.setText("Image courtesy of " + author);
      }
      else {
        authorView.setVisibility(View.GONE);
      }
    }else{
      counterView.setVisibility(View.GONE);
      authorView.setVisibility(View.GONE);
    }

  }

  public class GalleryPagerAdapter extends PagerAdapter {

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
      // POSITION_NONE makes the pager rebuild every page when the data set changes.
      return POSITION_NONE;
    }


    @Override
    public int getCount() {
      return imagePaths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {

      TouchImageView iv = new TouchImageView(getContext());
      try {
        // If the URI load gives null, the path is tried as a file; if that is null too, or
        // anything throws, the placeholder is shown.
        Bitmap bitmap=Utils.getBitmapFromSDCard(Uri.parse(imagePaths.get(position)));
        if (bitmap!=null)
          iv.setImageBitmap(bitmap);
        else {
          bitmap=ImageUtils.getBitmapFromFile(Utils.getImagePath(imagePaths.get(position)));
          if (bitmap!=null)
            iv.setImageBitmap(bitmap);
          else
            iv.setImageDrawable(Utils.getDrawable(getContext(), R.drawable.img_no_photo_wide));
        }

      } catch (Exception e) {
        iv.setImageDrawable(Utils.getDrawable(getContext(), R.drawable.img_no_photo_wide));
        e.printStackTrace();
      }
      iv.setMaxZoom(4f);
      view.addView(iv, 0);
      return iv;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }
  }
}
