package fenrovio.edu.studio4;

import android.graphics.Point;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collections;
import java.util.Stack;

public class Labyrint {
	
	private enum Maze {   // Richtingen waarin vanuit een vak bewogen kan worden
		Top(1, 0, -1), Bottom(2,0,1), Right(4,1,0), Left(8,-1,0);
	
		/**
		 * solveMaze also uses bits 4..7 as "already tried" marks: 16 Top, 32 Bottom, 64 Right, 128
		 * Left. A cell value of 0 means the generator has not visited it yet.
		 */
		private final int bit;    // Mogelijkheden over te bewegen staan in een int: Top = bit0, Bottom = bit1, Right = bit2 en Left = bit3
		private final int dx, dy;
		private Maze opposite;
		
		static {
			Top.opposite = Bottom;
			Bottom.opposite = Top;
			Right.opposite = Left;
			Left.opposite = Right;
		}
	
		Maze(int bit, int dx, int dy) {   // Constructor voor de vier typen
			this.bit = bit;
			this.dx = dx;
			this.dy = dy;
		}
	}

	public final int[][] maze;    // Labyrint tabel met muren en openingen
	/**
	 * After solveMaze this holds the cells from start up to, but not including, the end. It is
	 * empty if no route exists, and it is never cleared between calls.
	 */
	public final Stack<Point> paths = new Stack<>();	// Lijst van beginpunt naar eind punt
	private final int sizeX;
	private final int sizeY;
	private final int startPosX;
	private final int startPosY;


	public Labyrint(int x, int y,int startPosX,int startPosY) {
		this.sizeX=x;
		this.sizeY=y;
		this.startPosX = startPosX;
		this.startPosY = startPosY;
		// The maze is indexed [x][y]. The constructor carves the whole maze at once, starting from
		// the given start cell.
		maze = new int[sizeX][sizeY];
		
		generateMaze(this.startPosX, this.startPosY);
	}
	
	public int getSizeX ()
	{
		return sizeX;
	}
	public int getSizeY ()
	{
		return sizeY;
	}
	private static boolean between(int v, int upper) {   // Ligt v binnen 0 .. upper-1 ?
		return (v >= 0) && (v < upper);
	}
	
	/**
	 * Recursive depth-first carve. Each step opens the wall on both sides, so the bits of two
	 * neighbours always agree. The recursion can go as deep as sizeX*sizeY cells.
	 */
	private void generateMaze(int cx, int cy) {   // Genereer de hele Maze
		Maze[] dirs = Maze.values();
		// Arrays.asList is backed by dirs, so this shuffles dirs itself and each cell tries its
		// directions in random order.
		Collections.shuffle(Arrays.asList(dirs));
		for (Maze dir : dirs) {
			int nx = cx + dir.dx;
			int ny = cy + dir.dy;
			if (between(nx, sizeX) && between(ny, sizeY)
					&& (maze[nx][ny] == 0)) {
				maze[cx][cy] |= dir.bit;
				maze[nx][ny] |= dir.opposite.bit;
				generateMaze(nx, ny);
			}
		}
	}
	
	/**
	 * The search changes maze by setting the tried bits and never clears them. A second call
	 * starts with directions already marked as used.
	 */
	public void solveMaze(Point posStart, Point posEnd) {  // Los het labyrint op van start naar einde
		int cx,cy;
		
		cx = posStart.x;    // startpunt x,y ophalen
		cy = posStart.y;
		
		while ((cx != posEnd.x) | (cy != posEnd.y)) {
			if (((maze[cx][cy] & Maze.Top.bit) == Maze.Top.bit) && ((maze[cx][cy] & 16) == 0)) {   // Mogelijkheid Top ?
				maze[cx][cy] |= 16;     // Echo setzen
				if (between(cx, sizeX) && between(cy-1, sizeY)) {
					// Marking the neighbour's opposite side as tried stops the walk from stepping
					// straight back.
					maze[cx][cy-1] |= 32;     // Echo setzen
				}
				paths.push(new Point(cx,cy));
				cy --;   // De Y-as loopt bij X-Y Point naar het bositief
			} else if (((maze[cx][cy] & Maze.Bottom.bit) == Maze.Bottom.bit) && ((maze[cx][cy] & 32) == 0)) {   // Mogelijkheid Bottom ?
				maze[cx][cy] |= 32;     // Echo setzen
				if (between(cx, sizeX) && between(cy+1, sizeY)) {
					maze[cx][cy+1] |= 16;     // Echo setzen
				}
				paths.push(new Point(cx,cy));
				cy ++;   // De Y-as loopt bij X-Y Point naar het bositief
			} else if (((maze[cx][cy] & Maze.Right.bit) == Maze.Right.bit) && ((maze[cx][cy] & 64) == 0)) {   // Mogelijkheid Right ?
				maze[cx][cy] |= 64;     // Echo setzen
				if (between(cx+1, sizeX) && between(cy, sizeY)) {
					maze[cx+1][cy] |= 128;     // Echo setzen
				}
				paths.push(new Point(cx,cy));
				cx ++;
			} else if (((maze[cx][cy] & Maze.Left.bit) == Maze.Left.bit) && ((maze[cx][cy] & 128) == 0)) {   // Mogelijkheid Left ?
				maze[cx][cy] |= 128;     // Echo setzen
				if (between(cx-1, sizeX) && between(cy, sizeY)) {
					maze[cx-1][cy] |= 64;     // Echo setzen
				}
				paths.push(new Point(cx,cy));
				cx --;
			} else if (!paths.isEmpty() ) {
				// Backtrack
				Point p = paths.pop ();
				cx = p.x;
				cy = p.y;
			} else
			{
				break;   // Er is geen oplossing gevonden
			}
		}
	}	
}
