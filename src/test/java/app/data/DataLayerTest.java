/*
 * Checks under Robolectric that the premium unlock follows the stored expiration date. A past date
 * locks the guide, a date thirty days ahead unlocks it, and clearing the user credentials locks it
 * again.
 */
package app.data;

import com.calvaza.android.entity.Upgrade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Test
    public void premiumUnlocksUntilItExpiresOrTheUserLogsOut() {
        new PreferenceStore(RuntimeEnvironment.getApplication()).setUserPremium(1);
        Upgrade.setUserPremiumByExpiration("2001-01-01");
        assertFalse(Upgrade.isGuideUnlocked());

        // The 30L keeps the day arithmetic in long; done in int, 30*24*3600*1000 = 2,592,000,000
        // would overflow past the int limit of about 2.1 billion.
        Upgrade.setUserPremiumByExpiration(new SimpleDateFormat(Upgrade.EXPIRATION_FORMAT, Locale.US)
                .format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000)));
        assertTrue(Upgrade.isGuideUnlocked());
        Upgrade.clearUserCredentials();
        assertFalse(Upgrade.isGuideUnlocked());
    }
}
