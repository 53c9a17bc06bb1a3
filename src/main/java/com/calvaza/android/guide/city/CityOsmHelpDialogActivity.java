/*
 * Shows a help screen without a title bar, on a transparent window background and built from the
 * city_osm_map_help_screen layout, where ten collapsible section headers each open or close a sub
 * list and a done button closes the screen. onCreate inflates the layout and registers this
 * activity as the single click listener for all eleven views, and onClick dispatches on the
 * clicked view's id. No field holds the open or closed state; it is read back from each sub list's
 * visibility on every click, so the layout decides which sections start open.
 */
package com.calvaza.android.guide.city;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.calvaza.android.common.AppCompatActivityBase;
import com.calvaza.android.u305.R;

/**
 * Implements View.OnClickListener itself, so one onClick serves every registered view; a clicked
 * view whose id has no matching case falls through the switch and nothing happens.
 */
public class CityOsmHelpDialogActivity extends AppCompatActivityBase implements View.OnClickListener {

    // Each section header toggles its sub list and switches its arrow shape.
    @Override
    public void onClick(View v) {
        // A header id needs both a case here and a setOnClickListener call in onCreate, plus
        // matching Sub and Arrow views in the layout; without those views findViewById returns
        // null and the call made on its result throws.
        switch (v.getId()) {
            case R.id.done:
                // Closes this screen without calling setResult, so a caller waiting for a result
                // gets the default canceled result.
                finish();
                break;
            case R.id.foodAndDrinks:
                // Only GONE counts as collapsed: a sub list that is INVISIBLE takes the else
                // branch and becomes GONE, so a section set to INVISIBLE in the layout needs two
                // taps before it opens.
                if(findViewById(R.id.foodAndDrinksSub).getVisibility() == View.GONE){
                    findViewById(R.id.foodAndDrinksSub).setVisibility(View.VISIBLE);
                    ImageView image = findViewById(R.id.foodAndDrinksArrow);
                    // shape_horizontal marks the open state and shape_vertical the closed one;
                    // every section below uses the same pair, so changing either drawable changes
                    // all ten arrows.
                    image.setImageResource(R.drawable.shape_horizontal);
                }else{
                    findViewById(R.id.foodAndDrinksSub).setVisibility(View.GONE);
                    ImageView image = findViewById(R.id.foodAndDrinksArrow);
                    image.setImageResource(R.drawable.shape_vertical);


                }
                break;
            case R.id.shopping:
                if(findViewById(R.id.shoppingSub).getVisibility() == View.GONE){
                    findViewById(R.id.shoppingSub).setVisibility(View.VISIBLE);
                    ImageView image = findViewById(R.id.shoppingArrow);
                    image.setImageResource(R.drawable.shape_horizontal);
                }else{
                    findViewById(R.id.shoppingSub).setVisibility(View.GONE);
                    ImageView image = findViewById(R.id.shoppingArrow);
                    image.setImageResource(R.drawable.shape_vertical);


                }
                break;
            case R.id.medical:
                if(findViewById(R.id.medicalSub).getVisibility() == View.GONE){
                    findViewById(R.id.medicalSub).setVisibility(View.VISIBLE);
                    ImageView image = findViewById(R.id.medicalArrow);
                    image.setImageResource(R.drawable.shape_horizontal);
                }else{
                    findViewById(R.id.medicalSub).setVisibility(View.GONE);
                    ImageView image = findViewById(R.id.medicalArrow);
                    image.setImageResource(R.drawable.shape_vertical);


                }
                break;
            case R.id.recreation:
                if(findViewById(R.id.recreationSub).getVisibility() == View.GONE){
                    findViewById(R.id.recreationSub).setVisibility(View.VISIBLE);
                    ImageView image = findViewById(R.id.recreationArrow);
                    image.setImageResource(R.drawable.shape_horizontal);
                }else{
                    findViewById(R.id.recreationSub).setVisibility(View.GONE);
                    ImageView image = findViewById(R.id.recreationArrow);
                    image.setImageResource(R.drawable.shape_vertical);


                }
                break;
            case R.id.historical:
                if(findViewById(R.id.historicalSub).getVisibility() == View.GONE){
                    findViewById(R.id.historicalSub).setVisibility(View.VISIBLE);
                    ImageView image = findViewById(R.id.historicalArrow);
                    image.setImageResource(R.drawable.shape_horizontal);
                }else{
                    findViewById(R.id.historicalSub).setVisibility(View.GONE);
                    ImageView image = findViewById(R.id.historicalArrow);
                    image.setImageResource(R.drawable.shape_vertical);


                }
                break;
            case R.id.publicTransport:
                if(findViewById(R.id.publicTransportSub).getVisibility() == View.GONE) {
                    findViewById(R.id.publicTransportSub).setVisibility(View.VISIBLE);
                    ImageView image = findViewById(R.id.publicTransportArrow);
                    image.setImageResource(R.drawable.shape_horizontal);

                }
                else{
                    findViewById(R.id.publicTransportSub).setVisibility(View.GONE);
                    ImageView image = findViewById(R.id.publicTransportArrow);
                    image.setImageResource(R.drawable.shape_vertical);
                }
                break;
            // These ids are spelled accomodation, and the layout's accomodation, accomodationSub
            // and accomodationArrow ids must use the same spelling for this case to match.
            case R.id.accomodation:
                if(findViewById(R.id.accomodationSub).getVisibility() == View.GONE) {
                    findViewById(R.id.accomodationSub).setVisibility(View.VISIBLE);
                    ImageView image = findViewById(R.id.accomodationArrow);
                    image.setImageResource(R.drawable.shape_horizontal);

                }
                else{
                    findViewById(R.id.accomodationSub).setVisibility(View.GONE);
                    ImageView image = findViewById(R.id.accomodationArrow);
                    image.setImageResource(R.drawable.shape_vertical);
                }
                break;
            case R.id.education:
                if(findViewById(R.id.educationSub).getVisibility() == View.GONE) {

                    findViewById(R.id.educationSub).setVisibility(View.VISIBLE);
                    ImageView image = findViewById(R.id.educationArrow);
                    image.setImageResource(R.drawable.shape_horizontal);

                }
                else{
                    findViewById(R.id.educationSub).setVisibility(View.GONE);
                    ImageView image = findViewById(R.id.educationArrow);
                    image.setImageResource(R.drawable.shape_vertical);
                }
                break;
            case R.id.carRental:
                if(findViewById(R.id.carRentalSub).getVisibility() == View.GONE) {
                    findViewById(R.id.carRentalSub).setVisibility(View.VISIBLE);
                    ImageView image = findViewById(R.id.carRentalArrow);
                    image.setImageResource(R.drawable.shape_horizontal);

                }
                else{
                    findViewById(R.id.carRentalSub).setVisibility(View.GONE);
                    ImageView image = findViewById(R.id.carRentalArrow);
                    image.setImageResource(R.drawable.shape_vertical);
                }
                break;
            // Like every section, repeated taps just alternate the two states, and nothing limits
            // how many sections are open at the same time.
            case R.id.publicServices:
                if(findViewById(R.id.publicServicesSub).getVisibility() == View.GONE) {
                    findViewById(R.id.publicServicesSub).setVisibility(View.VISIBLE);
                    ImageView image = findViewById(R.id.publicServicesArrow);
                    image.setImageResource(R.drawable.shape_horizontal);

                }
                else{
                    findViewById(R.id.publicServicesSub).setVisibility(View.GONE);
                    ImageView image = findViewById(R.id.publicServicesArrow);
                    image.setImageResource(R.drawable.shape_vertical);
                }

                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android throws when a window feature is
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window's own background is replaced with a fully transparent drawable, so only what
        // the layout itself draws is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.city_osm_map_help_screen);

        // Listeners are attached after setContentView because findViewById searches the content
        // just set; before that call every lookup would return null.
        findViewById(R.id.done).setOnClickListener(this);

        // Each of these ten header ids has its own case in onClick; the done button above is the
        // only non-header view routed there.
        findViewById(R.id.foodAndDrinks).setOnClickListener(this);
        findViewById(R.id.shopping).setOnClickListener(this);
        findViewById(R.id.medical).setOnClickListener(this);
        findViewById(R.id.recreation).setOnClickListener(this);
        findViewById(R.id.historical).setOnClickListener(this);
        findViewById(R.id.publicTransport).setOnClickListener(this);
        findViewById(R.id.accomodation).setOnClickListener(this);
        findViewById(R.id.education).setOnClickListener(this);
        findViewById(R.id.carRental).setOnClickListener(this);
        findViewById(R.id.publicServices).setOnClickListener(this);
    }

}
