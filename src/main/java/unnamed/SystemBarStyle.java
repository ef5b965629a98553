/*
 * Two system-bar styles, declared in the ordinal order opaque then transparent.
 */
package unnamed;

public enum SystemBarStyle {
	opaque,
	transparent;

	SystemBarStyle() {
	}
}
