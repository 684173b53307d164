/*
 * Loads the game's images and sounds into the static Assets fields in a single update call, reads
 * the saved Settings, then hands over to the splash or main menu screen. present draws nothing, so
 * the loading has no visible frame of its own.
 */
package fenrovio.edu.studio4;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Screen;
import com.badlogic.androidgames.framework.impl.AndroidGame;

import fenrovio.edu.framework.DEBitmapFactory;

public class LoadingScreen extends Screen {

    public LoadingScreen(Game game) {
        super(game);
        name = "LoadingScreen";
    }

    /**
     * Reports false, as ScaledScreen.present does when it has not redrawn.
     */
    @Override
    public boolean present(float deltaTime) {
        return false;
    }

    @Override
    public void update(float deltaTime) {
        Graphics g = game.getGraphics();
        // The five Nar images are rendered from SVG at the game's scale factor, while help and
        // move3D below are fixed-size PNGs.
        Assets.nar1 = DEBitmapFactory.getInstance().createPixmapFromSVG_NC(game.getAssetManager(), "common/Nar1.svg", game.getScaleFactor());
        Assets.nar2 = DEBitmapFactory.getInstance().createPixmapFromSVG_NC(game.getAssetManager(), "common/Nar2.svg", game.getScaleFactor());
        Assets.nar3 = DEBitmapFactory.getInstance().createPixmapFromSVG_NC(game.getAssetManager(), "common/Nar3.svg", game.getScaleFactor());
        Assets.nar4 = DEBitmapFactory.getInstance().createPixmapFromSVG_NC(game.getAssetManager(), "common/Nar4.svg", game.getScaleFactor());
        Assets.nar5 = DEBitmapFactory.getInstance().createPixmapFromSVG_NC(game.getAssetManager(), "common/Nar5.svg", game.getScaleFactor());
        Assets.help = g.newPixmap("hulp.png", Graphics.PixmapFormat.ARGB8888);
        Assets.move3D = g.newPixmap("move3d.png", Graphics.PixmapFormat.ARGB8888);

        Assets.pickupSound = game.getAudio().newSound("sounds/Pickup.ogg");
        Assets.clickSound = game.getAudio().newSound("sounds/Click.ogg");
        Assets.clackSound = game.getAudio().newSound("sounds/Clack.ogg");
        Assets.errorSound = game.getAudio().newSound("sounds/Error.ogg");
        Assets.buttonClickSound = game.getAudio().newSound("sounds/ButtonClick.ogg");

        // These four sounds sit at the asset root, not in sounds/.
        Assets.click = game.getAudio().newSound("click.ogg");
        Assets.boing = game.getAudio().newSound("boing.ogg");
        Assets.plaatsVlak = game.getAudio().newSound("plaatsVlak.ogg");
        Assets.plaatsVlakTerug = game.getAudio().newSound("plaatsVlakTerug.ogg");
        Assets.mouseError = game.getAudio().newSound("sounds/MouseError.ogg");
        Assets.mouseStep = game.getAudio().newSound("sounds/MouseStep.ogg");
        Assets.typeface = game.getTypeface();
        // Loaded before the next screen is constructed, so that screen can read the saved values.
        Settings.load(game.getFileIO());
        // If either flag is set, the splash screen is skipped and the main menu opens directly.
        if (AndroidGame.SUPPRESS_FLASH_SCREEN | CompileParams.SUPPRESS_MENU_BITMAPS) {
            game.setScreen(new MainMenuScreen(game));
        } else game.setScreen(new SplashScreen(game));
    }

    /**
     * The screen keeps no state of its own, so the lifecycle hooks below are empty.
     */
    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {

    }

    @Override
    public void invalidateScreen() {

    }


}
