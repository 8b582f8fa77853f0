/*
 * Shows an image in a Swing window and flood-fills the region under each mouse click with a colour
 * typed into three RGB fields. The constructor loads the image, turns pure white pixels black and
 * wires the click handler. buildUI must then lay out the controls, after which main packs and
 * shows the frame. Each click runs a breadth-first fill that stops at pure black pixels and at
 * pixels recorded in the shared painted grid, and it writes straight into the panel's image. That
 * image can be saved as PNG, either as it is or scaled by two.
 */
package support;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Simple GUI for testing the flood fill algorithm
 * including antialiasing, image resizing, ...
 */
public class FloodFill extends JFrame{

    private String imageFileName;
    private ImagePanel map;

    private JTextField redField = new JTextField("0");
    private JTextField greenField = new JTextField("0");
    private JTextField blueField = new JTextField("0");
    private JLabel redLabel = new JLabel("Red");
    private JLabel greenLabel = new JLabel("Green");
    private JLabel blueLabel = new JLabel("Blue");
    private JLabel integerCol = new JLabel("Integer");
    private JLabel integerColValue = new JLabel("0");
    private JLabel territoryID = new JLabel("Territory ID");
    private JLabel territoryIDValue = new JLabel("0");
    private JButton save = new JButton("Save");
    private JButton saveScale = new JButton("Save Scaled");

    /**
     * Shared by every add call in buildUI and changed between them, so each component's cell
     * depends on the order of those calls; it starts at column 0, row 0 with a height of six rows
     * for the image panel.
     */
    private GridBagConstraints constr;

    byte[][] byteImage;
    /**
     * Static, so the count is shared by every FloodFill window; each click raises it and shows the
     * new value as the territory ID, so the first click shows 1.
     */
    public static int clicks = 0;
    //true where a pixel has already been filled
    boolean[][] painted;

    public FloodFill(String imageSrc){
        imageFileName = imageSrc;
        constr = new GridBagConstraints(0, 0, 1, 6, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
        setLayout(new GridBagLayout());

        map = new ImagePanel(imageFileName);
        map.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                onClick(evt);
            }
        });

        // coordsOK indexes this as [x][y] in image coordinates, so its first dimension must cover
        // the image width and its second the image height. It is never cleared, so a pixel filled
        // once is skipped by every later fill.
        painted = new boolean[map.width][map.height];

        // Makes pure white pixels black so they act as region borders, since fills stop only at
        // pure black; a near-white pixel such as 254,255,255 stays as it is and can be filled.
        whiteToBlack();
    }

    public void buildUI(){
        add(map, constr);
        map.setPreferredSize(map.getPreferredSize());
        // Only the image panel spans six rows; each label and field pair below takes one, filling
        // rows 0 to 5 of columns 1 and 2 beside it.
        constr.gridheight = 1;

        constr.gridx++;
        add(redLabel, constr);
        constr.gridx++;
        add(redField, constr);
        Dimension e = new Dimension(40, 20);
        redField.setPreferredSize(e);
        // Goes back to the label column before moving down a row; every later row repeats this
        // pattern.
        constr.gridx = 1;
        constr.gridy++;
        add(greenLabel, constr);
        constr.gridx++;
        add(greenField, constr);
        greenField.setPreferredSize(e);
        constr.gridx = 1;
        constr.gridy++;
        add(blueLabel, constr);
        constr.gridx++;
        add(blueField, constr);
        blueField.setPreferredSize(e);
        constr.gridx = 1;
        constr.gridy++;
        add(integerCol, constr);
        constr.gridx++;
        add(integerColValue, constr);
        integerColValue.setPreferredSize(new Dimension(200, 10));
        constr.gridx = 1;
        constr.gridy++;
        add(territoryID, constr);
        constr.gridx++;
        add(territoryIDValue, constr);
        constr.gridx = 1;
        constr.gridy++;
        add(save, constr);
        constr.gridx++;
        add(saveScale, constr);

        save.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveActionPerformed(evt);
            }
        });

        saveScale.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                saveScaleActionPerformed(evt);
            }
        });

        // Gaining focus selects the whole text so typing replaces it; losing focus re-reads all
        // three fields and refreshes the integer label, which also rewrites any invalid entry.
        redField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                colorFieldFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                colorFieldFocusLost(evt);
            }
        });
        greenField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                colorFieldFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                colorFieldFocusLost(evt);
            }
        });
        blueField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                colorFieldFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                colorFieldFocusLost(evt);
            }
        });
    }


    /**
     * Packs three channels into 0xRRGGBB with the alpha bits zero and no masking, so callers must
     * pass values from 0 to 255; for example 255,128,0 gives 16744448.
     */
    public static int RGBtoInt(int r, int g, int b){
        int rgb = 0;
        rgb = r;
        rgb = (rgb << 8) + g;
        rgb = (rgb << 8) + b;
        return rgb;
    }

    /**
     * Takes bits 16-23, 8-15 and 0-7 as red, green and blue; the alpha byte of an ARGB value from
     * getRGB is dropped, so the colour tests below ignore transparency.
     */
    public static int[] IntToRGB(int color){
        int[] rgb = new int[3];
        rgb[0] = (color & 0x00ff0000) >> 16;
        rgb[1] = (color & 0x0000ff00) >> 8;
        rgb[2] = color & 0x000000ff;
        return rgb;
    }

    private void selectText(JTextField field){
        field.selectAll();
    }

    private void onClick(java.awt.event.MouseEvent evt){
        int x = evt.getX();
        int y = evt.getY();
        // The fill colour is read from the fields at click time, so edits apply to the next click
        // even without a focus change.
        int colorBG = computeInteger();
        clicks++;
        territoryIDValue.setText(Integer.toString(clicks));
        // Prints the red, green and blue of the clicked pixel before it is filled.
        int[] pole = IntToRGB(map.getImage().getRGB(x, y));
        for(int i = 0; i<pole.length; i++){
            System.out.println(pole[i]);
        }
        FloodFill(x, y, colorBG);
    }

    /**
     * Breadth-first fill that checks each point only when it is dequeued, so a point may be queued
     * several times from different neighbours and out-of-bounds points are queued freely; the
     * painted check discards repeats. Only the four direct neighbours are followed, so a one-pixel
     * black line running diagonally still forms a closed border.
     */
    private void FloodFill(int x, int y, int colorBG){
        Queue<Point> queue = new LinkedList<Point>();
        BufferedImage image = map.getImage();

        Point p = new Point(x, y);
        queue.add(p);
        while (!queue.isEmpty()){
            Point point = queue.remove();
            x = point.x;
            y = point.y;
            if( coordsOK(x, y, image) ) {
                // If the fill colour is 0,0,0, the region becomes border pixels for later fills.
                image.setRGB(x, y, colorBG);
                queue.add(new Point(x + 1, y));
                queue.add(new Point(x - 1, y));
                queue.add(new Point(x, y + 1));
                queue.add(new Point(x, y - 1));
                painted[x][y] = true;
            }
        }
        map.repaint();
    }
    /**
     * Checks bounds against the given image, not against painted.
     */
    public boolean coordsIN(int x, int y, BufferedImage img){
        boolean ok = true;
        int width = img.getWidth();
        int height = img.getHeight();

        if(x<0 || y<0 || x >= width || y >= height){
            ok = false;
        }
        return ok;
    }
    /**
     * Rejects points outside the image, pure black pixels and pixels already in painted; the
     * bounds test runs first so that painted and getRGB are never indexed out of range.
     */
    public boolean coordsOK(int x, int y, BufferedImage img){
        boolean ok = true;

        if(coordsIN(x, y, img)){

            if(ok){
                int pixCol = img.getRGB(x, y);
                if (isBlack(pixCol) || (painted[x][y])) {
                    ok = false;
                }
            }
        }else{
            ok = false;
        }

        return ok;
    }

    /**
     * Compares only red, green and blue, so two values that differ only in alpha count as equal.
     */
    public static boolean equivalentColors(int col1, int col2){
        int[] colArray1 = IntToRGB(col1);
        int[] colArray2 = IntToRGB(col2);
        for(int i=0; i<colArray1.length; i++){
            if(colArray1[i] != colArray2[i]) return false;
        }
        return true;
    }

    private int computeInteger(){
        int red = checkInt(redField);
        int green = checkInt(greenField);
        int blue = checkInt(blueField);
        return RGBtoInt(red, green, blue);
    }

    /**
     * Turns field text into a channel value. Text that is not an integer gives 0 and resets the
     * field to 0. A negative value is made positive, and anything above 255 is reduced mod 256,
     * with the field rewritten to show the result; for example -300 becomes 300, then 44.
     */
    private int checkInt(JTextField textField){
        int x = 0;
        boolean changed = false;
        try{
            x = Integer.valueOf(textField.getText());
        }catch(Exception e){
            textField.setText(Integer.toString(x));
        }
        if(x < 0)
        {
            x = -x;
            changed = true;
        }
        if(x >255)
        {
            x = x % 256;
            changed = true;
        }
        if(changed){
            textField.setText(String.valueOf(x));
        }

        return x;
    }

    private static boolean isNearBlack(int color){
        int brightness = (color & 0x000000FF) + ((color >> 2) & 0x000000FF) + ((color >> 4) & 0x000000FF);
        brightness /= 3;
        return brightness < 128;
    }

    /**
     * True only when all three channels are 0, whatever the alpha.
     */
    private boolean isBlack(int color){
        int[] pole = IntToRGB(color);
        for(int i = 0; i<pole.length; i++){
            if (pole[i] > 0){
                return false;
            }
        }
        return true;
    }

    /**
     * True only when all three channels are 255, whatever the alpha.
     */
    private boolean isWhite(int color){
        int[] pole = IntToRGB(color);
        for(int i = 0; i<pole.length; i++){
            if (pole[i] != 255){
                return false;
            }
        }
        return true;
    }

    /**
     * Does the reverse of whiteToBlack: turns every pure black pixel white in place and repaints.
     */
    private void BlackToWhite(){
        BufferedImage image = map.getImage();
        for(int y = 0; y< image.getHeight(); y++
        ) {
            for(int x = 0; x< image.getWidth(); x++){
                if(isBlack(image.getRGB(x,y))){
                    image.setRGB(x, y, RGBtoInt(255, 255, 255));
                }
            }
        }
        map.repaint();
    }

    private void whiteToBlack(){
        BufferedImage image = map.getImage();
        for(int y = 0; y< image.getHeight(); y++
        ) {
            for(int x = 0; x< image.getWidth(); x++){
                if(isWhite(image.getRGB(x,y))){
                    image.setRGB(x, y, RGBtoInt(0, 0, 0));
                }
            }
        }
        map.repaint();
    }


    /**
     * new Color(int) reads only the low 24 bits as RGB, so the number is shown in the colour it
     * encodes.
     */
    private void updateIntLabel(){
        int color = computeInteger();
        integerColValue.setText(Integer.toString(color));
        integerColValue.setForeground(new Color(color));
    }

    /**
     * Writes the current image with its fills; the chooser opens in the working directory and a
     * cancelled dialog saves nothing. Errors print a stack trace and show a message instead of
     * propagating.
     */
    private void savePicture(){
        JFileChooser fc = new JFileChooser();
        File dir = new File(".");
        fc.setCurrentDirectory(dir);
        int returnVal = fc.showSaveDialog(this);
        if(returnVal == JFileChooser.APPROVE_OPTION){
            File f=fc.getSelectedFile();
            try{
                String path = f.getAbsolutePath();
                // .png is appended when the file name itself has no dot, whatever the folders are called.
                if(!f.getName().contains("."))
                    f = new File(path + ".png");
                ImageIO.write(map.getImage(), "png", f);
            }catch( Exception e ){
                e.printStackTrace();
                JOptionPane.showMessageDialog(this, "Picture not saved: " + e.getMessage());
            }
        }
    }

    /**
     * The target size is truncated: 300 by 201 at scale 0.5 gives 150 by 100. A type of
     * TYPE_CUSTOM, which getType can return, makes the BufferedImage constructor throw.
     */
    private BufferedImage resizeImage(BufferedImage originalImage, double scale, int type){
        int width = originalImage.getWidth();
        int height = originalImage.getHeight();
        int newWidth = (int) (width*scale);
        int newHeight = (int) (height*scale);
        BufferedImage resizedImage = new BufferedImage(newWidth, newHeight, type);
        Graphics2D g = resizedImage.createGraphics();
        g.drawImage(originalImage, 0, 0, newWidth, newHeight, null);
        g.dispose();
        return resizedImage;
    }

    /**
     * Box-blurs into a new image. Each output pixel is the truncated mean of itself and its
     * in-bounds neighbours among the eight around it, always read from the original, so blurred
     * pixels never feed into later ones. A corner averages 4 pixels, an edge 6 and an interior 9;
     * a corner whose four pixels have red 255, 255, 0, 0 gets red 127.
     */
    private BufferedImage antialiasImage(BufferedImage originalImage){
        int width = originalImage.getWidth();
        int height = originalImage.getHeight();
        BufferedImage antialiased = new BufferedImage(width, height, originalImage.getType());
        for(int y=0; y<height; y++){
            for(int x=0; x<width; x++){
                //countAndColor[0] - number of pixels averaged
                //countAndColor[1..3] - summed red, green and blue of the pixel and its neighbours
                int[] countAndColor = new int[4];
                updateCountAndCurrent(countAndColor, x, y, originalImage);
                if(coordsIN(x, y-1, originalImage)) {
                    updateCountAndCurrent(countAndColor, x, y - 1, originalImage);
                }
                if(coordsIN(x, y+1, originalImage)) {
                    updateCountAndCurrent(countAndColor, x, y + 1, originalImage);
                }
                if(coordsIN(x-1, y, originalImage)) {
                    updateCountAndCurrent(countAndColor, x - 1, y, originalImage);
                }
                if(coordsIN(x-1, y-1, originalImage)) {
                    updateCountAndCurrent(countAndColor, x - 1, y - 1, originalImage);
                }
                if(coordsIN(x-1, y+1, originalImage)) {
                    updateCountAndCurrent(countAndColor, x - 1, y + 1, originalImage);
                }
                if(coordsIN(x+1, y-1, originalImage)) {
                    updateCountAndCurrent(countAndColor, x + 1, y - 1, originalImage);
                }
                if(coordsIN(x+1, y+1, originalImage)) {
                    updateCountAndCurrent(countAndColor, x + 1, y + 1, originalImage);
                }
                if(coordsIN(x+1, y, originalImage)) {
                    updateCountAndCurrent(countAndColor, x + 1, y, originalImage);
                }
                int color = divColors(countAndColor);
                antialiased.setRGB(x, y, color);
            }
        }
        return antialiased;
    }

    /**
     * Adds one to the count and adds the pixel's red, green and blue to slots 1 to 3.
     */
    private void updateCountAndCurrent(int[] cac, int x, int y, BufferedImage img){
        int c = img.getRGB(x, y);
        int[] rgb = IntToRGB(c);
        cac[0]++;
        for(int i=0; i<3; i++){
            cac[i+1] += rgb[i];
        }
    }

    /**
     * The count is at least 1 because the centre pixel is always added, so there is no division by
     * zero; integer division rounds each mean down.
     */
    private int divColors(int[] CountAndCurrent){
        int div = CountAndCurrent[0];
        int r = CountAndCurrent[1]/div;
        int g = CountAndCurrent[2]/div;
        int b = CountAndCurrent[3]/div;
        return RGBtoInt(r, g, b);
    }

    /**
     * Follows the same flow as savePicture but writes a resized copy, leaving the panel's image
     * unchanged.
     */
    public void saveScaledPicture(double scale){
        JFileChooser fc = new JFileChooser();
        File dir = new File(".");
        fc.setCurrentDirectory(dir);
        int returnVal = fc.showSaveDialog(this);
        if(returnVal == JFileChooser.APPROVE_OPTION){
            File f=fc.getSelectedFile();
            try{
                String path = f.getAbsolutePath();
                if(!f.getName().contains("."))
                    f = new File(path + ".png");
                BufferedImage scaled = resizeImage(map.getImage(), scale, map.getImage().getType());
                ImageIO.write(scaled, "png", f);
            }catch( Exception e ){
                e.printStackTrace();
                JOptionPane.showMessageDialog(this, "Picture not saved: " + e.getMessage());
            }
        }
    }

    private void saveActionPerformed(java.awt.event.ActionEvent evt){
        savePicture();
    }

    private void saveScaleActionPerformed(java.awt.event.ActionEvent evt){
        // The button always doubles the size.
        saveScaledPicture(2.0);
    }

    private void colorFieldFocusLost(java.awt.event.FocusEvent evt) {
        updateIntLabel();
    }

    private void colorFieldFocusGained(java.awt.event.FocusEvent evt) {
        selectText((JTextField)evt.getSource());
    }

    /**
     * Loads map.png from the working directory; buildUI must follow the constructor and come
     * before pack, so that pack sizes the frame to the laid-out controls.
     */
    public static void main(String[] s){
        FloodFill floodFiller = new FloodFill("map.png");
        floodFiller.buildUI();
        floodFiller.pack();
        floodFiller.setVisible(true);
        floodFiller.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }
}
