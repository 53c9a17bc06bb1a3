package app.poisearch;

import android.view.MotionEvent;
import android.view.View;

import com.calvaza.android.guide.city.CityOsmMapActivity;

public class MapTouchListener implements View.OnTouchListener {
    public final CityOsmMapActivity mapActivity;

    public MapTouchListener(CityOsmMapActivity mapActivityIn) {
        mapActivity = mapActivityIn;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching the result list closes the keyboard. The touch is not consumed, so the list
        // still scrolls and PoiClickListener still gets the tap.
        mapActivity.searchView.clearFocus();
        return false;
    }
}
