/*
 * Form for adding or editing a user-defined location. If the static pendingAnnotation is set, the
 * form adds a new sight at that pin; otherwise it edits the sight whose id arrives in the intent
 * extra "sightId". Save validates the name, writes the sight through SightDatabase, attaches any
 * photo taken through CameraActivity, and raises refresh flags for the map and location screens.
 * pendingAnnotation must be set before launch for add mode. It is cleared on back, on cancel and
 * on each save that reaches the database, so a later launch without a new pin opens in edit mode.
 */
package com.calvaza.android.guide.main.custom_walk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.SightDatabase;

import com.calvaza.android.common.AppCompatActivityBase;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.guide.city.CityOsmMapActivity;
import com.calvaza.android.guide.main.helpers.CameraActivity;
import com.calvaza.android.guide.main.helpers.WalkInfoViewBaseActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.ImageUtils;
import com.calvaza.android.util.Utils;

import java.io.File;

public class CsLocEditActivity extends AppCompatActivityBase implements View.OnClickListener, View.OnTouchListener {
    /**
     * A relative image path, set once a photo returns; null means there is no photo to attach.
     */
    public String photoPath;
    public TextView nameEditText;
    public TextView descriptionEditText;

    public ImageView photoImageView;
    /**
     * Set by the caller before launch to choose add mode.
     */
    public static CustomAnnotation pendingAnnotation;
    /**
     * Stays at 0 in add mode, and is -1 when the extra is missing in edit mode.
     */
    public int sightId;
    public Sight editedSight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_loc_edit_screen);

        if (pendingAnnotation != null) {
            editedSight = null;
        } else {
            // A missing extra gives -1, which is then looked up like any other id.
            sightId = getIntent().getIntExtra("sightId", -1);
            editedSight = SightDatabase.getInstance(this).getSight(sightId);
            if (editedSight == null) {
                Utils.showToast(this, R.string.not_found);
                // Finishing and returning early skips the view setup below.
                finish();
                return;
            }
        }
        findViewById(R.id.cancelButton).setOnClickListener(this);
        findViewById(R.id.saveButton).setOnClickListener(this);
        findViewById(R.id.cameraButton).setOnClickListener(this);
        nameEditText = findViewById(R.id.locationNameEditTextBox);
        descriptionEditText = findViewById(R.id.locationDescriptionEditTextBox);
        TextView headerText = findViewById(R.id.headerText);
        if (pendingAnnotation != null) {
            headerText.setText("Add Location");
            // The pin's name may be null, in which case an empty field is shown.
            nameEditText.setText(pendingAnnotation.mName != null ? pendingAnnotation.mName : "");
        } else {
            headerText.setText("Edit Location");
            nameEditText.setText(editedSight.getName());
            descriptionEditText.setText(editedSight.getSightDesc());
        }
        photoImageView = findViewById(R.id.photoImageView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 18 matches the camera launch in onClick, and the photo is used only if
        // CameraActivity.imageUriProcess reports success.
        if (requestCode == 18 && CameraActivity.imageUriProcess(this)) {
            // Stored with a leading separator; it is later resolved by Utils.getImagePath and
            // passed to addPhoto.
            photoPath = File.separator + CameraActivity.resImageName;
            Bitmap thumb = ImageUtils.getBitmapFromFileScaled(Utils.getImagePath(photoPath), getActivity());
            // A null bitmap leaves the preview unchanged.
            if (thumb != null) {
                photoImageView.setImageBitmap(thumb);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cleared after super so that the next launch without a new pin opens in edit mode.
        pendingAnnotation = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancelButton) {
            onBackPressed();
        } else if (v.getId() == R.id.saveButton) {
            // The name is trimmed, so a name of spaces only counts as empty.
            String name = nameEditText.getText().toString().trim();
            if (name.isEmpty()) {
                Utils.showToast(this, "Please define location name");
                return;
            }

            // The duplicate check receives the current sightId: the edited sight's id, or 0 in add
            // mode.
            if (SightDatabase.getInstance(this).locationExists(name, sightId)) {
                Utils.showBasicOkDialog(null, getString(R.string.cs_location_duplicate_name), this);
                return;
            }

            // A new Sight is built in both modes; in edit mode only its id is copied from
            // editedSight before updateSight is called.
            Sight sight = new Sight();
            sight.setCustomSight(true);
            sight.setName(name);
            sight.setSightDesc(descriptionEditText.getText().toString().trim());

            if (editedSight == null) {
                // The coordinates are narrowed from double to float.
                sight.setLocationLat((float)pendingAnnotation.getLocation().getLatitude());
                sight.setLocationLon((float)pendingAnnotation.getLocation().getLongitude());
                SightDatabase.getInstance(this).saveSight(sight);
            } else {
                sight.setSightId(editedSight.getSightId());
                SightDatabase.getInstance(this).updateSight(sight);
            }

            Utils.printMsg("location.getSightId()@" + sight.getSightId());

            // A zero id is treated as a failed save. No photo is attached and no refresh is
            // requested, but the screen still closes, so the pending pin is cleared either way.
            if (sight.getSightId() != 0) {
                if (photoPath != null) {
                    // The photo size is read from the file at CameraActivity.resImagePath.
                    SightDatabase.getInstance(getActivity()).addPhoto(sight, "", photoPath, null,
                                                                      new File(CameraActivity.
                                                                              resImagePath).length());
                    photoPath = null;
                }
                pendingAnnotation = null;
                // Tells the city map which sight changed: action 1 marks an added sight and 2 an
                // edited one.
                CityOsmMapActivity.PoiRefresher.sightId = sight.getSightId();
                if (editedSight == null) {
                    CityOsmMapActivity.PoiRefresher.action = 1;
                } else {
                    CityOsmMapActivity.PoiRefresher.action = 2;
                }

                CsLocViewActivity.forceRefresh = true;
                CsLocManageActivity.forceRefresh = true;
                WalkInfoViewBaseActivity.needsRefresh = true;
            } else {
                Utils.showToast(this, "Error saving location");
                pendingAnnotation = null;
            }
            finish();
        } else if (v.getId() == R.id.cameraButton) {
            Intent cameraIntent = new Intent(getContext(), CameraActivity.class);
            // The result comes back through onActivityResult with the same request code.
            startActivityForResult(cameraIntent, 18);
        }
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Returns false, so touches are never consumed here.
        return false;
    }
}
