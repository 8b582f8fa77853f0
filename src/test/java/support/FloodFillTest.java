/*
 * Draws a 40 by 30 red picture split by a white column at x = 20 and opens it in the FloodFill
 * tool on the event thread. The test then sets blue to 255 and clicks at (5, 5), and checks that
 * only the left side turns blue. Through Dialogs it saves both a normal PNG and a scaled one,
 * where dialogs.file names the output and .png is added to the name.
 */
package support;

import static gui.Dialogs.click;
import static gui.Dialogs.field;
import static gui.Dialogs.onEdt;
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

import gui.Dialogs;

/**
 * The map colouring tool fills the clicked region up to the walls and saves the picture.
 */
public class FloodFillTest {

    @Test
    public void clickFillsTheRegionUpToTheWhiteLineAndSaveWritesPng() throws Exception {
        File dir = Files.createTempDirectory("flood.dir").toFile();
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                image.setRGB(x, y, x == 20 ? Color.WHITE.getRGB() : Color.RED.getRGB());
            }
        }
        File png = new File(dir, "map.png");
        ImageIO.write(image, "png", png);

        Dialogs dialogs = new Dialogs();
        FloodFill tool = onEdt(() -> {
            FloodFill f = new FloodFill(png.getPath());
            f.buildUI();
            f.pack();
            f.setVisible(true);
            return f;
        });
        ImagePanel map = field(tool, "map");
        JTextField blue = field(tool, "blueField");
        onEdt(() -> {
            blue.setText("255");
            // setText does not fire focus listeners, so focusLost is called directly to make the
            // tool read the new value.
            for (FocusListener l : blue.getFocusListeners()) {
                l.focusLost(new FocusEvent(blue, FocusEvent.FOCUS_LOST));
            }
            // A single left click at (5, 5) falls inside the left region.
            map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            return null;
        });
        assertEquals("255", ((JLabel) field(tool, "integerColValue")).getText());
        assertEquals("1", ((JLabel) field(tool, "territoryIDValue")).getText());
        BufferedImage filled = map.getImage();
        // Opposite corners of the left region are filled. The pixel on the white line reads 0, and
        // the right side keeps its original red.
        assertEquals(0x0000FF, filled.getRGB(0, 0) & 0xFFFFFF);
        assertEquals(0x0000FF, filled.getRGB(19, 29) & 0xFFFFFF);
        assertEquals(0, filled.getRGB(20, 10) & 0xFFFFFF);
        assertEquals(Color.RED.getRGB(), filled.getRGB(21, 10));

        dialogs.file = new File(dir, "coloured");
        click(tool, "Save");
        assertEquals(0x0000FF, ImageIO.read(new File(dir, "coloured.png")).getRGB(3, 3) & 0xFFFFFF);
        dialogs.file = new File(dir, "big");
        click(tool, "Save Scaled");
        // Save Scaled writes the picture at twice its size, so the 40-pixel width becomes 80.
        assertEquals(80, ImageIO.read(new File(dir, "big.png")).getWidth());
        dialogs.stop();
    }
}
