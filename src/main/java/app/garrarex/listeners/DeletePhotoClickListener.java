package app.garrarex.listeners;

import android.content.DialogInterface;

import app.data.SightDatabase;

import com.calvaza.android.entity.Photo;
import com.calvaza.android.guide.main.custom_walk.CsLocManageActivity;
import com.calvaza.android.guide.main.custom_walk.CsLocViewActivity;
import com.calvaza.android.guide.main.helpers.WalkInfoViewBaseActivity;

public final class DeletePhotoClickListener implements DialogInterface.OnClickListener {
    public final CsLocViewActivity activity;
    public final Photo photo;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Removed from both lists, the database and the pager, as when a sight's own photo is
        // deleted; the screens that show this place reload on their next resume.
        if (photo != null) {
            activity.photos.remove(photo);
            activity.photoFiles.remove(photo.getPhoto_file());
            SightDatabase.getInstance(activity).removePhotoById(photo.getId());
            activity.pagerAdapter.notifyDataSetChanged();
            activity.togglePosition();
            CsLocManageActivity.forceRefresh = true;
            WalkInfoViewBaseActivity.needsRefresh = true;
        }
    }

    public DeletePhotoClickListener(CsLocViewActivity activityIn, Photo photo) {
        activity = activityIn;
        this.photo = photo;
    }
}
