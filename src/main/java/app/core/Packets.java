/*
 * Packs an attack route into one byte message and sends it to the network under code 14; sendPath,
 * sendTargets and sendTargetPositions forward to the same method.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Packets {
    /**
     * Gửi lộ trình đánh: điểm đầu rồi các điểm kế tiếp.
     */
    public static void sendRoute(ObjectList path, Point start, int flags) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream msg = new DataOutputStream(buffer);
        try {
            // Layout, big-endian: flags, then start x and y as 4-byte ints, then a one-byte count,
            // then 8 bytes per point; two points give 4+4+4+1+16 = 29 bytes.
            msg.writeInt(flags);
            msg.writeInt(start.x);
            msg.writeInt(start.y);
            msg.writeByte(path.size());
            for (int i = 0; i < path.size(); i++) {
                Point p = (Point) path.elementAt(i);
                msg.writeInt(p.x);
                msg.writeInt(p.y);
            }
        } catch (IOException e) {
        }
        Network.instance().write(14, buffer.toByteArray());
    }

    // Names the copies use.
    public static void sendPath(ObjectList path, Point start, int flags) { sendRoute(path, start, flags); }
    public static void sendTargets(ObjectList path, Point start, int flags) { sendRoute(path, start, flags); }
    public static void sendTargetPositions(ObjectList path, Point start, int flags) { sendRoute(path, start, flags); }
}
