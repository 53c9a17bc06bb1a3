/*
 * First step of the custom walk builder: it asks for the walk name, writes each edit straight into
 * the shared customTour, and enables Next only while the field has text.
 */
package com.calvaza.android.guide.main.custom_walk;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import app.garrarex.listeners.NameNextClickListener;

import com.calvaza.android.u305.R;

public class CWNameActivity extends CWActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = getLayoutInflater();
        View contentView =
                inflater.inflate(R.layout.custom_tour_enter_a_walk_name, tourContainer, true);
        titleView.setText("Enter a walk name");
        // Hidden because there is no earlier step.
        previousButtonView.setVisibility(View.INVISIBLE);

        final EditText walkNameTextView = contentView.findViewById(R.id.tourName);

        if (customTourEditMode) {
        	// The field is prefilled before the watcher is attached, so this setText does not
        	// trigger onTextChanged.
        	walkNameTextView.setText(customTour.getTourName());
        }
        
        walkNameTextView.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                int before, int count) {
            	customTour.setTourName(s.toString());

                // Any non-empty text enables Next, including spaces only; saveCustomTour later
                // rejects a name that trims to empty.
                nextButtonView.setEnabled(s.length() > 0);
            }
        });

        // Sets the starting state, which matters in edit mode, where the field opens already
        // filled.
        nextButtonView.setEnabled(walkNameTextView.getText().toString().length() > 0);
        nextButtonView.setOnClickListener(new NameNextClickListener(this));        
    }
}
