// Stand-in for Mojang's Brigadier: com.mojang.brigadier.suggestion.Suggestions (the completions offered for a span).
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(StringRange.at(0), new ArrayList<>());
    private final StringRange range;
    private final List<Suggestion> suggestions;

    public Suggestions(StringRange range, List<Suggestion> suggestions) { this.range = range; this.suggestions = suggestions; }
    public StringRange getRange() { return range; }
    public List<Suggestion> getList() { return suggestions; }
    public boolean isEmpty() { return suggestions.isEmpty(); }

    public static CompletableFuture<Suggestions> empty() { return CompletableFuture.completedFuture(EMPTY); }

    /**
     * Always rebuilds the result, whereas Brigadier returns a single input unchanged.
     */
    public static Suggestions merge(String command, Collection<Suggestions> input) {
        List<Suggestion> all = new ArrayList<>();
        for (Suggestions suggestions : input) all.addAll(suggestions.getList());
        return create(command, all);
    }

    public static Suggestions create(String command, Collection<Suggestion> suggestions) {
        if (suggestions.isEmpty()) return EMPTY;
        int start = Integer.MAX_VALUE, end = Integer.MIN_VALUE;
        for (Suggestion suggestion : suggestions) {
            start = Math.min(suggestion.getRange().getStart(), start);
            end = Math.max(suggestion.getRange().getEnd(), end);
        }
        StringRange range = new StringRange(start, end);
        Map<String, Suggestion> texts = new LinkedHashMap<>();
        for (Suggestion suggestion : suggestions) {
            String text = command.substring(start, suggestion.getRange().getStart()) + suggestion.getText()
                + command.substring(Math.min(suggestion.getRange().getEnd(), command.length()), Math.min(end, command.length()));
            // Removes duplicates by text alone and keeps the first tooltip, whereas Brigadier
            // removes them with Suggestion.equals, which also compares range and tooltip.
            texts.putIfAbsent(text, new Suggestion(range, text, suggestion.getTooltip()));
        }
        List<Suggestion> sorted = new ArrayList<>(texts.values());
        sorted.sort((a, b) -> a.getText().compareToIgnoreCase(b.getText()));
        return new Suggestions(range, sorted);
    }
}
