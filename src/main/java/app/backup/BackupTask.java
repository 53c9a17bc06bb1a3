/*
 * Runs a full backup off the main thread: it builds the backup JSON for the given cities, writes
 * and zips it with the images, and uploads it. On a success status it resets the pending items and
 * refreshes the activity's city list. Each outcome becomes a message shown in an alert, with an
 * empty string for failures that occur before any server message is available.
 */
package app.backup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import app.data.SightDatabase;

import com.calvaza.android.account.BackupActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.response.BackUpResponse;

import java.util.ArrayList;

public class BackupTask extends AsyncTask<Void, Void, String> {
	public final ArrayList cities;
	public final BackupActivity activity;
	public final ProgressDialog progressDialog;

	public BackupTask(final BackupActivity activity,
			final ProgressDialog progressDialog, ArrayList cities) {
		super();
		this.activity = activity;
		this.progressDialog = progressDialog;
		this.cities = cities;
	}

	@Override
	public void onPreExecute() {
		try {
			if (!progressDialog.isShowing()) {
				progressDialog.setIndeterminate(true);
				progressDialog.show();
				progressDialog.setMessage(activity
						.getString(R.string.preparing_backup));
			}
		} catch (Throwable t) {
			Utils.showToast(activity.getContext(), R.string.out_of_memory);
		}

	}

	@Override
	public String doInBackground(Void... params) {

		// A null backup string or a failed zip ends the task with an empty message, and nothing is
		// uploaded.
		String backUp = BackupManager.getInstance().prepareBackUp(cities);
		if (backUp != null) {
			BackupManager.getInstance().copyBackUpItems(backUp);
			if (BackupManager.getInstance().createZippedBackUp(true)) {
				BackUpResponse backUpResponse = BackupManager.getInstance()
						.uploadZippedData(true, 0);
				if (backUpResponse == null) {
					return "";
				}
				// Status 1 is the only value treated as success. The server's bk_unix_date is then
				// stored as the backup time of the backed-up cities.
				if (backUpResponse.getStatus() == 1) {
					BackupManager.getInstance().resetItemsForBackUp();
					SightDatabase.getInstance().updateCityBackupTime(cities,
							backUpResponse.getBk_unix_date());
					activity.backUpItems = BackupManager.getInstance()
							.getBackUpItems();
					// The shown list is emptied on the main thread, with its adapter told, before
					// onPostExecute shows the new one.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.cities.clear();
							activity.adapter.notifyDataSetChanged();
							activity.cities = activity.backUpItems.getCities();
						}
					});
					return activity.getString(R.string.backup_sucessfull);
				} else {
					return backUpResponse.getMsg();
				}
			}
		}
		return "";
	}

	@Override
	public void onPostExecute(String text) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Runs on the main thread after the list was swapped, so it redraws from the refreshed
		// cities.
		activity.refreshCityList(activity.cities);
		Utils.showAlertDialog(activity.getContext(), text);
	}
}
