package app.core;

/**
 * Mẫu vật phẩm do máy chủ gửi.
 */
public final class SpriteData {
    public int id;
    public String name;
    public int category;
    public boolean special;

    // Names the copies use.
    public boolean needsHeld;
    public boolean boss;
    public boolean friendly;
    public boolean quest;
    public int type;
    public int typeId;
}
