/*
 * Keeps up to five color substitution pairs in two parallel arrays and maps a color to its
 * replacement. Its equals and hashCode look only at the filled pairs, in order, so two instances
 * with the same pairs can stand in for each other as part of a cache key.
 */
package com.larvalabs.svgandroid;

public class SVGChangeColors {
	
	private int colorChangeCount = 0;
	private static int MAX_COLOR_CHANGE_COUNT = 5;
	
	/**
	 * searchColor[i] and replaceColor[i] form one pair, and only the indices below
	 * colorChangeCount hold pairs.
	 */
	private int[] searchColor;
	private int[] replaceColor;
	
	public SVGChangeColors() {
		searchColor = new int[MAX_COLOR_CHANGE_COUNT];
		replaceColor = new int[MAX_COLOR_CHANGE_COUNT];
		colorChangeCount = 0;
	}

    public SVGChangeColors(int fromColor, int toColor) {
        searchColor = new int[MAX_COLOR_CHANGE_COUNT];
        replaceColor = new int[MAX_COLOR_CHANGE_COUNT];

        colorChangeCount = 1;
        searchColor[0] = fromColor;
        replaceColor[0] = toColor;
    }

    @Override
    public boolean equals(Object o) {
        SVGChangeColors changeColors = (SVGChangeColors) o;
        if (colorChangeCount != changeColors.colorChangeCount)
        {
            return false;
        }
        else
        {
            // Pairs are compared in the order they were added, so A→B then C→D is not equal to C→D
            // then A→B.
            for (int i=0; i<colorChangeCount; i++)
            {
                if (searchColor[i] != changeColors.searchColor[i] || replaceColor[i] != changeColors.replaceColor[i])
                {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        for (int i=0; i<colorChangeCount; i++)
        {
            result = 31 * result + searchColor[i];
            result = 31 * result + replaceColor[i];
        }
        return result;
    }

	public void addColorChange(int from, int to) {
		// A pair past MAX_COLOR_CHANGE_COUNT throws before anything is stored or counted.
		if(colorChangeCount >= MAX_COLOR_CHANGE_COUNT) {
			throw new IndexOutOfBoundsException("SVGChangeColors: too much add color change.");
		}
		searchColor[colorChangeCount] = from;
		replaceColor[colorChangeCount] = to;
		colorChangeCount++;
	}
	
	/**
	 * The first pair whose search color matches wins, so with pairs A→B and A→C the color A maps
	 * to B. A color with no match, or any color when no pairs are set, comes back unchanged.
	 */
	public int handleColorChange(int color) {
		for(int i = 0; i < colorChangeCount; i++) {
			if(searchColor[i] == color) {
				return replaceColor[i];
			}
		}
		return color;
	}

}
