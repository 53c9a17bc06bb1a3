/*
 * Shows the custom walk help screen. It builds a line of text in which an inline image replaces a
 * one-letter placeholder, then measures that text's height with another view's paint. The height
 * becomes imageSize, which the ImageGetter uses to size the icons inside an HTML paragraph, so the
 * measurement has to come before Html.fromHtml. The close button finishes the activity.
 */
package com.calvaza.android.guide.main.custom_walk;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calvaza.android.common.AppCompatActivityBase;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.Utils;

public class WalkHelpActivity extends AppCompatActivityBase {

    /**
     * Pixel height of the measured help text, used as the square size of each inline HTML icon.
     */
    public int imageSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_tour_help);


        String textBeforeIcon = getString(R.string.step_2_1_0);
        // textBeforeIcon is followed by " a ", so position is the space and position + 1 is the
        // "a". The span over that one letter draws the image instead. For example, a length of 10
        // gives the span 11 to 12.
        int position = textBeforeIcon.length();

        String textAfterIcon = getString(R.string.step_2_1_1);
        ImageSpan imageSpan = new ImageSpan(this, R.drawable.screen_2_2_1);
        String exampleString = textBeforeIcon + " a " + textAfterIcon;
        SpannableString ss = new SpannableString(exampleString);
        ss.setSpan(imageSpan, position + 1, position + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        TextView tv1 = findViewById(R.id.textView15);
        tv1.setText(ss);
        tv1.setGravity(Gravity.CENTER_VERTICAL);

        TextView stepIdTextView = findViewById(R.id.textView11);
        Rect myBounds = new Rect();
        Paint textPaint = stepIdTextView.getPaint();
        // Measures the whole of tv1's text with textView11's paint. The bounds height becomes the
        // icon size.
        textPaint.getTextBounds(tv1.getText().toString(), 0, tv1.getText().length(), myBounds);
        imageSize = myBounds.height();

        TextView tv;
        tv = findViewById(R.id.textView5);
        String msg = "<html><body><b>Filter attractions.</b> In map view, you can filter attractions by tapping the <img src=\"alphabetically.png\"/> "
                + "icon located next to the  search field. For example, if you want to create a custom walk with just your bookmarked sights,"
                + "you can tap <img src=\"alphabetically.png\"/> and select \"Display Bookmarked Sights\". "
                + "Then only the bookmarked sights will appear on the map."
                + "\n After you have selected the sights to be included in this walk, click \">\" to go to the next step."
                + "</body></html>";
        // Html.fromHtml calls imageGetter for each img tag while parsing, so imageSize must
        // already be set at this point.
        tv.setText(Html.fromHtml(msg, 0, imageGetter, null));

        View closebtn = findViewById(R.id.closeButton);
        closebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WalkHelpActivity.this.finish();
            }
        });
    }

    public final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(final String source) {
            // The source argument is ignored, so every img tag gets the same drawable, whatever
            // its src.
            final Drawable drawable = Utils.getDrawable(getContext(), R.drawable.alphabetically);


            // Square bounds of imageSize make the icon as tall as the measured text.
            drawable.setBounds(0, 0, imageSize, imageSize);
            return drawable;
        }
    };

}
