package models;

/**
 * A compass style: a dial drawable and the pin drawn over it.
 */
public class CompassStyle {

    private final int compass;
    private final int pin;

    public CompassStyle(int compass, int pin) {
        this.compass = compass;
        this.pin = pin;
    }

    public int getCompass() {
        return compass;
    }

    public int getPin() {
        return pin;
    }
}
