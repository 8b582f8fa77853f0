package support;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.imageio.ImageIO;

import risk.Territory;

/**
 * Contains static methods for reading data from files
 */
public class Loader {

    /**
     * Returns the soldier count of a unit type.
     *
     * @param s the unit type
     * @return the number of soldiers for the unit type
     */
    public static int Soldiers(String s) {
        // Any type other than INFANTRY or CAVALRY, including ARTILLERY or an unknown string, gives
        // 7. A null argument throws.
        int soldiers = Territory.INFANTRY;

        if (s.equals("INFANTRY")) soldiers = Territory.INFANTRY;
        else if (s.equals("CAVALRY")) soldiers = Territory.CAVALRY;
        else soldiers = Territory.ARTILLERY;   

        return soldiers;
    }

    public static BufferedReader getReader(String file) throws FileNotFoundException {

        return new BufferedReader(new FileReader(file));
    }

    public static void overwrite(String file, String newFile) throws IOException {
        BufferedReader reader = getReader(file);
        // Both files are closed also when a line fails.
        try (reader; BufferedWriter writer = new BufferedWriter(new FileWriter(newFile))) {
            String line = reader.readLine();
            while(line != null){
                // No replacement word contains a later code ("ii" or "cc"), so the replacements do not
                // cascade. The codes are also replaced inside longer words.
                line = line.replace("aa", "ARTILLERY");
                line = line.replace("ii", "INFANTRY");
                line = line.replace("cc", "CAVALRY");
                writer.write(line);
                writer.newLine();
                line = reader.readLine();
            }
        }

    }

    /**
     * Returns null when the file cannot be read or decoded, so callers must check for it.
     */
    public static BufferedImage readImage(String imageSrc){
        BufferedImage image = null;
        try {
            File f = new File(imageSrc);
            image = ImageIO.read(f);
        }
        catch (IOException e) {
            System.out.println("Image could not be read");
        }
        return image;

    }

}
