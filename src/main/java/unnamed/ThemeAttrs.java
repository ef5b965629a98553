/*
 * Holds eleven attribute resource ids in one fixed array.
 */
package unnamed;

public abstract class ThemeAttrs {
    public static final int[] themeAttributeIds = {16842948, 16842993, 2130903190, 2130903191, 2130903192, 2130903193, 2130903194, 2130903238, 2130903313, 2130903335, 2130903348};
}
