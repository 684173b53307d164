package fenrovio.edu.studio4;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Maps a row-major grid index to a pixel point. The first and last columns and rows sit on the
 * edges of the inset rectangle.
 */
class ScreenMatrix {
    private final int cols;
    private final int rows;
    private final int glueHoriz;
    private final int glueVerti;
    private final Rect internalRect;

    /**
     * Make a matrix that spans the entire given panel.
     * Works for 'cols' equal or greater than 2, otherwise ArithmeticException
     * @param rect panel to span, inset in place
     * @param cols minimum of two columns
     * @param rows number of rows
     * @param glueHoriz horizontal glue in pixels between two columns
     * @param glueVerti vertical glue in pixels between two rows
     */
    public ScreenMatrix(Rect rect, int cols, int rows, int glueHoriz, int glueVerti) {
        this.cols = cols;
        this.rows = rows;
        this.glueHoriz = glueHoriz;
        this.glueVerti = glueVerti;
        // The caller's Rect is kept, not copied, and the inset below changes it for the caller
        // too.
        this.internalRect = rect;

        // inset such that element coordinates are exactly on the rectangle border.
        rect.inset( glueHoriz, glueVerti );
    }

    /**
     * Makes a matrix that is centered in the given panel.
     * Works for 'cols' equal or greater than 2, otherwise ArithmeticException
     * @param rect panel to center in, inset in place
     * @param cols number of columns
     * @param rows number of rows
     * @param glueHoriz horizontal distance in pixels between two columns
     * @param glueVerti vertical distance in pixels between two rows
     * @param center   just here for a different constructor signature
     */
    public ScreenMatrix(Rect rect, int cols, int rows, int glueHoriz, int glueVerti, boolean center) {
        this.cols = cols;
        this.rows = rows;
        this.glueHoriz = glueHoriz;
        this.glueVerti = glueVerti;
        this.internalRect = rect;

        // The inset leaves a width of exactly glueHoriz * (cols - 1). For example, width 300,
        // glueHoriz 50 and cols 3 give an inset of 100 per side, leaving 100, so the columns land
        // 50 apart.
        int horizInset = (rect.width() - this.glueHoriz * (cols - 1)) / 2;
        int vertiInset = (rect.height() - this.glueVerti * (rows - 1)) / 2;
        // inset such that the matrix is centered.
        rect.inset( horizInset, vertiInset );
    }

    /**
     * Number of columns in the matrix
     * @return cols
     */
    public int getCols() { return this.cols; }

    /**
     * Number of rows in the matrix
     * @return rows
     */
    public int getRows() { return this.rows; }

    /**
     * Returns a single element, sparsely filled array by index
     * Array index is row major
     * @param index
     * @return Point of the given index
     */
    public Point getElement(int index) {
        Point p = new Point();
        // Multiplying before dividing keeps the precision. For example, width 100, cols 3, index 2
        // gives 100 * 2 / 2 = 100. cols of 1 divides by zero. With a single row, every point lies
        // on the top edge.
        p.x = internalRect.left + internalRect.width() * (index % this.cols) / (this.cols - 1);
        if( this.rows > 1 )
            p.y = internalRect.top + internalRect.height() * (index / this.cols) / (this.rows - 1);
        else
            p.y = internalRect.top;
        return p;
    }

    /**
     * Returns a single element, sparsely filled array by row and column
     * @param row
     * @param col
     * @return Point with row, column
     */
    public Point getElement(int row, int col) {
        // Row-major: with 3 columns, row 1 col 2 is index 5.
        int index = row*this.cols + col;
        return getElement( index );
    }
}
