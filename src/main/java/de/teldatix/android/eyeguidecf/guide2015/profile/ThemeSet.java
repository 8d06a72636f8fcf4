/*
 * Maps theme keys to lists of ids. The empty key holds the default list, which is what the
 * default-theme methods read and write.
 */
package de.teldatix.android.eyeguidecf.guide2015.profile;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemeSet {

    private Map<String, List<String>> themes = new HashMap<String, List<String>>();

    public static Collection<String> themeKeys() {
        // The empty key comes last, so loops over these keys handle the default list after "offer"
        // and "search".
        return Arrays.asList("offer", "search", "");
    }

    public boolean hasDefaultTheme() {
        return themes.containsKey("");
    }

    public void setDefaultTheme(List<String> themes) {
        this.themes.put("", themes);
    }

    public List<String> getDefaultTheme() {
        return themes.get("");
    }

    public void setTheme(String key, List<String> themes) {
        this.themes.put(key, themes);
    }

    public List<String> getTheme(String key) {
        return themes.get(key);
    }
}
