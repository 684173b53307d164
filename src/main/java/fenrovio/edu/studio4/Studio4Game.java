/*
 * Runs the game as an AndroidGame whose first screen is LoadingScreen. activateMainScreen and
 * activateScenario then replace the current screen with the main menu or with one of ten scenario
 * screens. Between onCreate and onDestroy, a broadcast receiver starts the SetupScreen activity
 * for each "SHOW_SETTINGS" broadcast it gets.
 */
package fenrovio.edu.studio4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.badlogic.androidgames.framework.Screen;
import com.badlogic.androidgames.framework.impl.AndroidGame;

/**
 * The launcher activity: starts with LoadingScreen, creates the menu and scenario screens, and
 * opens SetupScreen for MainMenuScreen's "SHOW_SETTINGS" broadcast.
 */
public class Studio4Game extends AndroidGame {

    /**
     * Held in a field so that onDestroy unregisters the same instance that onCreate registered.
     */
    private final BroadcastReceiver showSettingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startActivity(new Intent(context, SetupScreen.class));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this broadcast, so only
        // broadcasts from within the app open the settings.
        registerReceiver(showSettingsReceiver, new IntentFilter("SHOW_SETTINGS"), RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        // Unregistering keeps the receiver from outliving the activity. The call must match the
        // registration in onCreate, because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        unregisterReceiver(showSettingsReceiver);
        super.onDestroy();
    }

    @Override
    public Screen getStartScreen() {
        return new LoadingScreen(this);
    }

    @Override
    public void activateMainScreen() {
        setScreen(new MainMenuScreen(this));
    }

    @Override
    public void activateScenario(int index) {
        // Indexes 0 to 9 map to Scen1Screen through Scen10Screen; for example, index 4 opens
        // Scen5Screen. Any other index matches no case, so the current screen stays as it is.
        switch (index) {
            case 0: setScreen(new Scen1Screen(this)); break;
            case 1: setScreen(new Scen2Screen(this)); break;
            case 2: setScreen(new Scen3Screen(this)); break;
            case 3: setScreen(new Scen4Screen(this)); break;
            case 4: setScreen(new Scen5Screen(this)); break;
            case 5: setScreen(new Scen6Screen(this)); break;
            case 6: setScreen(new Scen7Screen(this)); break;
            case 7: setScreen(new Scen8Screen(this)); break;
            case 8: setScreen(new Scen9Screen(this)); break;
            case 9: setScreen(new Scen10Screen(this)); break;
        }
    }
}
