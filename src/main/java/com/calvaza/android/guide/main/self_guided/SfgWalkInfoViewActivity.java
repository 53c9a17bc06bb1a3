package com.calvaza.android.guide.main.self_guided;

import com.calvaza.android.guide.main.helpers.WalkInfoViewBaseActivity;

/**
 * Info screen of a bundled sightseeing walk (extra "tourId"). The base class does all of it: the
 * stored route, the collapsible description, the sight list and the way to the walk map.
 */
public class SfgWalkInfoViewActivity extends WalkInfoViewBaseActivity {
}
