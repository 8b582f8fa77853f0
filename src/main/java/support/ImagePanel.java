package support;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Plain panel that draws one image read from a file, at its own size. FloodFill paints into the
 * image returned by getImage.
 */
public class ImagePanel extends JPanel {

    private BufferedImage image;
    public int width, height;

    public ImagePanel(String imageFileName) {
        image = Loader.readImage(imageFileName);
        width = image.getWidth();
        height = image.getHeight();
    }

    public BufferedImage getImage() {
        return image;
    }

    public Dimension getPreferredSize() {
        return new Dimension(width, height);
    }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.drawImage(image, 0, 0, null);
    }
}
