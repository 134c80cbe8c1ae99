package bot;

/**
 * Mutable holder for three integer coordinates, all starting at 0.
 */
public final class Coord3D {
  //<editor-fold desc="Constructors">
  public Coord3D() {
  }
  //</editor-fold>

  //<editor-fold desc="Fields">
  public int coordX;
  public int coordY;
  public int coordZ;
  //</editor-fold>
}
