/*
 * Connects the map screen's search box to its result list. Each text change either fills the list
 * through the map activity or clears the list's adapter, and a submit only takes focus away from
 * the box.
 */
package app.poisearch;

import android.widget.SearchView;

import com.calvaza.android.guide.city.CityOsmMapActivity;

public class SearchQueryListener implements SearchView.OnQueryTextListener {
    public final CityOsmMapActivity mapActivity;

    public SearchQueryListener(CityOsmMapActivity mapActivityIn) {
        mapActivity = mapActivityIn;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Results follow each keystroke; an empty box shows no results.
        if (newText.length() > 0)
            mapActivity.showSearchResults(newText);
        else
            mapActivity.searchListView.setAdapter(null);
        // Returning true tells the SearchView this listener has handled the change.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        mapActivity.searchView.clearFocus();
        // Returning false lets the SearchView go on with its own default submit action after focus
        // is cleared.
        return false;
    }
}
