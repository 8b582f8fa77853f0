/*
 * Paints a map whose territory pixels are recoloured on every repaint, either by owner colour or
 * by continent colour. The constructor loads the map, name-caption and border images, and exits
 * the process if any of them fails to load. paint() rewrites mapImage from the game's
 * pixel-to-territory grid, then draws it scaled, then the optional border and caption overlays,
 * then army counts and capital markers. The shared scale factor drives the preferred size, the
 * painted image size and the placement of the army text.
 */
package map;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import risk.Game;
import risk.Territory;

public class ImagePanel extends JPanel {

  /**
   * Mutated in place by colorTerritories, so the loaded pixels of territory areas do not survive
   * the first paint.
   */
  private BufferedImage mapImage;
  private BufferedImage namesImage;
  private BufferedImage borders;

  private boolean captions = false;
  private boolean borderLines = true;

  private int width, height;
  private double scale = 1;

  private Game game;

  private Dimension[] dimArray;

  private String[] paths;

  // View Options : First Option is Default Mode;
  public static final int SHOW_OWNED_TERRITORIES = 0;
  public static final int SHOW_CONTINENTS = 1;

  private int viewOption = SHOW_OWNED_TERRITORIES;

  /**
   * Indexed directly by continent ID, so continent IDs must lie in 0..5 or the lookup throws.
   */
  private Color[] continentColours = {
      Color.WHITE, Color.GREEN, Color.DARK_GRAY, Color.YELLOW,
      Color.ORANGE, Color.CYAN
  };

  public ImagePanel(String imageSrc, String namesImageSrc,
      String bordersSrc, Game g, double[] scales) {

    try {
      File f = new File(imageSrc);
      mapImage = ImageIO.read(f);
      namesImage = ImageIO.read(new File(namesImageSrc));
      borders = ImageIO.read(new File(bordersSrc));
      width = mapImage.getWidth(null);
      height = mapImage.getHeight(null);

      game = g;
      paths = new String[] { imageSrc, namesImageSrc, bordersSrc };

      // One preset size per scale factor, truncated by the cast; for example, width 1000 at scale
      // 0.75 gives 750.
      dimArray = new Dimension[scales.length];
      for (int i = 0; i < scales.length; i++) {
        dimArray[i] = new Dimension((int) (width * scales[i]), (int) (height * scales[i]));
      }

    } catch (IOException e) {
      System.out.println("Image could not be read");
      System.exit(1);
    }
  }

  /**
   * Alpha is dropped; 0xFF336699 gives {51, 102, 153}.
   */
  public int[] IntToRGB(int color) {
    int[] rgb = new int[3];
    rgb[0] = (color & 0x00ff0000) >> 16;
    rgb[1] = (color & 0x0000ff00) >> 8;
    rgb[2] = color & 0x000000ff;
    return rgb;
  }

  public BufferedImage getImage() {
    return mapImage;
  }

  public double getScale() {
    return scale;
  }

  public void setScale(double s) {
    scale = s;
  }

  public void changeView(int opt) {
    viewOption = opt;
  }

  public int getView() {
    return viewOption;
  }

  public boolean captionsSelected() {
    return captions;
  }

  public String[] getPaths() {
    return paths;
  }

  public boolean borderLinesSelected() {
    return borderLines;
  }

  public Dimension[] getDimArray() {
    return dimArray;
  }

  public Dimension getPreferredSize() {
    int scaleWidth = (int) (width * scale);
    int scaleHeight = (int) (height * scale);
    return new Dimension(scaleWidth, scaleHeight);
  }

  public void setNames(boolean b) {
    captions = b;
  }

  public void setBorderLines(boolean b) {
    borderLines = b;
  }

  /**
   * Recolouring must come first so the scaled draw shows the current ownership, and the overlays
   * and text are drawn afterwards so they sit on top.
   */
  public void paint(Graphics g) {
    int scaleWidth = (int) (width * scale);
    int scaleHeight = (int) (height * scale);

    colorTerritories();
    g.drawImage(mapImage, 0, 0, scaleWidth, scaleHeight, null);

    if (borderLines) {
      g.drawImage(borders, 0, 0, scaleWidth, scaleHeight, null);
    }
    if (captions) {
      g.drawImage(namesImage, 0, 0, scaleWidth, scaleHeight, null);
    }
    // drawing text and circle for army and capital
    Graphics2D gr = (Graphics2D) g;
    drawArmies(gr);
  }

  // the x and y coordinates taken hold of are the x and y coordinates of the
  // unscaled image
  public void drawArmies(Territory t, Graphics2D gr) {
    int x = t.getCoord().x;
    int y = t.getCoord().y;
    Point p = getUnScaledCoords(x, y);
    x = p.x;
    y = p.y;
    gr.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    Font bigFont = new Font("Serif", Font.BOLD, 20);
    Composite c = AlphaComposite.getInstance(
        AlphaComposite.SRC_OVER, 1f);
    gr.setComposite(c);
    gr.setFont(bigFont);

    int color;
    // Uses the same colour choice as colorTerritory, so the brightness test matches the fill under
    // the text.
    if (viewOption == ImagePanel.SHOW_OWNED_TERRITORIES) {
      color = t.getColor();
    } else { // views by continent
      color = continentColours[t.getContinentID()].getRGB();
    }

    // getting the brightness of the original image pixel
    int[] rgb = IntToRGB(color);
    // HSB brightness is the largest channel divided by 255: yellow (255,255,0) gives 1.0 and black
    // text, while dark grey (64,64,64) gives about 0.25 and white text.
    float[] hsb = Color.RGBtoHSB(rgb[0], rgb[1], rgb[2], null);
    float brightness = hsb[2];

    // drawing circle for capital regardless of how brightness goes
    if (t.isCapital()) {
      // With width 30 the circle spans x-10 to x+20 and y-20 to y+10, centred a little right of
      // and above the text baseline.
      int circleWidth = 30;
      int circleHeight = circleWidth;
      // circle is offset slightly from the army text position
      int newX = x - circleWidth / 2 + 5;
      int newY = y - circleHeight / 2 - 5;

      // using circle with black ring around it
      gr.setColor(Color.black);
      gr.setStroke(new BasicStroke(5f));
      // The fill with the same bounds covers the inner half of the 5-pixel stroke, leaving a thin
      // black outer ring.
      gr.drawOval(newX, newY, circleWidth, circleHeight);
      gr.setColor(new Color(t.getCapitalOwner().getColor()));
      gr.fillOval(newX, newY, circleWidth, circleHeight);

      // calculating brightness of capital owner player color
      rgb = IntToRGB(t.getCapitalOwner().getColor());
      // Text on a capital sits over the owner's filled circle, so the contrast is judged against
      // that colour instead.
      hsb = Color.RGBtoHSB(rgb[0], rgb[1], rgb[2], null);
      brightness = hsb[2];
    }

    if (brightness > 0.95f) {
      gr.setPaint(Color.black);
    } else {
      gr.setPaint(Color.white);
    }

    int army = t.getArmy();
    gr.drawString(String.valueOf(army), x, y);
  }

  /**
   * for each territory it gets the index(id) and then gets the Territory object
   * and then colors based on the viewoption
   */
  public void colorTerritories() {
    // The first grid index is passed as the x coordinate to setRGB and the second as y.
    byte[][] indices = game.getMapTerriIndices();

    // looping through every pixel of map image
    int height = indices.length;
    for (int x = 0; x < height; x++) {
      int width = indices[x].length;
      for (int y = 0; y < width; y++) {
        byte id = indices[x][y];
        // A value of -1 marks pixels that belong to no territory, and these keep their loaded
        // colour.
        if (id != -1) {
          Territory t = game.getTerritory(id);
          colorTerritory(viewOption, t, x, y);
        }
      }
    }
  }

  /**
   * An unrecognised option leaves the pixel unchanged.
   */
  private void colorTerritory(int opt, Territory t, int x, int y) {
    switch (opt) {
      case SHOW_OWNED_TERRITORIES:
        mapImage.setRGB(x, y, t.getColor());
        break;

      case SHOW_CONTINENTS:
        int continentIndex = t.getContinentID();
        Color col = continentColours[continentIndex];
        mapImage.setRGB(x, y, col.getRGB());

        break;

    }
  }

  // draw army circles on top of map image
  private void drawArmies(Graphics2D gr) {
    for (Territory t : game.getTerritories()) {
      drawArmies(t, gr);
    }
  }

  // will return x and y coords of the unscaled Image
  public Point getScaledCoords(int x, int y) {
    // Divides by scale, so at scale 2 the point (300,150) becomes (150,75).
    int x1 = (int) (x / scale);
    int y1 = (int) (y / scale);
    return new Point(x1, y1);
  }

  public Point getUnScaledCoords(int x, int y) {
    // Multiplies by scale, so at scale 2 the image point (150,75) becomes (300,150); drawArmies
    // uses it to place text on the scaled map.
    int x1 = (int) (x * scale);
    int y1 = (int) (y * scale);
    return new Point(x1, y1);
  }

  void addMouseListener(MouseAdapter mouseAdapter) {
    super.addMouseListener(mouseAdapter);
  }

  public void setGame(Game g) {
    game = g;
  }
}
