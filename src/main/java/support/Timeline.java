/*
 * Draws a line chart, titled OWNED TERRITORIES over TURNS, from the game history's rows, where row
 * i holds one value per player for turn i. paintComponent fills a black background and then walks
 * the rows in order. For each row it computes per-player y coordinates, draws a colored dot per
 * player, joins it to the previous row and labels the turn. Value labels from 0 to max and the
 * axis titles are drawn last.
 */
package support;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JPanel;

import risk.GameHistory;

public class Timeline extends JPanel {
    GameHistory gameHistory;
    ArrayList<int[]> historyData;
    int playersCount;
    int max;
    public static final int PAD = 45;

    public Timeline(GameHistory history, int _playersCount, int _max) {
        this.gameHistory = history;
        this.historyData = gameHistory.getData();
        this.playersCount = _playersCount;
        this.max=_max;
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D)g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        int w = getWidth();
        int h = getHeight();
        // Draw ordinate.
        g2.draw(new Line2D.Double(PAD, 0, PAD, h-PAD));
        // Draw abscissa.
        g2.draw(new Line2D.Double(PAD, h-PAD, w, h-PAD));
        // Mark data points.
        double xInc = (double)(w - 2*PAD)/(historyData.size()-1);
        // Pixels per unit of value, so max reaches the top of the plot area; h=345 and max=10 give
        // 25.5.
        double scale = (double)(h - 2*PAD)/max;

        g2.setPaint(Color.BLACK);
        g2.fillRect(PAD, 0, w -  PAD, h-PAD+10);

        //počáteční hodnoty x a y
        double x = PAD +5;
        double[] yAll = getYcoords(h, scale, 0);
        drawDots(g2, x, yAll);

        // Each step keeps the previous row's x and y values so a segment can join consecutive
        // turns.
        for(int i=1; i<historyData.size(); i++){
            double[] yOld = yAll;
            double xOld = x;
            x = PAD + i*xInc;
            yAll = getYcoords(h, scale, i);

            drawDots(g2, x, yAll);
            plotLines(g2, (int)xOld, (int)x, yOld, yAll);

            //popisky
            Paint p = g2.getPaint();
            g2.setPaint(Color.BLACK);
            double xStringCoord = x;
            // Two-digit turn numbers are shifted 5 px left to stay centered under their dot.
            if (i>=10){//vycentrovani nad puntikem
                xStringCoord-=5;
            }
            g2.drawString(Integer.toString(i), (int)(xStringCoord),h-5);
            g2.setPaint(p);
        }

        for(int i=0; i<=max; i++){
            // Baseline of value label i, 7 px below its data height so the text lines up with the
            // dots; h=345, scale 25.5, i=2 gives 256.
            double y = h-PAD+2+5 - scale*i;
            g2.setPaint(Color.BLACK);
            g2.drawString(Integer.toString(i),5, (int)(y));
        }
        writeRotated(g, PAD-5, getHeight()-PAD, -Math.PI/2, "OWNED TERRITORIES");
        writeRotated(g, PAD+5, getHeight()-PAD+20+5, 0, "TURNS");

    }

    private void plotLines(Graphics2D g2, int x1, int x2, double[] formerRoundY, double[] curRoundY){
        for(int i=0;i<playersCount;i++){
            g2.setColor(new Color(gameHistory.getColorOfPlayer(i)));
            g2.drawLine(x1,(int)formerRoundY[i],x2,(int)curRoundY[i]);
        }
    }

    private void drawDot(Graphics2D g2, double x, double y, int playerID){
        g2.setColor(new Color(gameHistory.getColorOfPlayer(playerID)));
        g2.fill(new Ellipse2D.Double(x-2, y-2,4,4));
    }

    private void drawDots(Graphics2D g2, double x, double[] y){
        for(int i=0; i<playersCount; i++){
            drawDot(g2, x, y[i], i);
        }
    }

    private double[] getYcoords(int h, double scale, int round){
        double[] out = new double[playersCount];
        int[] roundData = historyData.get(round);
        for(int i=0; i<playersCount; i++) {
            // The offset (i - playersCount/2)*2 uses integer division, so with 4 players they are
            // shifted by -4, -2, 0 and 2 px and equal values stay visible.
            double y = h-PAD - scale*roundData[i] +(i-playersCount/2)*2;   //+(i-playersCount/2)*2  -> vykresleni offsetu
            out[i]=y;
        }
        return out;
    }

    /**
     * Draws the label with a bold copy of the current font rotated by theta, then restores the
     * original font; -PI/2 writes the text upward.
     */
    private void writeRotated(Graphics g, double x, double y, double theta, String label) {
        Graphics2D g2D = (Graphics2D) g;
        AffineTransform fontAT = new AffineTransform();
        Font theFont = g2D.getFont();
        fontAT.rotate(theta);
        Font theDerivedFont = theFont.deriveFont(fontAT);
        Hashtable attributes = new Hashtable();
        attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
        Font biggerFont = theDerivedFont.deriveFont(attributes);
        g2D.setFont(biggerFont);
        g2D.drawString(label, (int) x, (int) y);
        g2D.setFont(theFont);
    }
}
