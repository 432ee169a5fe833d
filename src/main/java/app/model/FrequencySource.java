package app.model;

/**
 * The highlighted spectrum peak a frequency list is shown for; the spectrum screen passes none.
 */
public class FrequencySource {
}
