/**
 * Holds fixed numeric tables as package-private static final fields, with no methods or logic of
 * its own, so every value here is read by other code in the same package. Ten arrays have exactly
 * ten slots: tileCoords, frameOffsets, speedTable, spawnWeights, rewardAmounts and the five int
 * arrays after it. In tileCoords, frameOffsets and speedTable, slot 0 is an empty array.
 */
public class GameTables {
    static final int minPlayers = 10;

    static final int timeoutMillis = 500;

    static final int cooldownTicks = 30;

    static final int[] seedOffsets = {31, -24, 3};

    static final int bufferSize = 8;

    static final int limit = 50;

    static final int upperBound = 100;

    static final int batchSize = 20;

    static final int defaultTimeout = 7000;

    static final int radius = 7;

    static final int capacity = 100;

    static final int retryCount = 5;

    static final int depth = 4;

    static final int threadCount = 4;

    static final int baseCounts = 0;

    static final byte shiftAmount = 5;

    static final int fadeSteps = 5;

    static final int[] gridSizes = {1, 1};

    static final int[] rangeBounds = {2, 4};

    static final int[] flagBits = {0, 128, 87, 120};

    static final int[] statValues = {54, 7};

    static final int[] dimensions = {128, 128};

    static final int[] sizePair = {4, 6};

    static final int[] ratios = {35, 5};

    static final int[] modeFlags = {3, 0};

    static final int[] deltaLimits = {-35, -15, -15, -5, -3, -20, -10, -10};

    /**
     * Read as start and length, each pair begins where the previous one ends: 0+29 gives 29, and
     * 29+3 gives 32.
     */
    static final int[][] layoutOffsets = {{0, 29}, {29, 3}, {32, 10}};

    static final int[] selectionIds = {13, 14};

    static final int[] thresholds = {80, 5};

    static final int[][] shapeTemplates = {{1}, {1, 1}, {1, 1, 1}, {1, 2}, {2}, {2, 1}, {2, 1, 1}, {2, 1, 1, 1}};

    /**
     * Same start-and-length chaining: 0+7=7, 7+5=12, 12+7=19, and the last pair, 61+7, reaches 68.
     */
    static final int[][] segmentRanges = {{0, 7}, {7, 5}, {12, 7}, {19, 7}, {26, 7}, {33, 7}, {40, 7}, {47, 7}, {54, 7}, {61, 7}};

    /**
     * Every row after the empty row 0 holds three values, and frameOffsets below has the same
     * ten-row count.
     */
    static final int[][] tileCoords = {
            new int[0], {18, 23, 14}, {18, 24, 15}, {15, 22, 14}, {22, 24, 15}, {19, 25, 17}, {7, 14, 9}, {7, 7, 0},
            {7, 9, 0}, {10, 10, 0}
    };

    static final int[][] frameOffsets = {
            new int[0], {7, 3}, {7, 3}, {5, 3}, {10, 3}, {12, 3}, {0, 3}, {0, 0}, {0, 0}, {0, 0}
    };

    static final int[][] offsetPairs = {{0, 17}, {0, 37}, {0, 20}, {0, 30}, {0, -20}};

    static final int[] colorPalette = {0xDAF9FF, 0xB7F1FF, 0xCAF7FF, 0xCDF1F5, 0x000000};

    /**
     * Each non-empty row holds 13 values that never increase from left to right; row 1, for
     * example, falls from 300 to 40. Rows 0, 7, 8 and 9 are empty, so reading any element of them
     * throws ArrayIndexOutOfBoundsException.
     */
    static final int[][] speedTable = {
            new int[0], {300, 250, 150, 150, 150, 75, 75, 75, 75, 40, 40, 40, 40},
            {450, 300, 225, 150, 150, 150, 150, 150, 100, 100, 100, 100, 100},
            {300, 250, 150, 75, 75, 75, 75, 75, 40, 40, 40, 40, 40},
            {750, 600, 450, 300, 300, 300, 300, 300, 150, 150, 150, 150, 150},
            {750, 600, 450, 300, 300, 300, 300, 300, 150, 150, 150, 150, 150},
            {300, 250, 150, 75, 75, 75, 75, 75, 40, 40, 40, 40, 40},
            new int[0],
            new int[0],
            new int[0]
    };

    /**
     * The five groups hold 3, 3, 3, 4 and 5 byte rows in turn, and each row has two or three
     * entries.
     */
    static final byte[][][] patternLayouts = {
            {{2, 2}, {3, 3}, {3, 4}}, {{3, 2}, {2, 3}, {3, 2, 4}}, {{2, 3, 3}, {3, 3}, {5, 2, 4}},
            {{5, 3}, {3, 2}, {3, 2}, {3, 5}}, {{3, 2}, {3, 2}, {2, 5}, {3, 5}, {4, 3, 3}}
    };

    /**
     * Nested four levels: slot, group, entry, then a two-value pair. Slots 1 to 6 are identical,
     * slot 0 holds a single empty group, and slot 7 ends with a pair whose first value is -1.
     */
    static final int[][][][] spawnWeights = {
            {new int[0][]},
            {{{1, 0}}, {{3, 300}, {4, 300}, {5, 0}}, {{2, 0}}, {{0, 0}}},
            {{{1, 0}}, {{3, 300}, {4, 300}, {5, 0}}, {{2, 0}}, {{0, 0}}},
            {{{1, 0}}, {{3, 300}, {4, 300}, {5, 0}}, {{2, 0}}, {{0, 0}}},
            {{{1, 0}}, {{3, 300}, {4, 300}, {5, 0}}, {{2, 0}}, {{0, 0}}},
            {{{1, 0}}, {{3, 300}, {4, 300}, {5, 0}}, {{2, 0}}, {{0, 0}}},
            {{{1, 0}}, {{3, 300}, {4, 300}, {5, 0}}, {{2, 0}}, {{0, 0}}},
            {{{0, 200}, {1, 200}, {2, 200}, {3, 200}, {4, 200}, {-1, 0}}},
            {{{0, 1000}, {1, 200}, {2, 200}, {3, 0}}},
            {{{0, 0}}}
    };

    static final int[] rewardAmounts = {0, 0, 5000, 3000, 0, 0, 4000, 0, 0, 0};

    static final int[] bonusCounts = {0, 0, 2, 1, 0, 0, 1, 0, 0, 0};

    static final int[] priceList = {0, 0, 1000, 800, 1500, 700, 700, 0, 0, 0};

    static final int[] damageValues = {0, 12, 8, 6, 15, 6, 1, 0, 0, 0};

    static final int[] stageCounts = {0, 2, 2, 1, 3, 5, 0, 0, 0, 0};

    static final int[] pointValues = {0, 0, 50, 30, 100, 150, 10, 0, 0, 0};

    /**
     * Eleven ascending entries, matching the eleven in durations. Neighbours differ by 4, except 6
     * minus 4 gives 2 and 39 minus 34 gives 5.
     */
    static final int[] pathOffsets = {0, 4, 6, 10, 14, 18, 22, 26, 30, 34, 39};

    static final int[] durations = {5, 3, 5, 5, 5, 5, 5, 5, 5, 5, 5};

    static final int[] triggerSettings = {2, 110, 25};

    /**
     * Six values rising by exactly 100 each, from 130 to 630.
     */
    static final long[] timestamps = {130L, 230L, 330L, 430L, 530L, 630L};
}
