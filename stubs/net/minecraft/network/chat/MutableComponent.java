// Stand-in for Minecraft's MutableComponent. A translatable text is looked up in
// assets/<namespace>/lang/en_us.json on the classpath, the namespace being the key's second part,
// and shows the key itself when it is missing, as the game does. %s takes the arguments.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MutableComponent implements Component {
    private static final Map<String, Map<String, String>> LANGUAGES = new ConcurrentHashMap<>();

    private final String text;
    /**
     * Null for a literal text; the arguments of a translatable one otherwise.
     */
    private final Object[] args;

    MutableComponent(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    @Override
    public String getString() {
        if (args == null) {
            return text;
        }
        String[] parts = text.split("\\.");
        String template = parts.length < 2 ? null : LANGUAGES.computeIfAbsent(parts[1], MutableComponent::readLanguage).get(text);
        if (template == null) {
            return text;
        }
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof Component component ? component.getString() : args[i];
        }
        return String.format(template, shown);
    }

    private static Map<String, String> readLanguage(String namespace) {
        try (InputStream stream = MutableComponent.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
            if (stream == null) {
                return Map.of();
            }
            return new Gson().fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() { }.getType());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
