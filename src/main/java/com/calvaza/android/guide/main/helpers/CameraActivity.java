package com.calvaza.android.guide.main.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.calvaza.android.common.AppCompatActivityBase;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.ImageUtils;
import com.calvaza.android.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Activity used to take photo and process the newly clicked image
 */
public class CameraActivity extends AppCompatActivityBase {
  /**
   * Holds the flag for the status of photo being taken.
   * Used to manage duplicate calls to this activity.
   */
  public static boolean photoInProgress;
  /**
   * Holds file path of processed image
   */
  public static String resImagePath;
  public static String resImageName;
  public static String imageFileName;
  public static String imageFilePath;
  public static Uri imageUri;
  public static Uri imageFileUri;
  /**
   * Using timestamp for processed files
   */
  public static long photoTimestamp;
  /**
   * Permissions required for this activity to run successfully
   */
  public final String permissions[] = {
      Manifest.permission.CAMERA,
      android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
      android.Manifest.permission.READ_EXTERNAL_STORAGE
  };

  public static boolean imageUriExists() {
    return imageUri != null;
  }

  /**
   * Copies the captured photo into BaseImagesPath as "<photoTimestamp>.jpg", then rotates, resizes
   * and compresses it in place. It records the path and name in resImagePath and resImageName.
   * photoInProgress is cleared once a URI exists, whether or not processing succeeds. On failure
   * imageUri is cleared, so a second call returns false without retrying.
   */
  public static boolean imageUriProcess(Context context) {
    // The photo is copied from the content resolver's input stream into a new photo file
    if (imageUriExists()) {
      photoInProgress = false;
      try {
        String dirPath = Utils.BaseImagesPath + File.separator;
        File proDir = new File(dirPath);
        if (!proDir.exists()) proDir.mkdirs();
        File resFile = new File(dirPath + photoTimestamp + ".jpg");
        Utils.copyStream(context.getContentResolver().openInputStream(imageUri), new FileOutputStream(resFile));
        ImageUtils.imageRotateResizeCompress(resFile);
        resImagePath = resFile.getPath();
        resImageName = (new File(resImagePath)).getName();
        Utils.printMsg("CameraActivity.resImagePath: " + resImagePath);
        Utils.showToast(context, "New photo added");
        return true;
      } catch (Exception e) {
        imageUri = null;
        Utils.showToast(context, "Failed to process photo");
        e.printStackTrace();
      }
    }
    return false;
  }

  /**
   * The activity always finishes here. A successful capture hands the content URI back as the
   * "imageUri" string extra. Any other result or request code clears the URI and the in-progress
   * flag.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Utils.showToastDebug("CameraActivity.onActivityResult()@" + requestCode);
    // 18 is the request code of the image capture started in takePhoto()
    if (resultCode == Activity.RESULT_OK && requestCode == 18) {
      Intent intent = new Intent();
      intent.putExtra("imageUri", imageUri.toString());
      setResult(Activity.RESULT_OK, intent);
    } else {
      imageUri = null;
      photoInProgress = false;
      Utils.showToast(this, "Unable to process photo");
    }
    this.finish();
  }

  /**
   * imageUri is reset on every new creation, so a URI left from an earlier run is never handed
   * back; a recreated activity keeps it for the capture still pending.
   * Without a camera the activity closes. With all permissions granted the capture starts at once;
   * otherwise only the missing permissions are requested.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState == null) imageUri = null;
    if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
      boolean status = true;
      for (String permission : permissions) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
          status = false;
          break;
        }
      }
      if(status) {
        Utils.showToastDebug("onCreate.takePhoto()");
        takePhoto();
      }
      else {
        Utils.showToastDebug("Asking permissions for taking photo");
        final ArrayList<String> pendingPerms = new ArrayList<>();
        for (String permission : permissions) {
          if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            pendingPerms.add(permission);
          }
        }
        if (pendingPerms.size() > 0) {
          String[] permArray = new String[pendingPerms.size()];
          ActivityCompat.requestPermissions(this, pendingPerms.toArray(permArray), 6);
        }
      }
    } else {
      Utils.showToast(this, "No camera found on this device");
      this.finish();
    }
  }

  @Override
  public void onDestroy() {
    Utils.showToastDebug("onDestroy()");
    super.onDestroy();
  }

  @Override
  public void onNewIntent(Intent intent) {
    Utils.showToastDebug("onNewIntent()");
    super.onNewIntent(intent);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    Utils.printMsg("CameraActivity.onRequestPermissionsResult()@" + requestCode);
    // 6 is the request code used when asking for the camera permissions
    if (requestCode == 6) {
      // An interrupted request returns no results and counts as denied.
      boolean status = grantResults.length > 0;
      for(int result: grantResults){
        if(result != PackageManager.PERMISSION_GRANTED){
          status = false;
          break;
        }
      }
      if (status) {
        Utils.showToastDebug("onRequestPermissionsResult.takePhoto()");
        takePhoto();
        return;
      } else {
        Runnable runnable = new Runnable() {
          @Override
          public void run() {
            Utils.showToastDebug("Closing activity");
            CameraActivity.this.finish();
          }
        };
        Utils.showBasicOkDialog(getString(R.string.permission_needed), getString(R.string.image_permission_denied), this, runnable);
        return;
      }
    }
  }

  @Override
  public void onResume() {
    Utils.showToastDebug("onResume()");
    super.onResume();
  }

  /**
   * Because photoInProgress is static, a second run while a capture is still pending finishes at
   * once instead of launching the camera again. The flag is set only after the capture intent has
   * been started.
   */
  public void takePhoto() {
    if (photoInProgress) {
      Utils.showToastDebug("CameraActivity.takePhoto()@ duplicate run");
      this.finish();
      return;
    }

    photoTimestamp = System.currentTimeMillis();
    Utils.printMsg("CameraActivity.takePhoto().timeTaken@" + photoTimestamp);

    // Locale.US keeps the formatted date in ASCII digits whatever the device locale.
    String currentTimeStamp = (new SimpleDateFormat(getString(R.string.image_file_name_format), Locale.US)).
        format(new Date(photoTimestamp));
    imageFileName = currentTimeStamp + ".jpg";

    imageFilePath = getExternalFilesDir(null).getAbsolutePath() + File.separator + imageFileName;
    File imageFile = new File(imageFilePath);
    imageFileUri = Uri.fromFile(imageFile);
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // The authority string must match a FileProvider registered for the app, or getUriForFile
    // throws. The write grant lets the camera app save into that URI.
    imageUri = FileProvider.getUriForFile(CameraActivity.this, "com.calvaza.android.u305", imageFile);
    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
    startActivityForResult(intent, 18);
    photoInProgress = true;
  }
}
