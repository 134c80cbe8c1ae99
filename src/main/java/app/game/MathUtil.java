/*
 * Integer maths and small helpers: degree-based sine, cosine and arc tangent from lookup tables
 * scaled by 1024, integer square roots, random ranges, a rectangle test, a recursive string split,
 * a countdown formatter, resource opening and a GMT+7 calendar. cinitclone fills the sine table
 * and the random source. buildTanTable must run after cinitclone and before cos or atan2Deg,
 * because it derives the cosine and tangent tables from the sine table. clears drops every table.
 */
package app.game;

import app.core.*;
import app.core.main.GameView;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

public final class MathUtil {
    // Sine of 0..90 degrees, scaled by 1024
    private static short[] SIN_TABLE;
    /**
     * Cosine of 0..90 degrees scaled by 1024, which is the sine table read backwards.
     */
    private static short[] COS_TABLE;
    /**
     * Tangent of 0..90 degrees scaled by 1024, with Integer.MAX_VALUE at 90 where the cosine is 0.
     */
    private static int[] TAN_TABLE;
    private static Random random;
    public static int seedValue;

    static {
        Static.regClass(41);
        cinitclone();
    }

    /**
     * At 45 degrees the sine and cosine are both 724, giving (724 << 10) / 724 = 1024, which is
     * tan 45 = 1.0 in the same scale.
     */
    public static void buildTanTable() {
        COS_TABLE = new short[91];
        TAN_TABLE = new int[91];
        for (int idx = 0; idx <= 90; idx++) {
            COS_TABLE[idx] = SIN_TABLE[90 - idx];
            if (COS_TABLE[idx] == 0) {
                TAN_TABLE[idx] = Integer.MAX_VALUE;
            } else {
                TAN_TABLE[idx] = (SIN_TABLE[idx] << 10) / COS_TABLE[idx];
            }
        }
    }

    /**
     * Normalises the angle, then maps each quadrant onto the 0..90 table by symmetry. For example,
     * 150 reads SIN_TABLE[30] = 512 and 210 gives -512. The final return covers 270..359.
     */
    public static final int sin(int deg) {
        int angle = normalizeAngle(deg);
        if (angle >= 0 && angle < 90) {
            return SIN_TABLE[angle];
        }
        if (angle >= 90 && angle < 180) {
            return SIN_TABLE[180 - angle];
        }
        if (angle >= 180 && angle < 270) {
            return -SIN_TABLE[angle - 180];
        }
        return -SIN_TABLE[360 - angle];
    }

    /**
     * Uses the same quadrant mapping as sin but with cosine signs: 120 gives -COS_TABLE[60] = -512
     * and 300 gives 512. It reads COS_TABLE, which only buildTanTable fills.
     */
    public static final int cos(int deg) {
        int angle = normalizeAngle(deg);
        if (angle >= 0 && angle < 90) {
            return COS_TABLE[angle];
        }
        if (angle >= 90 && angle < 180) {
            return -COS_TABLE[180 - angle];
        }
        if (angle >= 180 && angle < 270) {
            return -COS_TABLE[angle - 180];
        }
        return COS_TABLE[360 - angle];
    }

    /**
     * Returns a whole-degree angle from 0 to 359 for the vector (dx, dy). A dx of 0 gives 90 for
     * positive dy and 270 otherwise, including dy 0. Otherwise |dy/dx| scaled by 1024 is matched
     * to the first table angle whose tangent is at least as large, then moved into its quadrant by
     * the signs. For example, dx -10 and dy 10 give a target of 1024, which first matches at 45,
     * so the result is 180 - 45 = 135.
     */
    public static final int atan2Deg(int dx, int dy) {
        if (dx == 0) {
            if (dy > 0) {
                return 90;
            }
            return 270;
        }
        int target = Math.abs((dy << 10) / dx);
        int angle = 0;
        for (int idx = 0; idx <= 90; idx++) {
            if (TAN_TABLE[idx] >= target) {
                angle = idx;
                break;
            }
        }
        if (dy >= 0 && dx < 0) {
            angle = 180 - angle;
        }
        if (dy < 0 && dx < 0) {
            angle += 180;
        }
        if (dy < 0 && dx >= 0) {
            angle = 360 - angle;
        }
        return angle;
    }

    /**
     * Adds or subtracts 360 only once, so results fall in 0..359 only for inputs from -360 to 719.
     * For example, 400 gives 40, but 800 gives 440.
     */
    public static final int normalizeAngle(int deg) {
        if (deg >= 360) {
            deg -= 360;
        }
        if (deg < 0) {
            deg += 360;
        }
        return deg;
    }

    /**
     * The result lies between min and max - 1. Random.nextInt throws when max is not greater than
     * min.
     */
    public static int randomRange(int min, int max) {
        return min + random.nextInt(max - min);
    }

    /**
     * Runs Newton's method on the squared distance and stops once two guesses differ by at most 1.
     * From (0,0) to (3,4) the sum is 25, and the guesses go 13, 6, 5, so the result is 5. A sum
     * that is zero or less returns 0.
     */
    public static int distance(int x1, int y1, int x2, int y2) {
        int delta = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
        if (delta <= 0) {
            return 0;
        }
        if (delta == 1) {
            return 1;
        }
        // Newton iteration for the integer square root
        int guess = (delta + 1) / 2;
        while (true) {
            int old = guess;
            guess = guess / 2 + delta / (guess * 2);
            if (Math.abs(old - guess) <= 1) {
                return guess;
            }
        }
    }

    public static int randomInt(int range) {
        return random.nextInt(range);
    }

    public static int abs(int v) {
        return v > 0 ? v : -v;
    }

    /**
     * Translates back by the current offsets to cancel any translation, then clips to the full
     * screen, so later drawing uses screen coordinates.
     */
    public static void centerCamera(GameGraphics g) {
        int tx = g.getTranslateX();
        int ty = g.getTranslateY();
        g.translate(-tx, -ty);
        g.setClip(0, 0, GameView.width, GameView.height);
    }

    /**
     * Each call finds the first delimiter and recurses on the rest with count one higher. The
     * deepest call, which finds no delimiter, allocates an array sized to the number of pieces,
     * and each level fills its own slot on the way back. Called with count 0, "a,b" split on ","
     * gives {"a", "b"}.
     */
    public static String[] splitString(String src, String delim, int count) {
        String[] parts;
        int idx = src.indexOf(delim);
        if (idx >= 0) {
            parts = splitString(src.substring(idx + delim.length()), delim, count + 1);
        } else {
            parts = new String[count + 1];
            idx = src.length();
        }
        parts[count] = src.substring(0, idx);
        return parts;
    }

    /**
     * Takes the whole seconds left until expireTime plus offset (both in milliseconds) and formats
     * them with at most two units, the second one zero-padded. For example, 90061 s gives "1d01h",
     * 3725 s gives "1h02m", 125 s gives "2m05s" and 7 s gives "07s". A zero hour or minute part is
     * dropped, so one day exactly gives "1d". Zero or less gives "".
     */
    public static String formatRemaining(long expireTime, int offset) {
        long remaining = ((expireTime + offset) - System.currentTimeMillis()) / 1000;
        if (remaining <= 0) {
            return "";
        }
        String result = "";
        long sec = remaining;
        long min = remaining / 60;
        long hr = 0;
        long day = 0;
        if (remaining >= 86400) {
            day = remaining / 86400;
            hr = (remaining % 86400) / 3600;
        } else if (remaining >= 3600) {
            hr = remaining / 3600;
            min = (remaining % 3600) / 60;
        } else if (remaining >= 60) {
            sec = remaining % 60;
        }
        if (day > 0) {
            if (day >= 10) {
                if (hr < 1) {
                    result = String.valueOf(day) + "d";
                } else if (hr < 10) {
                    result = String.valueOf(day) + "d0" + hr + "h";
                } else {
                    result = String.valueOf(day) + "d" + hr + "h";
                }
            } else {
                if (hr < 1) {
                    result = String.valueOf(day) + "d";
                } else if (hr < 10) {
                    result = String.valueOf(day) + "d0" + hr + "h";
                } else {
                    result = String.valueOf(day) + "d" + hr + "h";
                }
            }
        } else if (hr > 0) {
            if (hr >= 10) {
                if (min < 1) {
                    result = String.valueOf(hr) + "h";
                } else if (min < 10) {
                    result = String.valueOf(hr) + "h0" + min + "m";
                } else {
                    result = String.valueOf(hr) + "h" + min + "m";
                }
            } else {
                if (min < 1) {
                    result = String.valueOf(hr) + "h";
                } else if (min < 10) {
                    result = String.valueOf(hr) + "h0" + min + "m";
                } else {
                    result = String.valueOf(hr) + "h" + min + "m";
                }
            }
        } else if (min > 0) {
            if (min >= 10) {
                if (sec >= 10) {
                    result = String.valueOf(min) + "m" + sec + "s";
                } else {
                    result = String.valueOf(min) + "m0" + sec + "s";
                }
            } else {
                if (sec >= 10) {
                    result = String.valueOf(min) + "m" + sec + "s";
                } else {
                    result = String.valueOf(min) + "m0" + sec + "s";
                }
            }
        } else {
            result = sec < 10 ? "0" + sec + "s" : String.valueOf(sec) + "s";
        }
        return result;
    }

    /**
     * Looks the path up through String's Class object and wraps the stream. A missing resource
     * gives null instead of a stream.
     */
    public static DataInputStream openResource(String path) {
        DataInputStream dis = null;
        InputStream is = "".getClass().getResourceAsStream(path);
        if (is != null) {
            dis = new DataInputStream(is);
        }
        return dis;
    }

    /**
     * The left and top edges count as inside and the right and bottom edges do not, so a 10-wide
     * rectangle at x 0 covers 0..9.
     */
    public static boolean inRect(int px, int py, int rx, int ry, int rw, int rh) {
        if (px >= rx && px < rx + rw && py >= ry && py < ry + rh) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same Newton step as distance, stopping when two successive estimates differ by at
     * most 1. Inputs of zero or less give 0.
     */
    public static int isqrt(int n) {
        if (n <= 0) {
            return 0;
        }
        if (n == 1) {
            return 1;
        }
        int guess = (n + 1) / 2;
        while (true) {
            int next = guess / 2 + n / (guess * 2);
            if (Math.abs(guess - next) <= 1) {
                return next;
            }
            guess = next;
        }
    }

    /**
     * Gives a calendar in the fixed GMT+7 zone, whatever the device's own zone is.
     */
    public static Calendar getGmt7Calendar() {
        TimeZone tz = TimeZone.getTimeZone("GMT+7");
        return Calendar.getInstance(tz);
    }

    /**
     * Sets only the sine table, the random source and seedValue; the cosine and tangent tables
     * still need buildTanTable.
     */
    public static void cinitclone() {
        SIN_TABLE = new short[]{0, 18, 36, 54, 71, 89, 107, 125, 143, 160, 178, 195, 213, 230, 248, 265, 282, 299, 316, 333,
                350, 367, 384, 400, 416, 433, 449, 465, 481, 496, 512, 527,
                543, 558, 573, 587, 602, 616, 630, 644, 658, 672, 685, 698,
                711, 724, 737, 749, 761, 773, 784, 796, 807, 818, 828, 839,
                849, 859, 868, 878, 887, 896, 904, 912, 920, 928, 935, 943,
                949, 956, 962, 968, 974, 979, 984, 989, 994, 998, 1002, 1005,
                1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024, 1024};
        random = new Random();
        seedValue = 71;
    }

    /**
     * After this, the trig and random helpers need cinitclone and buildTanTable to run again
     * before use.
     */
    public static void clears() {
        SIN_TABLE = null;
        COS_TABLE = null;
        TAN_TABLE = null;
        random = null;
        seedValue = 0;
    }
}
