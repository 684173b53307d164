package fenrovio.edu.studio4;

import static fenrovio.edu.studio4.GameDriver.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.hardware.Sensor;

import com.badlogic.androidgames.framework.Sound;

import fenrovio.edu.framework.DEButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp-land")
public class Scen1Test {
    // move buttons (design centres): up, down, left, right; the help button; the 3D toggle
    private static final float[][] MOVE = {{555, 150}, {555, 250}, {505, 200}, {606, 200}};
    private static final float HELP_X = 612, HELP_Y = 359, TOGGLE_X = 555, TOGGLE_Y = 33;

    private static Point mouse(Scen1Screen s) throws Exception {
        return new Point((Point) field(s, "mousePos"));
    }

    /** The pixels that the screen shows where the 3D toggle is. */
    private static int[] shown(GameDriver d, DEButton toggle) {
        int left = Math.round(d.x(d.designX(toggle.getLeft()))), top = Math.round(d.y(d.designY(toggle.getTop())));
        int width = Math.round(d.x(d.designX(toggle.getLeft() + toggle.getWidth()))) - left;
        int height = Math.round(d.y(d.designY(toggle.getTop() + toggle.getHeight()))) - top;
        int[] pixels = new int[width * height];
        d.capture().getPixels(pixels, 0, width, left, top, width, height);
        return pixels;
    }

    /** Moves (0 up, 1 down, 2 left, 3 right) from above the start cell out through the exit. */
    private static List<Integer> route(Scen1Screen s) throws Exception {
        int[][] maze = ((Labyrint) field(s, "labyrint")).maze;
        int n = maze.length, start = (int) field(s, "startPos"), target = (int) field(s, "targetPos");
        int[] bit = {1, 2, 8, 4}, dx = {0, 0, -1, 1}, dy = {-1, 1, 0, 0};
        int[][] from = new int[n * n][];
        from[start] = new int[]{-1, -1};
        ArrayDeque<Integer> queue = new ArrayDeque<>(List.of(start));
        while (!queue.isEmpty()) {
            int c = queue.poll(), x = c % n, y = c / n;
            for (int d = 0; d < 4; d++) {
                int nx = x + dx[d], ny = y + dy[d];
                if ((maze[x][y] & bit[d]) != 0 && nx >= 0 && ny >= 0 && nx < n && ny < n && from[ny * n + nx] == null) {
                    from[ny * n + nx] = new int[]{c, d};
                    queue.add(ny * n + nx);
                }
            }
        }
        LinkedList<Integer> moves = new LinkedList<>();
        for (int c = (n - 1) * n + target; from[c][0] != -1; c = from[c][0])
            moves.addFirst(from[c][1]);
        moves.addFirst(1);
        moves.addLast(1);
        return moves;
    }

    @Test
    public void levelOneMazeIsLedToTheCheeseThenANewMazeStarts() throws Exception {
        Sensor accelerometer = GameDriver.addAccelerometer();
        GameDriver d = GameDriver.startScenario(0, 1);
        Scen1Screen s = d.runUntil(Scen1Screen.class, 3000);
        d.run(100);
        Labyrint maze = (Labyrint) field(s, "labyrint");
        int start = (int) field(s, "startPos");
        List<Integer> moves = route(s);

        // help draws the route in red from the start cell on, then hides it again
        d.tap(HELP_X, HELP_Y);
        Point first = maze.paths.get(0), second = maze.paths.get(1);
        assertEquals(new Point(start, 0), first);
        assertEquals(0xFFFF0000, d.pixel(d.screenshot("scen1_help"), 98 + 23 * (first.x + second.x), 98 + 23 * (first.y + second.y)));
        d.run(3000);
        assertEquals(Boolean.FALSE, field(s, "showHelp"));

        // the 3D toggle shows on the grey background, and looks pressed while it is on; tilting
        // towards the player then drops the mouse into the maze
        DEButton toggle = (DEButton) field(s, "move3dButton");
        int[] off = shown(d, toggle);
        assertTrue(Arrays.stream(off).anyMatch(pixel -> pixel != 0xFF868686));
        d.tap(TOGGLE_X, TOGGLE_Y);
        assertFalse(Arrays.equals(off, shown(d, toggle)));
        GameDriver.sendSensorEvent(accelerometer, 0, 5, 9.8f);
        for (int t = 0; t < 1000 && mouse(s).y < 0; t += 20)
            d.run(20);
        GameDriver.sendSensorEvent(accelerometer, 0, 0, 9.8f);
        d.tap(TOGGLE_X, TOGGLE_Y);
        assertEquals(new Point(start, 0), mouse(s));

        // the next step by dragging one cell the same way, the rest with the move buttons
        int[] dx = {0, 0, -46, 46}, dy = {-46, 46, 0, 0};
        int drag = moves.get(1), next = moves.get(2);
        d.drag(180, 180, 180 + dx[drag], 180 + dy[drag]);
        assertEquals(2, ((List<?>) field(s, "mousesteps")).size());
        // a new drag starts from the finger's own cell: going down one cell on from where the last
        // one ended and moving 2 pixels inside that cell does not move the mouse
        float x = 180 + dx[drag] + dx[next], y = 180 + dy[drag] + dy[next];
        d.drag(x, y, x + 2, y + 2);
        assertEquals(2, ((List<?>) field(s, "mousesteps")).size());
        for (int move : moves.subList(2, moves.size()))
            d.tap(MOVE[move][0], MOVE[move][1]);
        assertEquals(5, mouse(s).y);

        d.run(200);
        d.screenshot("scen1_nar");
        d.runUntilState(s, "gsAnimateNarDone", 8000);

        // only scenario 1 is selected: a tap starts a new maze on this screen
        d.tap(300, 200);
        assertSame(s, d.screen());
        assertEquals(Scen1Screen.Gamestate.gsWaitOnInput, field(s, "gameState"));
        assertNotSame(maze, field(s, "labyrint"));
        assertEquals(-1, mouse(s).y);
        assertTrue(((List<?>) field(s, "mousesteps")).isEmpty());
        d.screenshot("scen1_next");
    }

    @Test
    public void wrongMoveFlashesTheMouseRedAndKeepsItInPlace() throws Exception {
        GameDriver d = GameDriver.startScenario(0, 1);
        Scen1Screen s = d.runUntil(Scen1Screen.class, 3000);
        d.run(100);
        int[] errors = {0};
        Sound errorSound = Assets.mouseError;
        Assets.mouseError = GameDriver.counting(errorSound, errors);
        try {
            Point above = mouse(s);
            // above the maze the mouse can only go down: left is refused
            d.tap(MOVE[2][0], MOVE[2][1]);
            assertEquals(1, errors[0]);
            assertEquals(Scen1Screen.Gamestate.gsAnimateMouse, field(s, "gameState"));
            d.run(60);
            int shown = d.pixel(d.screenshot("scen1_wrong"), 98 + 46 * above.x, 52);
            assertEquals(0xFFFF0000, shown);
            // no move is taken while it flashes
            d.tap(MOVE[1][0], MOVE[1][1]);
            assertEquals(above, mouse(s));

            d.run(1000);
            assertEquals(Scen1Screen.Gamestate.gsWaitOnInput, field(s, "gameState"));
            assertEquals(0xFFB3B3B3, d.pixel(d.capture(), 98 + 46 * above.x, 52));
            d.tap(MOVE[1][0], MOVE[1][1]);
            assertEquals(new Point(above.x, 0), mouse(s));
            assertEquals(1, errors[0]);
        } finally {
            Assets.mouseError = errorSound;
        }
    }
}
