package fenrovio.edu.studio4;

public class CompileParams {
        public static final String DATA_DIRECTORY = "/fenrovio/studio4";
        private static final boolean DEBUG_MODE = false;                           // Debug modus
        private static final boolean SCREEN_REFRESH = false;                        // Debug optie voor herterkenen van alle Screens
        public static final boolean SYSTEM_LOGGINGS = false;                        // System.out.printlns opnemen tijdens opstarten
        public static final boolean SCENARIO_5_AUTO_MOVE = false;                  // Scenario 5 ook testen met afspelen AutoMove

        public static final boolean SUPPRESS_FLASH_SCREEN = false;               // flash screen onderdrukken (alleen debug)
        /**
         * DEBUG_MODE and SCREEN_REFRESH are both false, so each of these three flags stays false
         * whatever the leading literal is.
         */
        public static final boolean DISPLAY_SCREEN_REFRESH_FLASH = false & DEBUG_MODE & SCREEN_REFRESH;        // debug optie voor grijs maken flash scherm
        public static final boolean DISPLAY_SCREEN_REFRESH_MAINMENU = false & DEBUG_MODE & SCREEN_REFRESH;     // debug optie voor grijs maken menuscherm
        public static final boolean DISPLAY_SCREEN_REFRESH_SCENARIO = false & DEBUG_MODE & SCREEN_REFRESH;     // debug optie voor grijs maken scenario scherm
        /**
         * Stays false while DEBUG_MODE is false. When true, LoadingScreen skips the splash screen
         * and goes straight to the main menu.
         */
        public static final boolean SUPPRESS_MENU_BITMAPS = false & DEBUG_MODE;   // menu bitmaps onderdrukken (alleen debug)

        public static final int ERROR_DISPLAY_TIME = 100;                         // Aantal ticks dat de ERROR melding op het scherm getoond wordt
}
