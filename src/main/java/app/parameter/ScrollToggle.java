/*
 * Contract for enabling or disabling scrolling, implemented by RouteStructureParamsFragment.
 */
package app.parameter;

public interface ScrollToggle {
    void setScrollEnabled(boolean enabled);
}
