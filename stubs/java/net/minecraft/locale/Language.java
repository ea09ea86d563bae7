// Stand-in for Minecraft 1.21.1 (not served here): English text from assets/<namespace>/lang/
// en_us.json on the class path. A key with no text reads as the key itself, as in the game.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;

public final class Language {
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?s");
    private static final Map<String, String> TEXT = new HashMap<>();

    private Language() {
    }

    public static void loadNamespace(String namespace) {
        try {
            Enumeration<URL> files = Language.class.getClassLoader().getResources("assets/" + namespace + "/lang/en_us.json");
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    TEXT.putAll(new Gson().<Map<String, String>>fromJson(reader, new TypeToken<Map<String, String>>() { }.getType()));
                }
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * A missing argument becomes an empty string and %% stays as it is, while the game falls back
     * to the unformatted text and reads %% as a percent sign.
     */
    public static String format(String key, Object[] args) {
        Matcher matcher = ARGUMENT.matcher(TEXT.getOrDefault(key, key));
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
            Object arg = index < args.length ? args[index] : "";
            matcher.appendReplacement(out, Matcher.quoteReplacement(arg instanceof Component c ? c.getString() : String.valueOf(arg)));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
