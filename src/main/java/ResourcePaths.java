/**
 * Holds static constants: resource directories and file extensions for images, sounds and text,
 * timing values in milliseconds, a set of byte flags, a table of two-int rows and a character set.
 */
public class ResourcePaths {

  static final String MUSIC_EXT = ".m";
  static final String IMAGE_EXT = ".png";
  /**
   * Several flags share values, e.g. FLAG_A and FLAG_J are both 1, so they cannot be told apart at
   * run time.
   */
  static final byte FLAG_A = 1;
  static final byte FLAG_B = 2;
  static final byte FLAG_C = 0;
  static final byte FLAG_D = 3;
  static final byte FLAG_E = 4;
  static final byte FLAG_F = 5;
  static final byte FLAG_G = 9;
  static final byte FLAG_H = 2;
  static final byte FLAG_I = 8;
  static final byte FLAG_J = 1;
  static final byte FLAG_K = 3;
  static final byte FLAG_L = 7;
  static final byte FLAG_M = 6;
  static final byte FLAG_N = 0;
  static final String TEXT_EXT = ".t";
  static final long FRAME_DELAY = 500;
  /**
   * FRAME_MS equals the 30 ms frame period that Main.run writes as a literal.
   */
  static final long FRAME_MS = 30;
  static final long TIMEOUT_MS = 100;
  static final long SHORT_MS = 20;

  /**
   * Each row holds two ints; SPRITE_COUNT below is a separate constant, not this table's length.
   */
  final static int[][] SPRITE_TABLE = { {
      -2, 2}
      , {
      0, 3}
      , {
      3, 3}
      , {
      6, 3}
      , {
      9, 3}
      , {
      12, 3}
      , {
      15, 3}
      , {
      18, 3}
      , {
      21, 3}
      , {
      24, 1}
      , {
      25, 3}
      , {
      28, 3}
      , {
      31, 3}
      , {
      34, 3}
      , {
      37, 3}
      , {
      40, 3}
      , {
      43, 3}
      , {
      46, 3}
      , {
      49, 3}
      , {
      52, 3}
      , {
      55, 3}
      , {
      58, 3}
      , {
      61, 3}
      , {
      64, 3}
      , {
      67, 3}
      , {
      70, 3}
      , {
      73, 3}
      , {
      76, 3}
      , {
      79, 1}
      , {
      80, 3}
      , {
      83, 3}
      , {
      86, 3}
      , {
      89, 3}
      , {
      92, 3}
      , {
      95, 3}
      , {
      98, 3}
      , {
      101, 3}
      , {
      104, 1}
      , {
      105, 1}
      , {
      106, 1}
      , {
      107, 1}
      , {
      108, 3}
      , {
      111, 1}
      , {
      112, 3}
      , {
      115, 5}
      , {
      120, 1}
      , {
      -1, 1}
      , {
      -73, 73}
  };
  static final int SPRITE_COUNT = 6;
  /**
   * Characters are stored as bytes in a fixed order, so a character's code is its index: space is
   * 0, 'A' is 1, 'Z' 26, '0' 27, '9' 36.
   */
  final static byte[] CHARSET = {
      ' ',
      'A',
      'B',
      'C',
      'D',
      'E',
      'F',
      'G',
      'H',
      'I',
      'J',
      'K',
      'L',
      'M',
      'N',
      'O',
      'P',
      'Q',
      'R',
      'S',
      'T',
      'U',
      'V',
      'W',
      'X',
      'Y',
      'Z',
      '0',
      '1',
      '2',
      '3',
      '4',
      '5',
      '6',
      '7',
      '8',
      '9',
      '.',
      ',',
      ':',
      ';',
      '-',
      '!',
      '?',
      'c',
      39, 's',
      'b'
  };
  /**
   * Directory strings start and end with a slash so a file name and extension can be appended
   * directly.
   */
  static final String IMAGE_DIR = "/img/";
  static final long TICK_MS = 20;
  static final long ONE_SECOND = 1000;
  static final String SOUND_DIR = "/snd/";
  static final String TEXT_DIR = "/txt/";
  static final long MEDIUM_MS = 150;
}
