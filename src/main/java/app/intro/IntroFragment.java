/*
 * Builds the intro screen for the city stored in SightDatabase, then hands control to
 * MainActivity. It loads the city and registers it as the city guide, the current city and the
 * current location. On a first run with a US locale it switches to miles, then shows the city's
 * image, name and title. It then checks the device's primary ABI: on ARM a thread launches
 * MainActivity after 1.5 seconds, and otherwise an error dialog closes the activity.
 */
package app.intro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.data.PreferenceStore;
import app.data.SightDatabase;

import com.calvaza.android.entity.City;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.u305.R;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class IntroFragment extends Fragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.app_screen_introduction, container, false);

    try {

      SightDatabase db = SightDatabase.getInstance(getContext());
      City city = db.loadCity();

      // Without a stored city there is nothing to show, so the whole process is terminated.
      if(city == null) {
        System.exit(1);
      }
      else {

        SightDatabase.getInstance(getContext()).saveCityGuide(city);

        Utils.setCurrentCity(city, getContext());

        GeoUtils.setCurrentLocationByCity(city);

        final PreferenceStore preferences = new PreferenceStore(getContext());

        // Applies only on the first run with a US default locale. Kilometre mode is switched off
        // and the first-run flag is cleared, so this happens once.
        if ( preferences.isFirstRun() && Locale.getDefault().getCountry().equals(Locale.US.getCountry())) {
          Utils.printMsg("Enabling Miles Units for US");
          preferences.disableKmMode();
          preferences.setFirstRun(false);
        }

        try {
          // The image path is the city's image name prefixed with the file separator. A failed
          // read is only logged.
          Bitmap bitmap = Utils.getBitmapFromSDCard(Uri.parse(File.separator + city.getImage()));
          ((ImageView) view.findViewById(R.id.cityImage)).setImageBitmap(bitmap);
        } catch (IOException e) {
          e.printStackTrace();
        }

        // Display city name, location
        ((TextView) view.findViewById(R.id.cityName)).setText(city.getCityName());
        ((TextView) view.findViewById(R.id.cityLocation)).setText(city.getAppTitle());

      }

    }
    catch (Exception e){
      // Any failure while setting up the city also terminates the process.
      e.printStackTrace();
      System.exit(1);
    }


    // Only the first entry of SUPPORTED_ABIS, the preferred ABI, is checked, and both 32-bit and
    // 64-bit ARM pass.
    if (!(android.os.Build.SUPPORTED_ABIS[0].isEmpty()) && (android.os.Build.SUPPORTED_ABIS[0].equalsIgnoreCase("armeabi-v7a") || (android.os.Build.SUPPORTED_ABIS[0].equalsIgnoreCase("arm64-v8a")))) {

      Thread splashThread = new Thread() {
        public void run() {

          try {
            synchronized (this) {
              // Waits up to 1500 ms on the thread's own monitor. Nothing notifies that monitor, so
              // the wait serves as the splash delay.
              this.wait(1500);
            }
          } catch (InterruptedException e) {
            e.printStackTrace();
          }

          // A splash that was destroyed meanwhile has no activity to start from or to finish.
          if (!isAdded()) return;
          Intent intent = new Intent(getActivity(), MainActivity.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
          // Finishing the intro's activity after the start keeps Back from returning to it.
          getActivity().finish();
        }
      };

      if (!splashThread.isAlive())
        splashThread.start();

    }
    else {
      Utils.showBasicOkDialog("Error","Sorry, this device is not supported (the app supports only ARM based processors).",getContext(), new Runnable() {
        @Override
        public void run() {
          getActivity().finish();
        }
      });
    }

    return view;
  }

}
