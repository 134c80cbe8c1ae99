/*
 * Holds a sprite's position, type number, label, value, extra value and visibility flag.
 */
package app.game;

public final class SpriteDef {
    public int x;
    public int y;
    public int typeId;
    public String label;
    public int value;
    public int extra;
    public boolean visible;

    public SpriteDef() {
    }

    /**
     * Kinds 0 to 6 each select a fixed typeId, and any other kind leaves typeId at 0. extra is not
     * set here.
     */
    public SpriteDef(int kind, int x, int y, String label, int value, boolean visible) {
        switch (kind) {
            case 0:
                typeId = 647;
                break;
            case 1:
                typeId = 1182;
                break;
            case 2:
                typeId = 1181;
                break;
            case 3:
                typeId = 643;
                break;
            case 4:
                typeId = 645;
                break;
            case 5:
                typeId = 676;
                break;
            case 6:
                typeId = 1119;
                break;
        }
        this.x = x;
        this.y = y;
        this.label = label;
        this.value = value;
        this.visible = visible;
    }
}
