/*
 * Supplies the pin layouts for one scenario: fixed pin positions chosen by level, and randomly
 * picked exercise patterns that parsePattern turns into lists of colored grid items. Level 1
 * patterns are 9 characters laid out on 3 columns, and level 2 and 3 patterns are 25 characters
 * laid out on 5 columns. Letters A to F map to colors through a list that is shuffled afresh for
 * each parse, so the same pattern is colored differently each time, while X takes the next color
 * from a list the caller supplies. The constructor's level only affects getItem, and the caller
 * picks which exercise method to call.
 */
package fenrovio.edu.studio4;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Random;

public class Scen8Data {

    /**
     * Non-static inner class, so each item is bound to a Scen8Data instance; the field
     * initializers below can create items because they run with that instance available. gridCol
     * counts from 0 at the left and gridRow from 0 at the top, as parsePattern assigns them.
     */
    public class Scen8Item {
        public final PinColor pinColor;
        public final int gridCol;
        public final int gridRow;

        public Scen8Item(PinColor pinColor, int gridCol, int gridRow) {
            this.pinColor = pinColor;
            this.gridCol = gridCol;
            this.gridRow = gridRow;
        }
    }

    // fixed pin positions for level 1
    private final Scen8Item[] pins1 = {
            new Scen8Item( PinColor.pcRed,0, 0 ),
            new Scen8Item( PinColor.pcDarkBlue,1, 1 ),
            new Scen8Item( PinColor.pcYellow,2, 2 ),

            new Scen8Item( PinColor.pcGreen,1, 2 ),
            new Scen8Item( PinColor.pcLightBlue,2, 1 ),
            new Scen8Item( PinColor.pcOrange,2, 0 )
    };

    // fixed pin positions for the other levels
    private final Scen8Item[] pins2 = {
            new Scen8Item( PinColor.pcRed,1, 1 ),
            new Scen8Item( PinColor.pcDarkBlue,2, 2 ),
            new Scen8Item( PinColor.pcYellow,3, 3 ),

            new Scen8Item( PinColor.pcGreen,4, 4 ),
            new Scen8Item( PinColor.pcLightBlue,0, 0 ),
            new Scen8Item( PinColor.pcOrange,0, 4 )
    };

    /**
     * Each string is a 3 by 3 grid read row by row, so "AAABBBCCC" gives three rows of one color
     * each, and spaces leave cells empty. The last pattern is the only one using X, which colors
     * each cell from the list built in getLevel1Exercise rather than from the A to F colors.
     */
    private final String[] level1Data = {
            "ABCABCABC",
            "AAABBBCCC",
            "ABABBBABA",
            "ACCBACBBA",

            "A A B A A",
            " AAB ABB ",
            "A AA A A ",
            "ABAABABAB",
            "A  BA BBA",
            "AC BAC BA",
            "AAA BAB A",

            "XXXXXXXXX"
    };

    /**
     * Each string is a 5 by 5 grid read row by row. '.', space and '0' all leave a cell empty,
     * since none of them adds an item. getLevel3Exercise draws only from the first 38 entries,
     * while getLevel2Exercise draws from all of them.
     */
    private final String[] level23Data = {
            "ABDBAEE.ECD...DCE.ECABDBA",
            "  C   B C B   E D E   D  ",
            "  CDE  CDE  CDE  CDE  CDE",

            "  C B C B C B D B D B D  ",
            "  CDE   CDE   CDE   CDE  ",
            " BBB D   ED   ED   E CCC ",
            "AA CCAA CC     DD FFDD FF",
            "BA CBAA CC     DD FFBD FB",

            "..A..BCACB.CAC.BCABB..A..",
            " AAAAB BBBCC CCDDD DEEEE ",
            "ABCDEABCDEABFDEABCDEABCDE",

            "  B   B   BCCCC B     B  ",
            "AECDAF...BC.C.CB...FADCEA",
            "AECDAF...BC.C.CB...FADCEA",
            "ACBCABF.FDD.E.BBF.FDACBCA",
            "B.A.BEC.DEAD.CAEC.DEB.A.B",
            "BECEBD.A.D.F.A.D.F.DBECEB",
            "ACBCAD.F.DBF.EBD.E.DACBCA",

            "CA.ACC...CDA.AFEB.BEEB.BE",
            "AB.BAC.D.C.EDF.C.D.CAB.BA",
            "A.C.D.B.E.C.A.C.E.B.D.C.A",
            "A.B.F.EDC.BDDDB.CDE.F.B.A",
            ".FCA.BDEDBCE.ECBDEDB.ACF.",

            ".A.A.CCDBB.D.D.CCDBB.A.A.",

            "ABDBACE.DCE...DCE.DCABDBA",
            ".FEC.F.B.DEBABED.B.F.CEF.",

            "A.B.AF.E.C.FDC.F.E.CA.B.A",

            "AE.EA.DCC..DBC..DCC.AE.EA",
            ".DAD.EBCBFEC.CFEBCBF.DAD.",
            ".ACA.BF.DBC.E.CBD.FB.ACA.",
            "ACFCB.D.D.A.E.B.D.D.ACFCB",
            "A.F.ADC.CDE.B.FDC.CDA.E.A",

            "AFBCA.FED.B...B.DEF.ACBFA",
            "FB.BAC.D.CED.DEC.D.CAB.BF",
            "AE.BA..D..CCCCC..D..AB.EA",
            "A...ACECFC.BBB.DFDEDA...A",

            "AE.BACE.BC..D..CB.ECAB.EA",
            "A.B.AD.C.DBCACBD.C.DA.B.A",

            "A.B.AC.E.C.EDE.C.E.CA.B.A",
            "AE.EA.DCD..CBC..DCD.AE.EA",
            ".DAD.EBCBEAC.CAEBCBE.DAD.",

            ".ACA.BD.DBC.E.CBD.DB.ACA.",
            "ACBCA.D.D.B.E.B.D.D.ACBCA",
            "A.B.ADC.CDB.B.BDC.CDA.B.A",
            "ACBCA.DED.B...B.DED.ACBCA",

            "AB.BAC.D.CED.DEC.D.CAB.BA",
            "AB.BA..D..CCCCC..D..AB.BA",
            "A...ACCCCC.BBB.DDDDDA...A",

            "CA.ACC...CDA.ADEB.BEEB.BE",
            "AAAAABBBBBCCFCCDDDDDEEEEE",
            "  B   CCC DDDDD EEE   F  ",
            "AB.BACD.DC..D..CD.DCAB.BA",
            "AA0AABB0BBC0C0CD0D0D0EEE0",
            "0AAA0B0B0BC0C0CDD0DDEE0EE",
            "AA0AABB0BBCC0CCD0E0D0EEE0",
            ".AAA.B.A.BCC.CCDD.DDEE.EE",
            ".AAA..BBB..CCC.D.D.DEE.EE",
            "EA.AEE.B.E.BBB..CCC..DDD.",
            ".ABA.C.B.C.DBD.C.B.C.ABA.",
            ".B.B.A.D.ACCCCCA.D.A.B.B.",
            "ACCCA..C..BBBBB..D..ADDDA",
            ".CEC.D.B.DEBABED.B.D.CEC.",
            ".BAB..CAC.D.A.D.CAC..BAB.",
            "..A..DB.BDACACADB.BD..A..",
            "..A...CBC.ABBBA.CBC...A..",
            ".CAC.D...DB.A.BD...D.CAC.",
            "A...A.BCB..CAC..BCB.A...A",
            "AB.BAD.C.D.CAC.D.C.DAB.BA",
            "..A..DBCBDAC.CADBCBD..A..",
            ".BAB..C.C.ADBDA.C.C..BAB.",
            "..A..CBDBCAE.EACBDBC..A..",
            "..C..ABCBAD.C.DABCBA..C..",
            ".A.A..CEC.BBBBB.CEC..A.A.",
            ".A.A.BC.CB..A..BC.CB.A.A.",
            "A.B.AD.C.DBC.CBD.C.DA.B.A",
            "ADCDAB...BC.C.CB...BADCDA",
            "ACBCADF.FDB.E.BDF.FDACBCA",
            "B.A.BEC.CEAD.DAEC.CEB.A.B",
            "BECEBD.A.D.A.A.D.A.DBECEB",
            "ACBCAD.E.DBE.EBD.E.DACBCA",
            "AB.BAC.D.C.DDD.C.D.CAB.BA",
            "A.C.A.B.B.C.A.C.B.B.A.C.A",
            "A.B.A.CDC.BDDDB.CDC.A.B.A",
            ".ACA.BDEDBCE.ECBDEDB.ACA.",
            ".A.A.BCDCB.D.D.BCDCB.A.A."
    };

    private final int level;
    public Scen8Data(int level) {
        this.level = level;
    }

    /**
     * Picks from pins1 when level is 1 and from pins2 for any other level; both hold six items, so
     * itemNo must be 0 to 5 or the array access throws.
     */
    public Scen8Item getItem(int itemNo) {
        if( level == 1 )
            return pins1[itemNo];
        else
            return pins2[itemNo];
    }

    /**
     * Returns each PinColor from pcRed to pcOrange once, in random order. parsePattern reads
     * indices 0 to 5 of this list for A to F, so a pattern using F needs at least six colors in
     * that range.
     */
    private ArrayList<PinColor> getRandomColors() {
        ArrayList<PinColor> colors = new ArrayList<PinColor>();

        // all possible pin colors
        for (PinColor color : EnumSet.range(PinColor.pcRed,PinColor.pcOrange)) {
            colors.add(color);
        }

        // randomize
        Collections.shuffle(colors);

        return colors;
    }

    /**
     * Reads one character per cell, filling columns left to right and wrapping after nCols cells,
     * so with nCols 5 the character at index 7 lands at gridCol 2, gridRow 1. Every character
     * advances the position, even ones that add no item, so blank cells keep later pins in place.
     * colorlist is read only for X and may be null when the pattern has none.
     */
    private ArrayList<Scen8Item> parsePattern(String sPattern, int nCols, ArrayList<PinColor> colorlist) {
        int x = 0;
        int y = 0;
        // Starts at -1 so the first X, which increments before reading, takes entry 0.
        int colorIdx = -1;

        PinColor color;
        // Shuffled once per call, so within one exercise every A shares one color, every B
        // another, and no two letters share a color.
        ArrayList<PinColor> randColors = getRandomColors();

        // loop through pattern
        char[] charlist = sPattern.toCharArray();
        ArrayList<Scen8Item> items = new ArrayList<Scen8Item>();
        for( char c : charlist ) {
            switch ( c ) {
                case 'X':
                    colorIdx++;
                    items.add(new Scen8Item( colorlist.get(colorIdx), x, y ));
                    break;

                case 'A':
                    color = randColors.get(0);
                    items.add(new Scen8Item( color, x, y ));
                    break;

                case 'B':
                    color = randColors.get(1);
                    items.add(new Scen8Item( color, x, y ));
                    break;

                case 'C':
                    color = randColors.get(2);
                    items.add(new Scen8Item( color, x, y ));
                    break;

                case 'D':
                    color = randColors.get(3);
                    items.add(new Scen8Item( color, x, y ));
                    break;

                case 'E':
                    color = randColors.get(4);
                    items.add(new Scen8Item( color, x, y ));
                    break;

                case 'F':
                    color = randColors.get(5);
                    items.add(new Scen8Item( color, x, y ));
                    break;

                case '.':
                    // empty field, no pin
                    break;
            }

            // next column or row?
            if( x < nCols - 1 )
                x++;
            else {
                // Reached after the last column, when x equals nCols - 1.
                y++;
                x = 0;
            }
        }

        return items;
    }

    /**
     * Puts five copies of each color from pcRed to pcOrange into a list and shuffles it for the X
     * pattern; its nine cells take the first nine entries, so a color can repeat on the board. One
     * level 1 pattern is then picked uniformly at random.
     */
    public ArrayList<Scen8Item> getLevel1Exercise() {
        // get all possible pin colors
        ArrayList<PinColor> colorlist = new ArrayList<PinColor>();
        for( PinColor origcolor : EnumSet.range(PinColor.pcRed, PinColor.pcOrange) ) {
            for(int repeat=0; repeat < 5; repeat++) {
                colorlist.add( origcolor );
            }
        }

        // randomize sequence
        Collections.shuffle( colorlist );

        // chose an exercise
        int nIdx = new Random().nextInt( level1Data.length );
        return parsePattern( level1Data[nIdx], 3, colorlist );
    }

    public ArrayList<Scen8Item> getLevel2Exercise() {
        // null is passed for colorlist because none of these patterns contains X.
        int nIdx = new Random().nextInt( level23Data.length );
        return parsePattern( level23Data[nIdx], 5, null );
    }

    public ArrayList<Scen8Item> getLevel3Exercise() {
        // Only indices 0 to 37 can be drawn, on the same 5-column grid.
        int nIdx = new Random().nextInt( 38 );
        return parsePattern( level23Data[nIdx], 5, null );
    }

}
