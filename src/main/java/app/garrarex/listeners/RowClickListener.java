package app.garrarex.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calvaza.android.entity.Sight;
import com.calvaza.android.guide.main.custom_walk.CWSelectAttractionsActivity;
import com.calvaza.android.guide.main.custom_walk.CsLocViewActivity;
import com.calvaza.android.guide.main.self_guided.SfgSightInfoViewActivity;

public final class RowClickListener implements View.OnClickListener {
    public final CWSelectAttractionsActivity.SightListAdapter adapter;
    public final Sight sight;

    @Override
    public final void onClick(View v) {
        // The check box selects; the rest of the row opens the sight's page, without its menu
        // so the walk editor is not left for the map.
        Context context = adapter.getContext();
        Intent intent = new Intent(context, sight.isCustomSight() ? CsLocViewActivity.class : SfgSightInfoViewActivity.class);
        intent.putExtra("sightId", sight.getSightId());
        intent.putExtra("flagHideMenu", true);
        context.startActivity(intent);
    }

    public RowClickListener(CWSelectAttractionsActivity.SightListAdapter adapter, Sight sight) {
        this.adapter = adapter;
        this.sight = sight;
    }
}
