package app.core;

/**
 * Mẫu vật phẩm do máy chủ gửi.
 */
public final class SpriteData {
    public int id;
    public String name;
    public int category;
    public boolean special;
}
