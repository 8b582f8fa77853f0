/*
 * Holds a probability together with atkRemain and defRemain as a serializable value object.
 */
package support;

import java.io.Serializable;

public class probTriplet implements Serializable{

    public double probability;
    public int atkRemain;
    public int defRemain;

    public probTriplet(double p, int atk, int def){
        this.probability = p;
        this.atkRemain = atk;
        this.defRemain = def;
    }
}
