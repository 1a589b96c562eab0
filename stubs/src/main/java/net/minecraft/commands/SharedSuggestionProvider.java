// Stand-in for Minecraft: net.minecraft.commands.SharedSuggestionProvider (suggestion helpers).
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface SharedSuggestionProvider {
    Collection<String> m_5982_();
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> options, SuggestionsBuilder b) {
        String rem = b.getRemaining().toLowerCase(Locale.ROOT);
        // Matching here is by prefix only. Minecraft's helper also matches where a word starts
        // inside a name, such as after an underscore.
        for (String s : options) if (s.toLowerCase(Locale.ROOT).startsWith(rem)) b.suggest(s);
        return b.buildFuture();
    }
    static CompletableFuture<Suggestions> m_82981_(Stream<String> options, SuggestionsBuilder b) { return m_82970_(options::iterator, b); }
    static CompletableFuture<Suggestions> m_82967_(String[] options, SuggestionsBuilder b) { return m_82970_(Arrays.asList(options), b); }
    static CompletableFuture<Suggestions> m_82926_(Iterable<net.minecraft.resources.ResourceLocation> ids, SuggestionsBuilder b) {
        String rem = b.getRemaining().toLowerCase(Locale.ROOT);
        for (net.minecraft.resources.ResourceLocation id : ids) if (id.toString().startsWith(rem) || id.m_135815_().startsWith(rem)) b.suggest(id.toString());
        return b.buildFuture();
    }
}
