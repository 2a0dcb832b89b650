// Stand-in for Minecraft's MutableComponent: text with one chat style.
package net.minecraft.network.chat;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private static final Map<String, Map<String, String>> LANGUAGES = new HashMap<>();
    private final String text;
    private final boolean translate;
    private ChatFormatting style;

    MutableComponent(String text, boolean translate) {
        this.text = text;
        this.translate = translate;
    }

    public MutableComponent m_130940_(ChatFormatting style) {
        // Replaces any earlier formatting, unlike Minecraft, where each ChatFormatting given is
        // merged into the style already set.
        this.style = style;
        return this;
    }

    public ChatFormatting getStyle() { return style; }

    @Override public String getString() { return translate ? translate(text) : text; }
    @Override public String toString() { return getString(); }

    /** Looks the key up in assets/NS/lang/en_us.json, NS being any dot-separated part of the key. */
    private static String translate(String key) {
        for (String ns : key.split("\\.")) {
            Map<String, String> lang = LANGUAGES.computeIfAbsent(ns, MutableComponent::load);
            if (lang.containsKey(key)) return lang.get(key);
        }
        return key;
    }

    private static Map<String, String> load(String ns) {
        Map<String, String> lang = new HashMap<>();
        try (InputStream in = MutableComponent.class.getResourceAsStream("/assets/" + ns + "/lang/en_us.json")) {
            if (in != null) JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                    .entrySet().forEach(e -> lang.put(e.getKey(), e.getValue().getAsString()));
        } catch (IOException | RuntimeException ignored) {
            // An unreadable language file leaves its keys untranslated.
        }
        return lang;
    }
}
