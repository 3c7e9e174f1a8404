package gr.welrelin.evotion.app.enumeration;

public enum ErrorType {

    //NO SOUND COMPLAINT
    NO_SOUND("No sound received"),

    //DISTORTED SOUND COMPLAINT
    DISTORTED_SOUND("Distorted Sound received"),

    //WHISTLING SOUND COMPLAINT
    WHISTLING_SOUND("Whistling sound received"),

    //HOWLING SOUND COMPLAINT
    HOWLING_SOUND("Howling sound received"),

    //BATTERY TOO SHORT COMPLAINT
    BATTERY_PROBLEM("Battery drains fast"),

    //FREQUENT BLUETOOTH DISCONNECTION
    BLUETOOTH_DISCONNECTION("Frequent bluetooth disconnections"),

    //EARMOLD VENT PROBLEMS
    FITTING_PROBLEMS("Fitting Problems"),

    //EARMOLD TUBE PROBLEMS
    EARACHE("Frequent earache"),

    //OCCLUSION PROBLEMS
    AUTOPHONY("Autophony"),

    //ARTIFITIAL SOUNDS (eg. buzzing)
    ARTIFICIAL_SOUND_PERCEPTION("Artificial sound perception"),

    //OVER USE OF BUTTONS
    PROGRAM_CONTROLS_OVERUSED("Program changes exceeded threshold"),

    //OVER USE OF BUTTONS
    VOLUME_CONTROLS_OVERUSED("Volume changes exceeded threshold");

    private final String description;

    ErrorType(String description) {
        this.description = description;
    }

    public String getDescription(){
        return this.description;
    }

    @Override
    public String toString() { return description; }
}
