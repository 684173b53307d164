/*
 * Activity holding the sound switch. onCreate loads the stored settings into Settings and sets the
 * switch from them. OK copies the switch back into Settings.soundEnabled and saves all settings to
 * the file, while Cancel only closes, leaving the loaded values in Settings as they are.
 */
package fenrovio.edu.studio4;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import com.badlogic.androidgames.framework.FileIO;
import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.impl.AndroidFileIO;

/**
 * Settings screen that lets the user switch the sound on or off.
 */
public class SetupScreen extends Activity {
    Game game;
    private Button ok;
    private Button cancel;
    private Switch soundSwitch;
    private FileIO fileIO;

    /**
     * OK saves and then finishes; any other view id does nothing.
     */
    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonOK:
                    saveSettings();
                    finish();
                    break;
                case R.id.buttonCancel:
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be created before loadSettings runs at the end of onCreate, which uses it.
        fileIO = new AndroidFileIO( this );

        // initialize the XML GUI
        setContentView(R.layout.setupscreen);

        ok = (Button) findViewById(R.id.buttonOK);
        ok.setOnClickListener( mClickListener );
        cancel = (Button) findViewById(R.id.buttonCancel);
        cancel.setOnClickListener( mClickListener );
        soundSwitch = (Switch) findViewById(R.id.switchSound);

        loadSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void setGUIitems() {
        soundSwitch.setChecked( Settings.soundEnabled );
    }

    private void getGUIitems() {
        Settings.soundEnabled = soundSwitch.isChecked();
    }

    private void loadSettings() {
        Settings.load( fileIO );
        setGUIitems();
    }

    /**
     * The switch is read first, so the file holds the user's choice along with the other settings
     * loaded earlier.
     */
    private void saveSettings() {
        getGUIitems();
        Settings.save( fileIO );
    }
}
