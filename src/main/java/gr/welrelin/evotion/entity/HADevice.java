/*
 * Identifies a left or right hearing aid; ID stays null until assigned.
 */
package gr.welrelin.evotion.entity;

public class HADevice {

    public Label label;
    public String ID;

    public HADevice(Label label) {
        this.label = label;
        ID = null;
    }

    public enum Label {
        LEFT,
        RIGHT
    }
}
