/*
 * Holds app-wide settings and the scenario shuffle as static state shared by every screen: which
 * of ten scenarios are selected, a level for each scenario, and the sound switch. load and save
 * use 21 text lines in the same order in both directions: ten booleans, then ten integers, then
 * the sound flag. firstRandomScenario starts a round and nextRandomScenario continues it, dealing
 * each selected scenario once per round before reshuffling.
 */
package fenrovio.edu.studio4;

import android.os.Environment;

import com.badlogic.androidgames.framework.FileIO;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;

class Settings {
    public final static boolean[] scenSelected = { true, true, true, true, true, true, true, true, true, true };
    public final static int[] scenLevel = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
    public static boolean soundEnabled = true;
    private final static ArrayList<Integer> randomScenarioList = new ArrayList<Integer>();
    private static int previousScenario = -1;

    /**
     * A result of 0 means shuffleScenarios would throw.
     */
    public static int selectedScenarioCount() {
        int selectedCount = 0;
        for(int j=0; j<10; j++) {
            if (scenSelected[j])
                selectedCount++;
        }
        return selectedCount;
    }

    /**
     * Refills the list with the indices of the selected scenarios and reshuffles until the front
     * differs from badIndex, so a scenario is not dealt twice in a row across two rounds. With
     * exactly one scenario selected there is nothing to shuffle, and it is dealt every time. A
     * badIndex of -1 matches no index, so any order is accepted.
     */
    private static void shuffleScenarios(int badIndex)
    {
        randomScenarioList.clear();

        int selectedCount = 0;
        for(int j=0; j<10; j++) {
            if( scenSelected[j] ) {
                randomScenarioList.add(j);
                selectedCount++;
            }
        }
        if( selectedCount == 0 )
            throw new RuntimeException("selectedCount == 0");

        if( selectedCount > 1 ) {
            // randomize and never allow the front item to be equal to the given badIndex
            do
                Collections.shuffle(randomScenarioList);
            while (randomScenarioList.get(0) == badIndex);
        }
    }

    /**
     * Always starts a fresh round and discards what the previous round left, so any scenario may
     * come first.
     */
    public static int firstRandomScenario() {
        shuffleScenarios( -1 );

        // return front
        previousScenario = randomScenarioList.remove(0);
        return previousScenario;
    }

    /**
     * For example, with scenarios 2, 5 and 7 selected, three calls deal them in some order; if the
     * third call dealt 7, the fourth reshuffles until the front is not 7.
     */
    public static int nextRandomScenario()
    {
        // refill scenario array if drained
        if( randomScenarioList.isEmpty() )
            shuffleScenarios( previousScenario );

        // return front
        previousScenario = randomScenarioList.remove(0);
        return previousScenario;
    }

    /**
     * Read errors are swallowed. Fields read before a failing line keep their new values, and the
     * rest keep their old ones. A missing line yields false for the booleans, but it makes
     * parseInt throw, which ends the read at that point.
     */
    public static void load(FileIO fileIO) {
        // avoid crashing the app if we can't load
        if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {
            // if the relevant folder cannot be found, do not try to load
            if( new File(Environment.getExternalStorageDirectory() + CompileParams.DATA_DIRECTORY).exists() )
            {
                // read settings from simple text file
                BufferedReader in = null;
                try {
                    in = new BufferedReader(new InputStreamReader(fileIO.readFile(CompileParams.DATA_DIRECTORY + "/.studio4")));
                    for( int j=0; j<10; j++ )
                        scenSelected[j] = Boolean.parseBoolean( in.readLine() );
                    for( int j=0; j<10; j++ )
                        scenLevel[j] = Integer.parseInt( in.readLine() );
                    soundEnabled = Boolean.parseBoolean( in.readLine() );
                } catch (IOException e) {
                } catch (NumberFormatException e2) {
                } finally {
                    try {
                        if( in != null )
                            in.close();
                    } catch (IOException e) {
                    }
                }

            }
        }
    }

    /**
     * Creates the data folder so that load can find it later, then writes the lines in exactly the
     * order load reads them; write errors are ignored.
     */
    public static void save(FileIO fileIO) {
        // avoid crashing the app if we can't save
        if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {
            // create the folder if it does not yet exist
            File folder = new File(Environment.getExternalStorageDirectory() + CompileParams.DATA_DIRECTORY);
            if( !folder.exists() )
                folder.mkdirs();

            // save settings into simple text file
            BufferedWriter out = null;
            try {
                out = new BufferedWriter(new OutputStreamWriter(fileIO.writeFile(CompileParams.DATA_DIRECTORY + "/.studio4")));

                for( int j=0; j<10; j++ ) {
                    out.write( Boolean.toString( scenSelected[j] ) );
                    out.write( "\n" );
                }
                for( int j=0; j<10; j++ ) {
                    out.write( Integer.toString( scenLevel[j] ) );
                    out.write( "\n" );
                }
                out.write( Boolean.toString(soundEnabled) );
                out.write( "\n" );
            } catch (IOException e) {
            } finally {
                try {
                    if( out != null )
                        out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
