/*
 * Crop page whose button makes crop 4 the current crop.
 */
package eco.ecofrost.v1.final_app;

public class page4 extends page1 {
    public page4() {
        crop = 4;
    }
}
