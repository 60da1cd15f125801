/**
 * Holds shared constants: resource folder paths, file suffixes, error messages, timing values and
 * the table that maps character codes to glyph strips. charSet and glyphMetrics are parallel, with 80
 * entries each, so the position of a character code in charSet selects its pair in glyphMetrics.
 */
public class Glyphs
{

    public Glyphs()
    {
    }

    static final String TEXT_PATH = "/txt/";
    static final String SOUND_PATH = "/snd/";   
    static final String IMAGE_PATH = "/img/";
    public static boolean laidOut = false;

    static final byte KIND_0 = 0;
    static final byte KIND_1 = 1;
    static final byte KIND_2 = 2;
    static final byte KIND_3 = 3;
    static final byte KIND_4 = 4;
    static final byte KIND_5 = 5;
    static final byte KIND_6 = 6;
    
    static final byte KIND_0b = 0;
    static final byte KIND_1b = 1;
    static final byte KIND_2b = 2;
    static final byte KIND_3b = 3;        

    static final byte KIND_7 = 7;
    static final byte KIND_8 = 8;
    static final byte KIND_9 = 9;
    static final byte KIND_10 = 10;
    static final long FRAME_TIME = 30; 

    /**
     * SHORT_TIME and LONG_TIME match the 20 ms and 150 ms intervals that TimerSprite.update uses
     * as literals.
     */
    static final long SECOND_MS = 1000;
    static final long STEP_TIME = 100;
    static final long TICK_TIME = 20;
    static final long SHORT_TIME = 20;
    static final long LONG_TIME = 150;    
    static final long RETRY_DELAY = 500;    
    static final int COLUMNS = 6;
    static final String ERR_OPEN = "Can't open file";
    static final String ERR_DATA = "Can't get data from file";
    static final String ERR_MEMORY = "Out of memory";
    static final String EXT_T= ".t";
    static final String EXT_A= ".a";
    static final String EXT_M= ".m";
    static final String EXT_PNG= ".png";
    // Character codes in the order of the glyph table
    static final byte charSet[] =
    {32, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86,
     87, 88, 89, 90, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 46, 44, 58, 59, 45, 33, 63, 99, 39, 115, 98, -128,
     -127, -126, -125, -124, -123, -122, -121, -120, -119, -118, -117, -116, -115, -114, -113, -112, -111, -110,
     -109, -108, -107, -106, -105, -104, -103, -102, -101, -100, -99, -98, -97};
    /**
     * Consecutive pairs read as a start and a width that abut: I (code 73, entry 9) is {24, 1},
     * and J follows at {25, 3}. Later entries reuse earlier starts such as {0, 3}, so some codes
     * share a strip.
     */
    static final short glyphMetrics[][] =  
    {{-2, 2}, {0, 3}, {3, 3}, {6, 3}, {9, 3}, { 12, 3}, { 15, 3}, 
     {18, 3}, {21, 3}, {24, 1}, {25, 3}, {28, 3}, {31, 3}, {34, 3}, 
     {37, 3}, {40, 3}, {43, 3}, {46, 3}, {49, 3}, {52, 3}, {55, 3}, 
     {58, 3}, {61, 3}, {64, 3}, {67, 3}, {70, 3}, {73, 3}, {76, 3}, 
     {79, 1}, {80, 3}, {83, 3}, {86, 3}, {89, 3}, {92, 3}, {95, 3},
     {98, 3}, {101, 3}, {104, 1}, {105, 1}, {106, 1}, {107, 1}, 
     {108, 3}, {111, 1}, {112, 3}, {115, 5}, {120, 1}, {-1, 1}, 
     {-73, 0x49}, {0, 3}, {121, 3}, {3, 3}, {124, 3}, {9, 3}, 
     {12, 3}, {127, 5}, {132, 3}, {135, 3}, {138, 3}, {28, 3}, 
     {141, 3}, {34, 4}, {21, 3}, {40, 3}, {144, 3}, {43, 3}, 
     {6, 3}, {55, 3}, {147, 3}, {150, 5}, {67, 3}, {155, 4},
     {159, 3}, {162, 5}, {162, 6}, {168, 4}, {169, 4}, {169, 3},
     {173, 3}, {176, 5}, {181, 3}};
    /**
     * The third column steps by 13 or 14 from 90 to 171 and is the same in charPositions, so only
     * the first two columns differ between the two tables.
     */
    static int charOffsets[][] =
    {{-10, 1, 90}, {-13, 4, 104}, {-6, 0, 117}, {-10, 2, 131}, {6, -14, 144}, {-4, -5, 158},
     {8, -16, 171}};
    static int charPositions[][] =
    {{-10, 1, 90}, {-10, 1, 104}, {-10, 1, 117}, {-10, 1, 131}, {-10, 1, 144}, {-10, 1, 158},
     {-10, 1, 171}};
    static int centerX = 65;
    static int boxHeight = 9;
    static int boxOffset = 41;
    static int cursorX = 57;
    /**
     * Equals the third value of the first row in charOffsets and charPositions.
     */
    static int titleY = 90;
}
