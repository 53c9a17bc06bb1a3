/*
 * Base screen for a multi-step custom walk builder. Each step subclass inflates its page into
 * tourContainer, and all steps share the walk being built through static fields rather than intent
 * extras. The first creation after pendingInit is set reloads allSights from SightDatabase. Unless
 * edit mode was switched on with setCustomTourInEditMode, that creation also starts a fresh Tour.
 * saveCustomTour validates and stores the walk, then sets tourSaved so the steps below finish as
 * results return down the stack, and it flags MainActivity and WalkInfoViewBaseActivity to
 * refresh.
 */
package com.calvaza.android.guide.main.custom_walk;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.garrarex.listeners.PreviousClickListener;
import app.garrarex.listeners.SaveChangesClickListener;
import app.garrarex.listeners.SaveClickListener;
import app.garrarex.listeners.TipsClickListener;

import app.data.SightDatabase;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.guide.main.helpers.WalkInfoViewBaseActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class CWActivity extends AppCompatActivityLocationBase {

	/**
	 * A snapshot copied into a new list when a session starts, so steps read it instead of
	 * querying the database again.
	 */
	public static List<Sight> allSights;
	public static Tour customTour;
    public FrameLayout tourContainer;
    
    public TextView titleView;
    public TextView editButtonView;
    public ImageView previousButtonView;
    public ImageView nextButtonView;
    public ImageButton backButton;
    public ImageButton tipsButton;
    public ImageButton saveButton;
    
    /**
     * True when the next step created should begin a new session. It starts true, is cleared by
     * the first onCreate, and is set again after a save or when backing out of the name step.
     */
    public static boolean pendingInit = true;
    /**
     * Must be set before the first step opens. When true, the existing customTour is kept instead
     * of replaced, and the name step prefills its field.
     */
    public static boolean customTourEditMode;
    
    /**
     * Set by a successful save and read in onActivityResult, so the steps below the one that saved
     * also close.
     */
    public static boolean tourSaved;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_tour_main_container);

        tourContainer = findViewById(R.id.customTourFrame);
        titleView = findViewById(R.id.fragmentTitle);
        previousButtonView = findViewById(R.id.previousFragment);
        nextButtonView = findViewById(R.id.nextFragment);
        backButton = findViewById(R.id.back);
        tipsButton = findViewById(R.id.tips);
        saveButton = findViewById(R.id.save);
        editButtonView = findViewById(R.id.edit);

        if (pendingInit) {
        	pendingInit = false;
	        allSights = new ArrayList<>(SightDatabase.getInstance().getAllSights());
	        // In edit mode the tour given to setCustomTour is kept, so that setter has to run
	        // before this point.
	        if (!customTourEditMode) {
	        	customTour = new Tour();
	        	customTour.setCustomTour(true);
	        }
        }
        // setting the callbacks that have a representant in all screens
        previousButtonView.setOnClickListener(new PreviousClickListener(this));
        backButton.setOnClickListener(new SaveChangesClickListener(this));
        tipsButton.setOnClickListener(new TipsClickListener(this));
        saveButton.setOnClickListener(new SaveClickListener(this));
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Close this step as well once the tour has been saved
    	if (tourSaved) {
    		finish();
    	}    	
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
        tourSaved = false;
        // Only the first step ends the whole session, so going back from a later step keeps the
        // walk being built.
        if (this instanceof CWNameActivity) {        	
        	// Leaving the first step resets the custom walk state
        	pendingInit = true;
    		WalkInfoViewBaseActivity.needsRefresh = true;
        }
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Only the first step clears the flag: it closes last, so the steps above it all close.
    	if (this instanceof CWNameActivity) {
    		tourSaved = false;
    	}
    }	

	public static void setCustomTour(Tour customTour) {
		CWActivity.customTour = customTour;		
	}

	public static void setCustomTourInEditMode(boolean customTourEditMode) {
		CWActivity.customTourEditMode = customTourEditMode;		
	}
	
	/**
	 * Both checks show a dialog and keep the screen open, and getTourName() must be non-null here.
	 * Example: a name of two spaces trims to empty and fails the first check; a named walk with
	 * one sight fails the second; a named walk with two or more sights is saved.
	 */
	public final void saveCustomTour() {
		if (customTour.getTourName().trim().equals("")) {
			Utils.showBasicOkDialog(null, getString(R.string.cs_undefined_tour_name), this);
		}
		else if (customTour.getTourSights().size() < 2) {
			Utils.showBasicOkDialog(null, getString(R.string.cs_minimum_num_sights), this);
		}
		else {
			tourSaved = true;
			// Resetting pendingInit makes the next walk start fresh instead of reusing this saved
			// Tour object.
			pendingInit = true;
			// Ask the screens that show custom walks to refresh
			MainActivity.needsRefresh = true;
			WalkInfoViewBaseActivity.needsRefresh = true;
			// The name is trimmed only now, because the name step stores the raw text on every
			// keystroke.
			customTour.setTourName(customTour.getTourName().trim());
			SightDatabase.getInstance().saveTour(customTour);
			finish();
		}
	}	
}
