/*
 * Static helpers for fixed-point trigonometry, integer square roots, random numbers, string
 * splitting, countdown formatting and resource loading. Angles are whole degrees and trig results
 * are scaled by 1024. cinitclone fills the sine table and the random source when the class loads.
 * buildTables must be called afterwards, before cos or atan2Angle is used, because it derives the
 * cosine and tangent tables from the sine table. clears nulls all tables and the random source.
 */
package bot.ai;

import app.core.*;
import app.core.main.MainCanvas;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

public final class MathUtil {

    // sine of 0..90 degrees, scaled by 1024
    private static short[] sinTable;
    /**
     * Cosine of 0..90 degrees, filled by buildTables by reading sinTable backwards.
     */
    private static short[] cosTable;
    // tangent of 0..90 degrees, scaled by 1024
    private static int[] tanTable;
    private static Random random;
    public static int classTag;

    static {
        Static.regClass(41);
        cinitclone();
    }

    public static void buildTables() {
        cosTable = new short[91];
        tanTable = new int[91];
        for (int i = 0; i <= 90; i++) {
            // cos(i) equals sin(90 - i), so the cosine table is the sine table reversed. Cosine is
            // 0 only at 90, where tangent is set to Integer.MAX_VALUE so the atan2 search always
            // finds an angle. Other tangents are sin << 10 / cos, scaled by 1024.
            cosTable[i] = sinTable[90 - i];
            if (cosTable[i] == 0) {
                tanTable[i] = Integer.MAX_VALUE;
            } else {
                tanTable[i] = (sinTable[i] << 10) / cosTable[i];
            }
        }
    }

    /**
     * Folds each quadrant onto the 0..90 table: 120 reads sinTable[60], 200 gives -sinTable[20],
     * and 300 gives -sinTable[60].
     */
    public static final int sin(int angle) {
        int i;
        if ((i = normalizeAngle(angle)) >= 0 && i < 90) {
            return sinTable[i];
        }
        if (i >= 90 && i < 180) {
            return sinTable[180 - i];
        }
        if (i >= 180 && i < 270) {
            return -sinTable[i - 180];
        }
        return -sinTable[360 - i];
    }

    /**
     * Uses the same folding as sin with cosine signs: 120 gives -cosTable[60], 200 gives
     * -cosTable[20], and 300 gives cosTable[60].
     */
    public static final int cos(int angle) {
        int i;
        if ((i = normalizeAngle(angle)) >= 0 && i < 90) {
            return cosTable[i];
        }
        if (i >= 90 && i < 180) {
            return -cosTable[180 - i];
        }
        if (i >= 180 && i < 270) {
            return -cosTable[i - 180];
        }
        return cosTable[360 - i];
    }

    /**
     * With x 0, returns 90 for positive y and 270 otherwise, including (0, 0). In all other cases
     * the ratio |y / x| scaled by 1024 is matched against tanTable, then moved into its quadrant.
     * For example, (-10, 10) gives ratio 1024, the first tangent reaching it is at 45, and x < 0
     * with y >= 0 turns that into 135.
     */
    public static final int atan2Angle(int x, int y) {
        if (x == 0) {
            if (y > 0) {
                return 90;
            }
            return 270;
        }
        int ratio = Math.abs((y << 10) / x);
        int j = 0;
        int angle = 0;
        // first angle whose tangent reaches the ratio
        while (j <= 90) {
            if (tanTable[j] >= ratio) {
                angle = j;
                break;
            }
            j++;
        }

        if (y >= 0 && x < 0) {
            angle = 180 - angle;
        }
        if (y < 0 && x < 0) {
            angle += 180;
        }
        if (y < 0 && x >= 0) {
            return 360 - angle;
        }
        return angle;
    }

    /**
     * Adds or subtracts 360 only once, so only inputs in -360..719 land in 0..359.
     */
    public static final int normalizeAngle(int angle) {
        if (angle >= 360) {
            angle -= 360;
        }
        if (angle < 0) {
            angle += 360;
        }
        return angle;
    }

    /**
     * Returns a value from min up to max - 1; Random.nextInt throws when max - min is not
     * positive.
     */
    public static int randomRange(int min, int max) {
        return min + random.nextInt(max - min);
    }

    // integer square root of the squared distance (Newton iteration)
    public static int distance(int x1, int y1, int x2, int y2) {
        int distSq;
        int guess;
        if ((distSq = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)) <= 0) {
            return 0;
        }
        if (distSq == 1) {
            return 1;
        }
        // Newton's method starts from (d + 1) / 2 and stops when successive guesses differ by at
        // most 1, so the result can be one off the exact root. For points 3 and 4 apart, distSq is
        // 25 and the guesses go 13, 6, 5, returning 5. Coincident points give 0.
        guess = (distSq + 1) / 2;
        do {
            int prev = guess;
            guess = guess / 2 + distSq / (guess << 1);
            if (Math.abs(prev - guess) <= 1) {
                return guess;
            }
        } while (true);
    }

    /**
     * Returns a value from 0 to max - 1.
     */
    public static int randomInt(int max) {
        return random.nextInt(max);
    }

    /**
     * Integer.MIN_VALUE comes back negative because its negation overflows.
     */
    public static int abs(int value) {
        if (value > 0) {
            return value;
        }
        return -value;
    }

    /**
     * Undoes any translation so drawing uses screen coordinates, then resets the clip to the full
     * screen.
     */
    public static void centerCamera(GameGraphics g) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    /**
     * Recurses once per delimiter found and allocates the array at the last piece, once the total
     * count is known; each slot is filled on the way back. index is the slot for the first piece,
     * so callers pass 0. For example, "a,b,c" with "," gives {"a","b","c"}, and a trailing
     * delimiter adds an empty last piece.
     */
    public static String[] splitString(String text, String delimiter, int index) {
        int i;
        String[] arr;
        if ((i = text.indexOf(delimiter)) >= 0) {
            arr = splitString(text.substring(i + delimiter.length()), delimiter, index + 1);
        } else {
            arr = new String[index + 1];
            i = text.length();
        }
        arr[index] = text.substring(0, i);
        return arr;
    }

    /**
     * Returns "" once endTime + offset (milliseconds) has passed. Otherwise it shows the two
     * largest units, zero-padding the second: 3725 seconds gives "1h02m", 125 gives "2m05s", and 7
     * gives "07s".
     */
    public static String formatTimeLeft(long endTime, int offset) {
        long seconds = (endTime + offset - System.currentTimeMillis()) / 1000L;
        if (seconds <= 0L) {
            return "";
        }
        long days = 0L;
        long hours = 0L;
        long minutes = seconds / 60L;
        long secs = 0L;
        String result = "";
        if (seconds >= 86400L) {
            days = seconds / 86400L;
            hours = (seconds % 86400L) / 3600L;
        } else if (seconds >= 3600L) {
            hours = seconds / 3600L;
            minutes = (seconds % 3600L) / 60L;
        } else if (seconds >= 60L) {
            secs = seconds % 60L;
        } else {
            secs = seconds;
        }
        if (days > 0L) {
            if (days >= 10L) {
                if (hours < 1L) {
                    result = days + "d";
                } else if (hours < 10L) {
                    result = days + "d0" + hours + "h";
                } else {
                    result = days + "d" + hours + "h";
                }
            } else {
                if (hours < 1L) {
                    result = days + "d";
                } else if (hours < 10L) {
                    result = days + "d0" + hours + "h";
                } else {
                    result = days + "d" + hours + "h";
                }
            }
        } else if (hours > 0L) {
            if (hours >= 10L) {
                if (minutes < 1L) {
                    result = hours + "h";
                } else if (minutes < 10L) {
                    result = hours + "h0" + minutes + "m";
                } else {
                    result = hours + "h" + minutes + "m";
                }
            } else {
                if (minutes < 1L) {
                    result = hours + "h";
                } else if (minutes < 10L) {
                    result = hours + "h0" + minutes + "m";
                } else {
                    result = hours + "h" + minutes + "m";
                }
            }
        } else if (minutes > 0L) {
            if (minutes >= 10L) {
                if (secs >= 10L) {
                    result = minutes + "m" + secs + "s";
                } else {
                    result = minutes + "m0" + secs + "s";
                }
            } else {
                if (secs >= 10L) {
                    result = minutes + "m" + secs + "s";
                } else {
                    result = minutes + "m0" + secs + "s";
                }
            }
        } else {
            result = secs < 10L ? "0" + secs + "s" : secs + "s";
        }
        return result;
    }

    /**
     * Loads a classpath resource through the String class, so a path without a leading slash
     * resolves relative to java.lang. Returns null when the resource is missing.
     */
    public static DataInputStream openResource(String path) {
        DataInputStream stream = null;
        InputStream inputStream;
        if ((inputStream = "".getClass().getResourceAsStream(path)) != null) {
            stream = new DataInputStream(inputStream);
        }
        return stream;
    }

    /**
     * The right and bottom edges are exclusive: a point at rx + rw is outside.
     */
    public static boolean inRect(int x, int y, int rx, int ry, int rw, int rh) {
        if (x >= rx && x < rx + rw && y >= ry && y < ry + rh) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same Newton iteration as distance, taking a value that is already squared;
     * non-positive input gives 0.
     */
    public static int sqrt(int value) {
        if (value <= 0) {
            return 0;
        }
        if (value == 1) {
            return 1;
        }
        int prev = (value + 1) / 2;
        while (true) {
            int next = prev / 2 + value / (prev << 1);
            if (Math.abs(prev - next) <= 1) {
                return next;
            }
            prev = next;
        }
    }

    /**
     * Returns a Calendar fixed to the GMT+7 zone, whatever the device's zone is.
     */
    public static Calendar getGmt7Calendar() {
        return Calendar.getInstance(TimeZone.getTimeZone("GMT+7"));
    }

    /**
     * Seeds a new Random and sets classTag to 71; the cosine and tangent tables are left for
     * buildTables.
     */
    public static void cinitclone() {
        sinTable = new short[]{0, 18, 36, 54, 71, 89, 107, 125, 143, 160, 178, 195, 213, 230, 248, 265, 282, 299, 316, 333, 350, 367, 384, 400, 416, 433, 449, 465, 481, 496, 512, 527, 543, 558, 573, 587, 602, 616, 630, 644, 658, 672, 685, 698, 711, 724, 737, 749, 761, 773, 784, 796, 807, 818, 828, 839, 849, 859, 868, 878, 887, 896, 904, 912, 920, 928, 935, 943, 949, 956, 962, 968, 974, 979, 984, 989, 994, 998, 1002, 1005, 1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024, 1024};
        random = new Random();
        classTag = 71;
    }

    public static void clears() {
        sinTable = null;
        cosTable = null;
        tanTable = null;
        random = null;
        classTag = 0;
    }
}
