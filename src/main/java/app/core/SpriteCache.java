package app.core;

/**
 * Bảng mẫu vật phẩm theo mã.
 */
public final class SpriteCache {
    public static SpriteData[] items = new SpriteData[0];

    public static SpriteData get(short id) {
        return id >= 0 && id < items.length ? items[id] : null;
    }

    // Names the copies use.
    public static SpriteData create(short id) { return get(id); }
}
