/*
 * Tests the framework classes one rule at a time, each test building its objects directly under
 * Robolectric with native graphics. They check that SVGChangeColors stops at five colour pairs,
 * that DESprite recolours only its active frame and takes its size anew after clearing, and that
 * DETouchControl marks and moves objects against a recording DETouchInterface. They also check
 * that DETimers keeps sub-frame fractions, that DEBitmapFactory's plain and antialiased SVG
 * renders stay apart, and what pixels DEPictureButton and DELabel draw. The helpers solid, point
 * and captionBox build the inputs and measure the drawn output; the tests share no state.
 */
package fenrovio.edu.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.impl.AndroidPixmap;
import com.larvalabs.svgandroid.SVGChangeColors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The framework's rules that the scenarios rest on: colour lists, sprites, touch control, timers, rendering. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

    @Test
    public void colourChangesHoldFivePairsAndRefuseASixthUnstored() {
        SVGChangeColors changes = new SVGChangeColors();
        for (int i = 1; i <= 5; i++)
            changes.addColorChange(i, 10 + i);
        // The five pairs map i to 10 + i, so colour 5 comes back as 15.
        assertEquals(15, changes.handleColorChange(5));
        // The sixth pair throws and is not stored, so colour 6 has no replacement and comes back
        // unchanged.
        assertThrows(IndexOutOfBoundsException.class, () -> changes.addColorChange(6, 16));
        assertEquals(6, changes.handleColorChange(6));
    }

    private static AndroidPixmap solid(int width, int colour) {
        // The height is fixed at 4 and only the width varies, so getWidth tells the frames apart
        // (4, 6 or 8).
        Bitmap bitmap = Bitmap.createBitmap(width, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return new AndroidPixmap(bitmap, Graphics.PixmapFormat.ARGB8888);
    }

    @Test
    public void spriteRecoloursItsActiveFrameAndRestartsAfterClearing() {
        DESprite sprite = new DESprite(solid(4, Color.RED));
        sprite.addPixmap(solid(6, Color.GREEN));
        // Only frame 1, the green one, becomes active, so changeColor turns it blue while frame 0
        // keeps its red pixels.
        sprite.setActivePixmap(1);
        sprite.changeColor(Color.GREEN, Color.BLUE);
        assertEquals(Color.BLUE, sprite.getPixel(0, 0));
        assertEquals(Color.RED, ((AndroidPixmap) sprite.getPixmap(0)).bitmap.getPixel(0, 0));

        // After clearing, the next pixmap added sets the sprite's size: the width becomes 8, not
        // the 4 or 6 of the earlier frames.
        sprite.clearPixmaps();
        sprite.addPixmap(solid(8, Color.RED));
        assertEquals(8, sprite.getWidth());
    }

    /** Records what the control asks of the game, and answers as the test sets. */
    private static class Game implements DETouchInterface {
        final List<String> calls = new ArrayList<>();
        /**
         * Starts as mmrSliding for the first target tap; the test switches it to mmrCompleted
         * before the second.
         */
        MoveMarkedReply moveReply = MoveMarkedReply.mmrSliding;

        public AutoMoveReply autoMoveObject(DESnappoint snappoint) { return AutoMoveReply.amrNone; }
        public MoveMarkedReply moveMarkedObject(DESnappoint from, DESnappoint to) {
            // Logs each call as "move <from ide> to <to ide>"; the from side may be null. The test
            // reads entries by their order.
            calls.add("move " + (from == null ? null : from.getIde()) + " to " + to.getIde());
            return moveReply;
        }
        public boolean startDragObject(DESnappoint snappoint, int X, int Y) { return true; }
        public void moveDragObject(DESnappoint snappoint, int X, int Y) { }
        public boolean dropDragObject(DESnappoint snappoint) { return false; }
        public RestoreObjectReply restoreDragObject(DESnappoint snappoint) { return RestoreObjectReply.rorNone; }
    }

    private static DESnappoint point(DESnapManager snaps, int ide, int x) {
        // Each point is 10 x 10 at (x, 0). Ide 1 therefore covers x 0 to 9 and ide 2 covers x 20
        // to 29, so touches at (5, 5) and (25, 5) hit them and (60, 60) hits neither.
        DESnappoint point = new DESnappoint(x, 0, 10, 10);
        point.setIde(ide);
        point.setEnabled(true);
        snaps.addSnapPoint(point);
        return point;
    }

    @Test
    public void touchControlMovesTheMarkedObject() {
        DESnapManager snaps = new DESnapManager();
        DESnappoint source = point(snaps, 1, 0);
        point(snaps, 2, 20);
        Game game = new Game();
        DETouchControl control = new DETouchControl(snaps, game);
        control.addSource(1);
        control.addTarget(2);

        // tapped source: marked; a tapped target slides the marked object back from its place
        control.handleTouchEvent(MotionEvent.ACTION_DOWN, 5, 5);
        // A down and an up at the same place count as a tap on source 1.
        control.handleTouchEvent(MotionEvent.ACTION_UP, 5, 5);
        assertSame(source, control.getMarkedSnappoint());
        control.handleTouchEvent(MotionEvent.ACTION_DOWN, 25, 5);
        assertSame(source, control.getRestoreSnappoint());
        // Reports the slide as finished before the next gesture starts.
        control.slidingCompleteEvent();

        // dragged and let go over empty space: the dragged object is marked, and a target moves it
        control.handleTouchEvent(MotionEvent.ACTION_DOWN, 5, 5);
        // The finger goes down on the source but comes up at (60, 60), outside both snappoints.
        control.handleTouchEvent(MotionEvent.ACTION_UP, 60, 60);
        assertSame(source, control.getMarkedSnappoint());
        game.moveReply = DETouchInterface.MoveMarkedReply.mmrCompleted;
        control.handleTouchEvent(MotionEvent.ACTION_DOWN, 25, 5);
        // Index 1, because the first target tap has already logged a move at index 0.
        assertEquals("move 1 to 2", game.calls.get(1));
    }

    @Test
    public void timersKeepTheFractionsOfShortFrames() {
        DETimers timers = new DETimers();
        // 1/64 is exact in float, so 63 frames add up to exactly 63/64 s, one frame short of a
        // second; the 64th frame makes a full second. Timer 7 is reported only then, which would
        // fail if each short frame lost its fraction.
        timers.createOneShotTimer(7, 100);
        for (int frame = 0; frame < 63; frame++)
            timers.updateTimers(1 / 64f);
        assertEquals(0, timers.getElapsedTimer());
        timers.updateTimers(1 / 64f);
        assertEquals(7, timers.getElapsedTimer());
    }

    @Test
    public void bitmapFactoryKeepsPlainAndAntialiasedRendersApart() {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        DEBitmapFactory factory = DEBitmapFactory.getInstance();
        // The same asset at the same scale, rendered through each method, must give two distinct
        // pixmaps.
        assertNotSame(factory.createPixmapFromSVG(assets, "common/Nar2.svg", 1f),
                factory.createPixmapFromSVG_NA(assets, "common/Nar2.svg", 1f));
    }

    @Test
    public void pressedPictureButtonShowsItsCircleAndAShrunkCentredCaption() {
        DEPictureButton circled = new DEPictureButton(100, 100, 1f);
        circled.setShowCircleOnDown(true);
        circled.setDown(true);
        // With the circle enabled and the button pressed, the centre pixel must differ from the
        // plain pressed fill.
        assertNotEquals(0xFF868686, ((AndroidPixmap) circled.pixmap).bitmap.getPixel(50, 50));

        DEPictureButton button = new DEPictureButton(200, 100, 1f);
        // A 60-high caption "H" on a 100-high button leaves room to measure how much the pressed
        // caption shrinks.
        button.setTextHeigth(60);
        button.setCaption("H");
        int[] up = captionBox(button);
        button.setDown(true);
        int[] down = captionBox(button);
        // centred where it stands when up, and 0.85 as high
        assertEquals((up[0] + up[2]) / 2f, (down[0] + down[2]) / 2f, 2);
        assertEquals((up[1] + up[3]) / 2f, (down[1] + down[3]) / 2f, 2);
        assertEquals(0.85f * (up[3] - up[1]), down[3] - down[1], 2);
    }

    /** Left, top, right and bottom of the caption's pixels (those darker than the frame). */
    private static int[] captionBox(DEPictureButton button) {
        Bitmap bitmap = ((AndroidPixmap) button.pixmap).bitmap;
        // Starts with an impossible box so that the first caption pixel sets all four edges. If no
        // pixel qualifies, the right edge stays -1 and the assertion below fails.
        int[] box = {bitmap.getWidth(), bitmap.getHeight(), -1, -1};
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 0; x < bitmap.getWidth(); x++)
                if (Color.red(bitmap.getPixel(x, y)) < 0x78) {
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.min(box[1], y);
                    box[2] = Math.max(box[2], x);
                    box[3] = Math.max(box[3], y);
                }
        assertTrue(box[2] >= 0);
        return box;
    }

    @Test
    public void labelDrawsItsRightBevelDownItsLastColumn() {
        // Builds a 40 x 30 label and compares column 39, rows 2 to 27, with its pixel in row 1;
        // any step in the bevel fails and names its row.
        Bitmap bitmap = ((AndroidPixmap) new DELabel(40, 30, "+", 1f).buildPixmap(Graphics.PixmapFormat.ARGB8888)).bitmap;
        // one straight line: each row of the last column as the first under the top bevel
        for (int y = 2; y < 28; y++)
            assertEquals("row " + y, bitmap.getPixel(39, 1), bitmap.getPixel(39, y));
    }
}
