/**
 * Holds the game's fixed numbers and lookup tables as static fields that other classes read
 * directly. Several arrays run in parallel: the 11-entry per-kind tables share one index, and the
 * five-entry stage tables share a level index, so a row added to one needs a matching row in each
 * of its partners. GameWorld reads stageSprites by Main.flow.levelIndex - 1, then stage, then
 * spawn position.
 */
public class Layout
{

static final byte MAX_LIVES = 5;
static final int FRAME_MS = 30;
static final int START_DELAY = 20;
static final int MAX_COMBO = 4;
static final int FADE_STEPS = 50;
static final int LEVEL_TIME = 3000;
static final int HURRY_TIME = 2000;
static final int BONUS_TIME = 2500;
static final int ROW_COUNT = 5;
static final int ITEM_COUNT = 5;

static final int START_LIVES = 2;
static final int TRACK_COUNT = 4;
static final int TYPE_COUNT = 7;
static final int SCORE_STEP = 500;
static final int WALL_WIDTH = 3;
static final int LANE_COUNT = 3;
static final int SCORE_LIMIT = 7000;
static final int MAX_ENEMIES = 100;
static final int FLOOR_Y = 115;
static final int START_X = 70;
static final int EXIT_Y = 69;
static final int PAUSE_Y = 117;
static final int STAGE_HEIGHT = 41;
static final int CHAR_SIZE = 14;
static final int SPARK_COUNT = 4;
static final int SOUND_COUNT = 8;
static final int JUMP_COUNT = 4;
static int listBottom;
static int titleSlide[] = {51, -32, 3};

static int bounds[] = {44, 89, 136, 181};
static int columns[] = {55, 65, 110, 140};
/**
 * Each pair reads as a start and a length that abut the next pair: 0 + 38 gives 38, and 38 + 3
 * gives 41.
 */
static final int glyphMetrics[][] = {{0, 38}, {38, 3}, {41, 14}};
static int dialogCoords[] = {2, 208, 160, 165, 0};
static final int titleOffset[] = {35, 7};
static final int dialogOffsets[] = {54, 10};
static final int activeCounts[] = {3, 4, 4, 5, 2};
static final int charSize[] = {7, 8};
/**
 * These pairs are contiguous in the same way: {7, 5} starts where {0, 7} ends, and {12, 7} follows
 * at 7 + 5.
 */
static final int scoreDigitMetrics[][] = {{0, 7}, {7, 5}, {12, 7}, {19, 7}, {26, 7}, {33, 7}, {40, 7}, {47, 7}, {54, 7}, {61, 7}};
static final int hudSize[] = {13, 14};
static final int glyphSpacing[] = {2, 4};
static final int backgroundColors[] = {0xDAF9FF, 0xB7F1FF, 0xCAF7FF, 0xCDF1F5, 0x000000};
/**
 * This array and the other 11-entry arrays down to spriteSizes line up entry for entry, so one
 * index selects a column across all of them.
 */
static final int bonusCounts[] = {0, 2, 2, 1, 3, 5, 0, 0, 0, 0, 0};

static final int digitOffsets[] = {0, 4, 6, 10, 14, 18, 22, 26, 30, 34, 39};
static int scorePos[] = {130, 5};
static final int pointValues[] = {0, 0, 50, 30, 100, 150, 10, 0, 0, 0, 0};
static final int textLayouts[][] = {{1}, {1, 1}, {1, 1, 1}, {1, 2}, {2}, {2, 1}, {2, 1, 1}, {2, 1, 1, 1}};

static final long effectIntervals[] = {130, 230, 330, 430, 530, 630};

static final int defaultValues[] = {0, 12, 8, 6, 15, 6, 1, 0, 0, 0, 0};
/**
 * Per level, this gives the number of entries in that level's yScaleSets and slotPositions rows: 4,
 * 5, 4, 6 and 3.
 */
static final int backgroundCounts[] = {4, 5, 4, 6, 3};
static final int pauseDurations[] = {0, 0, 5000, 3000, 0, 0, 4000, 0, 0, 0, 0};
static final int moveIntervals[] = {0, 0, 1000, 800, 1500, 700, 700, 0, 0, 0, 0};
/**
 * Every non-empty row has 13 values that never rise from left to right, while rows 0 and 7 to 10
 * are empty.
 */
static final int frameDurations[][] = {new int[0], {200, 150, 100, 100, 100, 50, 50, 50, 50, 25, 25, 25, 25},
    {300, 200, 150, 100, 100, 100, 100, 100, 75, 75, 75, 75, 75}, {200, 150, 100, 50, 50, 50, 50, 50, 25, 25, 25, 25, 25},
    {500, 400, 300, 200, 200, 200, 200, 200, 100, 100, 100, 100, 100}, {500, 400, 300, 200, 200, 200, 200, 200, 100, 100, 100, 100, 100},
    {200, 150, 100, 50, 50, 50, 50, 50, 25, 25, 25, 25, 25}, new int[0], new int[0], new int[0], new int[0]};

static int scrollMargin = 70;
static int levelHeights[] = {250, 250, 250, 250, 263};
static final int repeats[] = {1, 1};
static final int activeBackgroundIndices[] = {0, 1, -1, 1, -1};
static final int waitFrames[] = {0, 0, 2, 1, 0, 0, 1, 0, 0, 0, 0};
static final int spawnOffsets[][] = {new int[0], {7, 3}, {7, 3}, {5, 3}, {10, 3}, {12, 3}, {0, 3}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
static final int digitWidths[] = {5, 3, 5, 5, 5, 5, 5, 5, 5, 5, 5};

static int hudPos[] = {5, 190, 30};

static final int yScaleSets[][] = {{40, 30, 20, 10}, {40, 35, 25, 20, 10},
    {40, 30, 20, 10}, {40, 35, 25, 20, 15, 10},
    {0, 10, 55}};
static final int slotPositions[][][] = {{{12, 60}, {0, 123}, {0, 118}, {0, 174}},
    {{150, 70}, {-1, 70}, {0, 154}, {106, 165}, {0, 195}}, {{15, 172}, {0, 150}, {0, 190}, {10, 10}},
    {{70, 180}, {0, 90}, {0, 155}, {0, 200}, {30, 225}, {5, 235}}, {{1, 0}, {0, 173}, {0, 55}}};
/**
 * Indexed by level, stage and spawn position, and every value must be an enemy type from 2 to 5,
 * because GameWorld counts it into typeCounts[value - 2] and picks images at value - 2. Level 1
 * has three stages, and the first spawns two type-2 enemies.
 */
static final byte stageSprites[][][] = {{{2, 2}, {3, 3}, {3, 4}}, {{3, 2}, {2, 3}, {3, 2, 4}}, {{2, 3, 3}, {3, 3}, {5, 2, 4}}, {{5, 3}, {3, 2}, {3, 2}, {3, 5}}, {{3, 2}, {3, 2}, {2, 5}, {3, 5}, {4, 3, 3}}};
static final int spriteSizes[][] = {new int[0], {24, 31, 18}, {24, 33, 18}, {20, 29, 18}, {30, 32, 19}, {25, 33, 22}, {10, 18, 13}, {9, 9, 0}, {10, 13, 0}, {0, 0, 0}, {10, 10, 0}};

/**
 * Holds one entry per kind, 11 in all, and entries 1 to 6 repeat the same four groups of rows.
 */
static final int animationFrames[][][][] = {{new int[0][]}, {{{1, 0}}, {{3, 300}, {4, 300}, {5, 0}}, {{2, 0}}, {{0, 0}}},
    {{{1, 0}}, {{3, 300}, {4, 300}, {5, 0}}, {{2, 0}}, {{0, 0}}},
    {{{1, 0}}, {{3, 300}, {4, 300}, {5, 0}}, {{2, 0}}, {{0, 0}}},
    {{{1, 0}}, {{3, 300}, {4, 300}, {5, 0}}, {{2, 0}}, {{0, 0}}},
    {{{1, 0}}, {{3, 300}, {4, 300}, {5, 0}}, {{2, 0}}, {{0, 0}}},
    {{{1, 0}}, {{3, 300}, {4, 300}, {5, 0}}, {{2, 0}}, {{0, 0}}},
    {{{0, 200}, {1, 200}, {2, 200}, {3, 200}, {4, 200}, {-1, 0}}},
    {{{0, 1000}, {1, 200}, {2, 200}, {3, 0}}}, {new int[0][]}, {{{0, 0}}}};

}
