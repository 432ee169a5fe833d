/*
 * A checked exception that carries only a message text.
 */
package eu.soldenix.vibcloud_pro.services.vibration_analysis;

public class WavFileException extends Exception {
    public WavFileException(String message) {
        super(message);
    }
}
