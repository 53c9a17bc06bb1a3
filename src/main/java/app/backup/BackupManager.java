/*
 * Moves a user's backup data between the device, a zip file and a server, and on retrieve brings
 * it back into the local database. A backup runs in this order: prepareBackUp builds a JSON string
 * from the database, and copyBackUpItems writes it to json.txt in the backup folder. zipDirectory
 * then packs that file, and when asked the images folder, into zipFile.zip under the app root, and
 * uploadZippedData posts that zip as multipart form data. A retrieve runs the other way in
 * SynchItemIntoDatabase: it unzips, moves the images, reads and parses the JSON, and inserts the
 * result into the database. The singleton keeps the context set by createBackupDir, which
 * uploadZippedData needs to read the stored session id, so createBackupDir must run first.
 */
package app.backup;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.data.PreferenceStore;
import app.data.SightDatabase;

import com.google.gson.Gson;
import com.calvaza.android.account.entity.BackUpItems;
import com.calvaza.android.account.entity.PostBookmark;
import com.calvaza.android.account.entity.PostCustomSightLocation;
import com.calvaza.android.account.entity.PostCustomSightTour;
import com.calvaza.android.account.entity.PostStampVisit;
import com.calvaza.android.account.entity.PostTakenVisit;
import com.calvaza.android.account.entity.PostUserTrack;
import com.calvaza.android.account.entity.Restore;
import com.calvaza.android.account.entity.RetrieveBackupEntity;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.Photo;
import com.calvaza.android.entity.TrackSight;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.ImageUtils;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.response.BackUpResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class BackupManager {

	/**
	 * Created lazily on the first getInstance call. BackupTask and the retrieve task reach the
	 * manager only through it, so the fields below are shared across those calls.
	 */
	public static BackupManager instance;
	/**
	 * In this class only createBackupDir sets it. uploadZippedData reads it to open
	 * PreferenceStore, so it is null until createBackupDir has run.
	 */
	public Context context;
	/**
	 * Replaced by a new dialog on each SynchItemIntoDatabase call, then shown and dismissed by
	 * that call's retrieve task.
	 */
	public ProgressDialog progressDialog;
	/**
	 * When true, the next retrieve clears the database's downloaded shared item and sets this flag
	 * back to false before inserting the backup.
	 */
	public boolean sharedItemPending;

	public static BackupManager getInstance() {
		if (instance == null) {
			instance = new BackupManager();
		}
		return instance;
	}

	public void resetItemsForBackUp() {
		SightDatabase.getInstance().resetBackupItems();
	}

	public List<City> getFilteredBackupItems(List<City> cities) {

		List<City> downloadedCities = SightDatabase.getInstance()
				.getDownloadedCityGuides();

		// Works on the given list in place and returns that same list. Removal goes through the
		// iterator so the loop stays valid.
		for (Iterator<City> iterator = cities.iterator(); iterator.hasNext();) {
			City city = iterator.next();
			// Sizes already labelled KB or MB are left as they are. Any other value must be a
			// plain number: it is parsed as a double and replaced by the text Utils.getFileSize
			// makes from it. A value that is neither labelled nor numeric throws
			// NumberFormatException.
			if (city.getData_size().contains("KB")
					|| city.getData_size().contains("MB")) {

			} else {
				double size = Double.parseDouble(city.getData_size());
				city.setData_size(Utils.getFileSize(size));
			}
			

			// With no downloaded guides, no city is filtered out. Otherwise a city other than the
			// current one is removed, and the current city is removed when its bk_unix_date is not
			// later than that of its own downloaded guide.
			if (downloadedCities.size() > 0) {
				for (City downloadedCity : downloadedCities) {
					SightDatabase.getInstance().getSelectedCity(
							"" + downloadedCity.getCityId());
					
					if (city.getLocationId() == Utils.getCurrentCity()
							.getLocationId()) {
						// For the current city, guides of other locations are skipped, so only the
						// guide with the same location id decides removal.
						if (downloadedCity.getLocationId() != city.getLocationId())
							continue;
						
						Utils.printMsg("p1:"
								+ Long.parseLong(city.getBk_unix_date()) + " p2:"
								+ Long.parseLong(downloadedCity.getBk_unix_date()));
						// Example: a city at 1500 is removed when its guide holds 1500 or 2000,
						// while a city at 2500 against a guide at 2000 is kept. Both dates must
						// parse as longs.
						if (Long.parseLong(city.getBk_unix_date()) <= Long
								.parseLong(downloadedCity.getBk_unix_date())) {
							iterator.remove();
							break;
						}
					} else {
						iterator.remove();
						break;
					}
				}
			}
		}
		return cities;
	}

	public BackUpItems getBackUpItems() {
		return SightDatabase.getInstance(Utils.getAppContext())
				.getBackUpItems();
	}

	/**
	 * BackupTask reads a null result as a reason to skip writing, zipping and uploading.
	 */
	public String prepareBackUp(List<City> list) {
		return SightDatabase.getInstance().prepareBackupData(list);
	}

	public void copyBackUpItems(String backUp) {
		copyBackupItemInFile(backUp);
	}

	/**
	 * Must run before uploadZippedData, which reads the stored context. It also makes sure the
	 * backup and images folders exist.
	 */
	public void createBackupDir(Context context) {
		this.context = context;
		createBackupDirectory();
	}

	/**
	 * The flag is passed to zipDirectory as isForShared: true adds the images folder to the zip,
	 * and false packs json.txt alone.
	 */
	public boolean createZippedBackUp(boolean isBackUp) {
		return zipDirectory(isBackUp);
	}

	/**
	 * Copies one photo from the app images folder into the backup images folder when the source
	 * exists. The resize check then runs over the whole backup images folder, so earlier copies
	 * are checked again. Any exception is printed and dropped.
	 */
	public static void copyPhotoSourceToBackupDirectory(Photo photo) {
		try {
			File directory = new File(Utils.BaseImagesPath
					+ File.separator);
			File file = new File(directory, photo.getPhoto_file());
			if (file.exists()) {
				File destFolder = getImagesDestFolder();
				Utils.copyDirectory(file, new File(destFolder + File.separator
						+ photo.getPhoto_file()));
				ImageUtils.checkAndResizeImages(new File(destFolder
						.getAbsolutePath()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes to zipFile.zip in the app root each time, replacing any earlier zip. Returns false if
	 * any step throws and true otherwise.
	 */
	public static boolean zipDirectory(boolean isForShared) {
		String[] files;
		if (isForShared) {
			String unZippedBackupFile = Utils.BaseBackupPath + File.separator
					+ "json.txt";
			String unZippedBackupImgDir = Utils.BaseBackupPath + File.separator
					+ "images";
			files = new String[] { unZippedBackupFile, unZippedBackupImgDir };
		} else {
			String unZippedBackupFile = Utils.BaseBackupPath + File.separator
					+ "json.txt";
			files = new String[] { unZippedBackupFile };
		}
		try {
			int BUFFER = 2048;
			String zipFile = Utils.getAppRootFolder() + File.separator
					+ "zipFile.zip";

			File f = new File(zipFile);
			BufferedInputStream origin;
			FileOutputStream dest = new FileOutputStream(f);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
					dest));
			byte[] data = new byte[BUFFER];

			for (int i = 0; i < files.length; i++) {
				String unmodifiedFilePath = files[i];
				int length = unmodifiedFilePath.length();

				// Each entry is named by the text after the last separator, so '<backup>/json.txt'
				// becomes 'json.txt' at the zip root. For the directory case, 'images' is passed
				// as the folder name.
				int index = unmodifiedFilePath.lastIndexOf(File.separator);
				String fileName = unmodifiedFilePath
						.substring(index + 1, length);
				File fileDirectory = new File(unmodifiedFilePath);
				if (fileDirectory.isDirectory()) {
					addFilesToZip(fileDirectory, out, fileName);
				} else {
					FileInputStream fi = new FileInputStream(unmodifiedFilePath);
					origin = new BufferedInputStream(fi, BUFFER);

					ZipEntry entry = new ZipEntry(fileName);
					out.putNextEntry(entry);

					int count;

					while ((count = origin.read(data, 0, BUFFER)) != -1) {
						out.write(data, 0, count);
					}
					origin.close();
				}
			}
			// Closing the zip stream writes its central directory and also closes the file stream
			// beneath it.
			out.flush();
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Parses the track sights from the JSON and copies each named image from the app images folder
	 * into the backup images folder. The folder is created by the first copy that needs it.
	 */
	public static void backUpTrackImages(String jsonObjectString) {
		try {
			List<TrackSight> trackSights = Utils.parseTrackSights(jsonObjectString);

			File destFolder = getImagesDestFolder();

			for (TrackSight trackSight : trackSights) {

				String imgName = trackSight.getImgName();
				File file = new File(Utils.BaseImagesPath
						+ File.separator + imgName);
				// A missing source image is skipped; the later ones are still copied and resized.
				if (!file.exists()) {
					continue;
				}

				if (!destFolder.exists()) {
					destFolder.mkdirs();
				}

				Utils.copyDirectory(file,
						new File(destFolder + File.separator + imgName));

			}

			// The resize check runs once, after all copies, and it runs even when nothing was
			// copied.
			ImageUtils.checkAndResizeImages(new File(destFolder
					+ File.separator));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks the directory depth first. Subfolders produce no entries of their own, only their
	 * files do, and each entry is closed before the next one is opened.
	 */
	public static void addFilesToZip(File file, ZipOutputStream zipStream,
			String unmodifiedDirPath) throws IOException {
		for (File currentFile : file.listFiles()) {
			if (currentFile.isDirectory()) {
				addFilesToZip(currentFile, zipStream, unmodifiedDirPath);
			} else {
				// the entry name keeps the six characters before the last
				// separator (the "images" folder name) and the file name
				String entryName = currentFile.getAbsolutePath().substring(
						currentFile.getAbsolutePath().lastIndexOf(
								File.separator) - 7 + 1);
				// Example: for '/root/backup/images/a.jpg' the last separator sits just before
				// 'a.jpg', and starting six characters earlier gives the name 'images/a.jpg'.
				ZipEntry zipEntry = new ZipEntry(entryName);

				zipStream.putNextEntry(zipEntry);

				FileInputStream input = new FileInputStream(currentFile);
				IOUtils.copy(input, zipStream);
				input.close();

				zipStream.closeEntry();
			}
		}
	}

	/**
	 * Reads all of zipFile.zip into one array sized by the file length, so the whole zip is held
	 * in memory. On a read error the array is returned as it stands.
	 */
	public byte[] readBytes() {

		File file = new File(Utils.getAppRootFolder() + File.separator
				+ "zipFile.zip");
		byte[] bytes = new byte[(int) file.length()];
		try {
			FileInputStream fileInputStream = new FileInputStream(file);
			fileInputStream.read(bytes);
			fileInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * Posts zipFile.zip as multipart form data and returns the parsed reply. It returns null on a
	 * malformed URL, an I/O error while sending, a status other than 200, or a missing X-WS
	 * header.
	 */
	public BackUpResponse uploadZippedData(boolean isBackUp, int userId) {
		DataOutputStream dos = null;
		FileInputStream fileInputStream = null;
		HttpURLConnection conn = null;

		String urlServer = com.calvaza.android.web.WebManager.getServerUrl();
		File file = new File(Utils.getAppRootFolder() + File.separator
				+ "zipFile.zip");

		String MULTIPART_FORM_DATA = "multipart/form-data", CRLF = "\r\n", DO = "do", SID = "sid";
		String BACKUP = "post_backup", SHARE = "post_share", USER_ID = "user_id";
		// The current time in milliseconds serves as the multipart boundary string.
		String boundary = Long.toString(System.currentTimeMillis());
		try {
			fileInputStream = new FileInputStream(file);
			URL url = new URL(urlServer);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setAllowUserInteraction(true);
			try {
				conn.setRequestMethod("POST");
			} catch (Exception e) {
				e.printStackTrace();
			}
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA + ";"
					+ "boundary=" + boundary);
			conn.setRequestProperty("User-Agent", System.getProperty("http.agent"));

			// Parts are written in this order: the zip as field 'file' named BackUpData.zip, then
			// field 'do', then 'user_id' only when sharing, then 'sid', then the closing boundary
			// with its trailing dashes.
			dos = new DataOutputStream(conn.getOutputStream());
			dos.writeBytes(CRLF + "--" + boundary + CRLF);
			dos.writeBytes("Content-Disposition: form-data; name=\"file\";"
					+ "filename=\"" + "BackUpData.zip" + "\"" + CRLF);
			dos.writeBytes("Content-Type: application/zip" + CRLF + CRLF);

			dos.write(readBytes());

			StringBuilder sb;
			dos.writeBytes(CRLF + "--" + boundary + CRLF);
			// Each field header ends with CRLF and each value is written with a leading CRLF.
			// Together they give the blank line that separates a part's headers from its value.
			dos.writeBytes("Content-Disposition: form-data; name=\"" + DO
					+ "\";" + CRLF);
			// true sends the backup action; false sends the share action followed by the user id.
			if (isBackUp) {
				sb = new StringBuilder().append(CRLF).append(BACKUP);
				dos.writeBytes(sb.toString());
				dos.writeBytes(CRLF + "--" + boundary + CRLF);
			} else {
				sb = new StringBuilder().append(CRLF).append(SHARE);
				dos.writeBytes(sb.toString());
				dos.writeBytes(CRLF + "--" + boundary + CRLF);
				dos.writeBytes("Content-Disposition: form-data; name=\""
						+ USER_ID + "\";" + CRLF);

				sb = new StringBuilder().append(CRLF).append(userId);
				dos.writeBytes(sb.toString());
			}
			dos.writeBytes(CRLF + "--" + boundary + CRLF);
			dos.writeBytes("Content-Disposition: form-data; name=\"" + SID
					+ "\";" + CRLF);

			// The session id comes from a PreferenceStore built on the context stored by
			// createBackupDir.
			sb = new StringBuilder().append(CRLF).append(
					new PreferenceStore(context).getPersistSid());
			dos.writeBytes(sb.toString());
			dos.writeBytes(CRLF + "--" + boundary + "--" + CRLF);

			// The session time is stored once the body is written and before the response is read.
			new PreferenceStore(context).persistSidTime();

			fileInputStream.close();
			dos.flush();
			dos.close();
		} catch (MalformedURLException e) {
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			if (conn != null)
				conn.disconnect();
			return null;
		} finally {
			IOUtils.closeQuietly(fileInputStream, dos);
		}

		try {
			// The response code is read only after the body stream is closed. The reply arrives as
			// JSON in the X-WS header, not in the body.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				String header = conn.getHeaderField("X-WS");
				if (header != null) {
					Gson gson = new Gson();
					BackUpResponse backUpResponse = gson.fromJson(header,
							BackUpResponse.class);
					return backUpResponse;
				}
			}
		} catch (IOException e) {
			Log.e("Debug", "error: " + e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Deletes any earlier json.txt before writing. So even though the writer opens in append mode,
	 * the file ends up holding just this JSON and one line break. Any error is swallowed.
	 */
	public static void copyBackupItemInFile(String backupItemsJson) {
		try {
			File backupJsonFilePath = new File(Utils.BaseBackupPath
					+ File.separator);
			File backupJsonFile = new File(backupJsonFilePath + File.separator
					+ "json.txt");
			backupJsonFile.delete();

			FileWriter fileWriter;
			try {
				if (backupJsonFile.exists() == false) {
					backupJsonFile.createNewFile();
				}
				fileWriter = new FileWriter(backupJsonFile, true);
				BufferedWriter bw = new BufferedWriter(fileWriter);
				bw.write(backupItemsJson);
				bw.newLine();

				bw.flush();
				bw.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * Only builds the path; it does not create the folder.
	 */
	public static File getImagesDestFolder() {
		File destFolder = new File(Utils.BaseBackupPath + File.separator
				+ "images" + File.separator);
		return destFolder;
	}

	/**
	 * Gson returns null for a null string, so a failed read in readJsonFromBaseAppDirectory gives
	 * a null entity here.
	 */
	public RetrieveBackupEntity prepareJsonObject(String jsonObjectString) {
		Gson gson = new Gson();
		RetrieveBackupEntity backupEntity = gson.fromJson(jsonObjectString,
				RetrieveBackupEntity.class);
		return backupEntity;
	}

	public void SynchItemIntoDatabase(final Context context, String json) {
		progressDialog = new ProgressDialog(context);
		class RetrieveTask extends AsyncTask<Void, Void, String> {
			@Override
			public void onPreExecute() {
				try {
					if (!progressDialog.isShowing()) {
						progressDialog.setIndeterminate(true);
						progressDialog.show();
						progressDialog.setMessage(context
								.getString(R.string.syncing_backup_items));
					}
				} catch (Throwable t) {
					Utils.showToast(context, R.string.out_of_memory);
				}

			}

			@Override
			public String doInBackground(Void... params) {

				try {

					// Order matters: the zip must be unpacked before its images can be moved and
					// its JSON read from RetrieveJsonFilePath.
					BackupManager.getInstance().unzipZipFile(
							Utils.RetrieveItemZipPath, Utils.RetrieveBaseDir);
					BackupManager.getInstance().moveAllFilesToBaseDir(
							Utils.SourceImagePath, Utils.BaseImagesPath);

					String jsonObjectString = BackupManager.getInstance()
							.readJsonFromBaseAppDirectory();

					RetrieveBackupEntity backupEntity = BackupManager
							.getInstance().prepareJsonObject(jsonObjectString);

					// The shared-item flag is cleared before the insert, whether or not parsing
					// produced an entity.
					if (sharedItemPending) {
						sharedItemPending = false;
						SightDatabase.getInstance().setDownloadedSharedItem(
								null);
					}

					// A null entity skips the insert but still ends in the empty-string result,
					// which onPostExecute reports as success.
					if (backupEntity != null) {
						BackupManager.getInstance().retrieveBackUpInDB(
								backupEntity);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// null marks failure for onPostExecute. An IOException rethrown by
					// unzipZipFile also lands here.
					return null;
				}
				return "";
			}

			@Override
			public void onPostExecute(String text) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Utils.showAlertDialog(context, text != null ? "Retrieve successful" : "Retrieve failed");
			}
		}
		new RetrieveTask().execute();
	}

	/**
	 * Extracts every entry under location. An I/O error is rethrown unchecked through
	 * rethrowUnchecked, so callers see the IOException without a throws clause.
	 */
	public void unzipZipFile(String zipFile, String location) {
		try {
			FileInputStream fin = new FileInputStream(zipFile);
			ZipInputStream zin = new ZipInputStream(fin);
			ZipEntry ze = null;
			String basePath = new File(location + File.separator)
					.getCanonicalPath();
			// Adding a trailing separator makes the prefix test exact. With base '/data/ret', an
			// entry resolving to '/data/ret2/x' fails the check and '/data/ret/x' passes. A name
			// whose '../' climbs out of the base throws.
			String basePrefix = basePath.endsWith(File.separator) ? basePath
					: basePath + File.separator;
			while ((ze = zin.getNextEntry()) != null) {
				String path = location + File.separator + ze.getName();
				String entryPath = new File(path).getCanonicalPath();
				if (!entryPath.equals(basePath)
						&& !entryPath.startsWith(basePrefix)) {
					throw new IOException("Zip entry outside of target dir: "
							+ ze.getName());
				}

				// Directory entries are made with mkdir. File entries create any missing parent
				// folders first, since a file entry may arrive without a directory entry for its
				// folder.
				if (ze.isDirectory()) {
					File unzipFile = new File(path);
					unzipFile.mkdir();
				} else {
					File unzipFile = new File(path);
					File parentDir = new File(unzipFile.getParent());
					if (!parentDir.exists()) {
						parentDir.mkdirs();
					}

					BufferedOutputStream fout = new BufferedOutputStream(
							new FileOutputStream(path));

					byte[] buffer = new byte[1024];
					int count;
					while ((count = zin.read(buffer)) != -1) {
						fout.write(buffer, 0, count);
					}

					fout.close();
				}
				zin.closeEntry();
			}
			zin.closeEntry();
			zin.close();
			fin.close();
		} catch (IOException e) {
			throw rethrowUnchecked(e);
		}

	}

	public void retrieveBackUpInDB(RetrieveBackupEntity backupEntity) {

		SightDatabase.getInstance().insertBackup(backupEntity);
	}

	/**
	 * Reads the file at RetrieveJsonFilePath into a buffer sized by available() and decodes it as
	 * UTF-8. Any exception gives null.
	 */
	public String readJsonFromBaseAppDirectory() {
		try {
			File file = new File(Utils.RetrieveJsonFilePath);

			FileInputStream is = new FileInputStream(file);

			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			String json = new String(buffer, "UTF-8");

			return json;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

	}

	/**
	 * Moves each file into toDirectory by rename, creating only the last folder level if it is
	 * missing. A missing source folder moves nothing, and the result is true in every case.
	 */
	public boolean moveAllFilesToBaseDir(String fromDirectory, String toDirectory) {
		File filesFromDir = new File(fromDirectory);
		File directoryToCopy = new File(toDirectory);
		if (directoryToCopy.exists() != true) {
			directoryToCopy.mkdir();
		}

		String filePath;
		File[] files = filesFromDir.listFiles();
		if (files != null) {
			for (File file : files) {
				filePath = fromDirectory + File.separator + file.getName();
				File movingFile = new File(filePath);

				if (movingFile.exists()) {
					movingFile.renameTo(new File(toDirectory + File.separator
							+ file.getName()));
				}
			}
		}
		return true;
	}

	/**
	 * For each item, the pack's city info is saved first. The JSON is then parsed into the class
	 * its type names and handed to the matching database update, and the item is deleted. A type
	 * that matches none of the six names is still saved and deleted, with no update.
	 */
	public void restoreBackup(List<Restore> items) {
		PostTakenVisit postTakenVisit;
		PostStampVisit postStampVisit;
		PostCustomSightTour postCustomSightTour;
		PostCustomSightLocation customSightLocation;
		PostUserTrack postUserTrack;
		PostBookmark postBookmark;

		for (Restore restore : items) {

			SightDatabase.getInstance().saveCityInfo("" + restore.getPack_id());
			if (restore.getType().equals("post_taken_visits")) {
				postTakenVisit = new Gson().fromJson(restore.getJsonObject(),
						PostTakenVisit.class);
				SightDatabase.getInstance().updateTakenVisitBackup(
						postTakenVisit);
			} else if (restore.getType().equals("post_stamp_visits")) {
				postStampVisit = new Gson().fromJson(restore.getJsonObject(),
						PostStampVisit.class);
				SightDatabase.getInstance().updateStampVisitedBackup(
						postStampVisit);
			} else if (restore.getType().equals("post_cs_tours")) {
				postCustomSightTour = new Gson().fromJson(
						restore.getJsonObject(), PostCustomSightTour.class);
				SightDatabase.getInstance()
						.updateTourBackup(postCustomSightTour);
			} else if (restore.getType().equals("post_cs_locations")) {
				customSightLocation = new Gson().fromJson(
						restore.getJsonObject(), PostCustomSightLocation.class);
				SightDatabase.getInstance().updateCustomLocationsBackup(
						customSightLocation);
			} else if (restore.getType().equals("post_user_tracks")) {
				postUserTrack = new Gson().fromJson(restore.getJsonObject(),
						PostUserTrack.class);
				SightDatabase.getInstance().updateTrackBackup(postUserTrack);
			} else if (restore.getType().equals("post_bookmarks")) {
				postBookmark = new Gson().fromJson(restore.getJsonObject(),
						PostBookmark.class);
				SightDatabase.getInstance().updateBookmarkBackup(postBookmark);
			}
			SightDatabase.getInstance().deleteRestoredItem(restore.getPack_id());
		}
	}

	/**
	 * Creates the backup folder and its images subfolder when they are missing. mkdirs also
	 * creates any missing parent folders.
	 */
	public static void createBackupDirectory() {
		File file = new File(Utils.BaseBackupPath + File.separator);
		if (!file.exists()) {
			file.mkdirs();
		}
		File imagesDirectory = getImagesDestFolder();
		if (!imagesDirectory.exists()) {
			imagesDirectory.mkdirs();
		}
	}

	public static void removePhotoFromDir() {

		File photoDir = new File(getImagesDestFolder().getAbsolutePath());
		traverseAndRemovePhotos(photoDir);

	}

	/**
	 * Deletes every file under the folder, descending into subfolders, but leaves the folders
	 * themselves in place. A missing folder or a null listing does nothing.
	 */
	public static void traverseAndRemovePhotos(File dir) {
		if (dir.exists()) {
			File[] fileList = dir.listFiles();
			if (fileList == null)
				return;
			for (File file : fileList) {
				if (file.isDirectory()) {
					traverseAndRemovePhotos(file);
				} else {
					if (file.exists()) {
						file.delete();
					}
				}
			}
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(
			Throwable thrown) throws T {
		// The cast is unchecked and erased, so the original exception object is thrown as is. The
		// RuntimeException return type lets callers put throw in front of the call, and the method
		// never returns.
		throw (T) thrown;
	}
}
