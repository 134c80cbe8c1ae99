/*
 * Holds sprite placement data. The second constructor turns a type index from 0 to 6 into a fixed
 * sprite id and copies position, label, lifetime and visibility. Any other type leaves spriteId at
 * 0. No constructor sets priority, and the no-argument one leaves every field at its default.
 */
package bot;

// Maps a type index to a sprite id and holds placement data.
public final class SpriteDef {

    //<editor-fold desc="Constructors">
    public SpriteDef() {
    }

    public SpriteDef(int spriteType, int posX, int posY, String label, int lifetime, boolean visible) {
        switch (spriteType) {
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
            // Types outside 0 to 6 fall through here, so spriteId keeps its default of 0.
            default:
                break;
        }
        this.posX = posX;
        this.posY = posY;
        this.label = label;
        this.lifetime = lifetime;
        this.visible = visible;
    }
    //</editor-fold>

    //<editor-fold desc="Fields">
    public int spriteId;
    public int posX;
    public int posY;
    public String label;
    public boolean visible;
    public int lifetime;
    public int priority;
    //</editor-fold>
}
