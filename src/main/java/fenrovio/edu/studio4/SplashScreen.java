/*
 * Shows a five-image intro animation inside a drawn frame, then hands over to the main screen. A
 * small state machine drives it. Entering gsShowAnimation shows the first image and starts a
 * repeating timer, and each timer tick redraws the screen and picks the image from the timer's
 * elapsed count. After the fifth image the timer is cancelled and gsShowAnimationDone activates
 * the main screen.
 */
package fenrovio.edu.studio4;

import android.content.Context;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Graphics;

import fenrovio.edu.framework.DEBitmapFactory;
import fenrovio.edu.framework.DEFrame;
import fenrovio.edu.framework.DESprite;

/**
 * Displays a splashscreen with an animation
 */
public class SplashScreen extends ScaledScreen {
    private final static int TIMER_ANIMATE = 1;

    enum Gamestate
    {
        gsNone,
        gsShowAnimation,
        gsShowAnimationDone
    }

    private Gamestate gameState = Gamestate.gsNone;
    private DEFrame frame;
    private DESprite animatieSprite;

    private final Context context;

    public SplashScreen(Game game) {
        super(game);
        this.name = "SplashScreen";
        this.context = game.getContext();

        displayScreenRefreshes = false;

        initGUI();
    }

    /**
     * Pixmaps are added in order, so Intro1 is index 0 and Intro5 is index 4, matching img - 1 in
     * updateAnimatie. The state is set only after all pixmaps are loaded, because entering
     * gsShowAnimation selects pixmap 0.
     */
    private void initGUI()
    {
        // tell the framework to redraw at the first update cycle, always
        invalidateScreen();

        animatieSprite = new DESprite(DEBitmapFactory.getInstance().createPixmapFromSVG_NC(game.getAssetManager(), "splash/Intro1.svg", game.getScaleFactor()));
        animatieSprite.addPixmap( DEBitmapFactory.getInstance().createPixmapFromSVG_NC(game.getAssetManager(), "splash/Intro2.svg", game.getScaleFactor()));
        animatieSprite.addPixmap( DEBitmapFactory.getInstance().createPixmapFromSVG_NC(game.getAssetManager(), "splash/Intro3.svg", game.getScaleFactor()));
        animatieSprite.addPixmap( DEBitmapFactory.getInstance().createPixmapFromSVG_NC(game.getAssetManager(), "splash/Intro4.svg", game.getScaleFactor()));
        animatieSprite.addPixmap( DEBitmapFactory.getInstance().createPixmapFromSVG_NC(game.getAssetManager(), "splash/Intro5.svg", game.getScaleFactor()));
        animatieSprite.setTop( scaleY(35) );
        animatieSprite.setLeft( scaleX(100) );

        setGameState(Gamestate.gsShowAnimation);

        // and a rectangle to show where the borders are drawn by the background
        frame = new DEFrame( scale(444), scale(334), "++--" );
        frame.setTop( scaleY(37) );
        frame.setLeft( scaleX(102) );
        frame.setColorFrame( 0xff87deaa );
        frame.setColorLight( 0xffb2b2b2 );
        frame.setColorShadow( 0xff5f5f5f );
    }

    /**
     * The frame is drawn before the sprite so the animation image is painted on top of it.
     */
    @Override
    protected void drawGUI() {
        Graphics g = game.getGraphics();

        // clear screen
        g.clear(0xff868686);

        g.drawPixmap( frame.pixmap, frame.getLeft(), frame.getTop() );
        g.drawPixmap( animatieSprite.getPixmap(), animatieSprite.getLeft(), animatieSprite.getTop() );
    }

    /**
     * Switches to the given state and starts what belongs to it.
     */
    private void setGameState(Gamestate gs) {
        // Ignoring a repeated state keeps a second gsShowAnimation from restarting the animation
        // and creating the timer again.
        if(gameState==gs) return;
        switch (gs) {
            case gsNone:
                gameState = gs;
                break;
            case gsShowAnimation:
                gameState = gs;
                startAnimate();
                timers.createDelayedRepeatTimer(TIMER_ANIMATE, 10, 50);
                break;
            case gsShowAnimationDone:
                gameState = gs;
                game.activateMainScreen();
                break;
        }
    }

    @Override
    protected void handleTimer( int timer ) {
        invalidateScreen();  // tell the framework to redraw
        switch (timer) {
            case TIMER_ANIMATE :
                // The timer only runs in gsShowAnimation, so a tick arriving in any other state
                // throws.
                if( gameState != Gamestate.gsShowAnimation )
                    throw new RuntimeException("unexpected gamestate for timer event");

                // The timer is cancelled before the state changes, so no further ticks arrive once
                // the main screen is active.
                if( !updateAnimatie( timers.getElapsedCounter(TIMER_ANIMATE) )) {
                    timers.cancelTimer(TIMER_ANIMATE);
                    setGameState(Gamestate.gsShowAnimationDone);
                }
                break;
        }
    }

    private void startAnimate() {
        animatieSprite.setActivePixmap( 0 );
    }

    /**
     * Counts 1 to 5 select images 0 to 4, a count of 0 keeps the current image, and 6 returns
     * false to end the animation; for example, a count of 3 shows Intro3.
     */
    boolean updateAnimatie(int img) {
        if( img > 0 && img < 6 )
            animatieSprite.setActivePixmap( img - 1 );

        // return false to stop the animation
        return img != 6;
    }

}
