/*
 * Crop page whose button makes crop 2 the current crop.
 */
package eco.ecofrost.v1.final_app;

public class page2 extends page1 {
    public page2() {
        crop = 2;
    }
}
