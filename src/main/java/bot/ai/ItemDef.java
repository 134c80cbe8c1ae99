/*
 * Plain data for one item: position, label, value, visibility, and a sprite id chosen from the
 * item id. extra is never set by either constructor.
 */
package bot.ai;

public final class ItemDef {

    public int spriteId;
    public int x;
    public int y;
    public String label;
    public boolean visible;
    public int value;
    public int extra;

    public ItemDef() {
    }

    public ItemDef(int id, int x, int y, String label, int value, boolean visible) {
        // Only ids 0 to 6 map to a sprite; any other id leaves spriteId at 0.
        switch (id) {
            case 0:
                spriteId = 647;
                break;
            case 1:
                spriteId = 1182;
                break;
            case 2:
                spriteId = 1181;
                break;
            case 3:
                spriteId = 643;
                break;
            case 4:
                spriteId = 645;
                break;
            case 5:
                spriteId = 676;
                break;
            case 6:
                spriteId = 1119;
                break;
        }
        this.x = x;
        this.y = y;
        this.label = label;
        this.value = value;
        this.visible = visible;
    }
}
