/*
 * Abstract class with no members, so it adds no state or behavior.
 */
package eu.soldenix.vibcloud_pro.services.vibration_analysis;

public abstract class VibrationComponent {
}
