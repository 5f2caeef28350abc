package com.playsupremetvapk.live;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Every view id a class looks up with findViewById is found, with the class the code casts it to, in the layouts that
 * class works on: those it names, those handed to it by its callers ({@code new X(.., R.layout.row, ..)}) and the rows
 * of the adapters it creates. Layouts that differ only by a _tv / _mobile suffix are the TV, tablet and phone forms of
 * one screen: an id found in one of them must be in all of them. The pairs are read from the code itself.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutIdsTest {
    private static final Pattern LAYOUT = Pattern.compile("R\\.layout\\.(\\w+)");
    private static final Pattern LOOKUP = Pattern.compile("findViewById\\s*\\(\\s*(?:com\\.playsupremetvapk\\.live\\.)?R\\.id\\.(\\w+)\\s*\\)");
    /**
     * A cast ending the text before the lookup, e.g. "(TextView) row." gives TextView; the tail
     * lets a receiver chain sit between.
     */
    private static final Pattern CAST = Pattern.compile("\\(\\s*([A-Z][\\w.]*)\\s*\\)\\s*[\\w.()\\s]*$");
    /**
     * A local whose type is inferred from the generic findViewById, e.g. "TextView title =".
     */
    private static final Pattern DECLARED = Pattern.compile("([A-Z][\\w.]*)\\s+\\w+\\s*=\\s*[\\w.()\\s]*$");
    /**
     * A field assignment, with or without a qualifier; the field's type is then looked up in the
     * file.
     */
    private static final Pattern ASSIGNED = Pattern.compile("(?:^|[^\\w.])(?:\\w+\\.)?(?:this\\.)?(\\w+)\\s*=\\s*[\\w.()\\s]*$");

    private final Map<String, String> sources = new HashMap<>();
    private final Map<String, View> inflated = new HashMap<>();
    private Activity activity;

    @Test
    public void everyIdLookedUpIsInTheLayoutsOfItsClassWithTheCastClass() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).create().get();
        // Layouts are inflated in this activity, so attributes they take from the theme resolve
        // against AppTheme.
        activity.setTheme(R.style.AppTheme);
        // Resolved against the working directory, which must be the module folder; otherwise the
        // walk throws.
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path file : files.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList())) {
                sources.put(file.toString(), new String(Files.readAllBytes(file), "UTF-8"));
            }
        }
        List<String> faults = new ArrayList<>();
        for (Map.Entry<String, String> file : sources.entrySet()) {
            String code = file.getValue();
            Set<String> layouts = layoutsOf(file.getKey());
            Matcher lookup = LOOKUP.matcher(code);
            while (lookup.find()) {
                String id = lookup.group(1);
                String before = statementBefore(code, lookup.start());
                // A fragment's getActivity().findViewById searches the host's views, so the
                // layouts of the classes that create this one are used instead.
                Set<String> where = before.endsWith("getActivity().") ? layoutsOfCallers(file.getKey()) : layouts;
                Class<?> type = viewClass(code, typeAt(code, before));
                Set<String> found = new TreeSet<>();
                for (String layout : where) {
                    View view = find(layout, id);
                    // A view of another class is a fault and does not count as found, so it cannot
                    // mark its variants as missing either.
                    if (view != null && !type.isInstance(view)) {
                        faults.add(name(file.getKey()) + ": " + id + " in " + layout + " is " + view.getClass().getSimpleName() + ", code wants " + type.getSimpleName());
                    } else if (view != null) {
                        found.add(layout);
                    }
                }
                if (found.isEmpty()) {
                    faults.add(name(file.getKey()) + ": " + id + " (" + type.getSimpleName() + ") is in none of " + where);
                }
                for (String layout : where) {
                    // If row_tv holds the id and row and row_mobile are also in the set, both are
                    // reported. Only layouts in this set are compared.
                    if (!found.contains(layout) && found.stream().anyMatch(f -> base(f).equals(base(layout)))) {
                        faults.add(name(file.getKey()) + ": " + id + " (" + type.getSimpleName() + ") is missing in " + layout + ", present in " + found);
                    }
                }
            }
        }
        // Duplicates collapse and the order is fixed whatever the HashMap order; comparing with ""
        // shows every fault in the failure message.
        assertEquals("", faults.stream().distinct().sorted().collect(Collectors.joining("\n")));
    }

    private static String name(String file) {
        return new File(file).getName();
    }

    private static String base(String layout) {
        // Only a trailing suffix counts: player_tv and player_mobile give player.
        return layout.replaceAll("_(tv|mobile)$", "");
    }

    private static String statementBefore(String code, int end) {
        // The statement starts after the last ;, { or } before the lookup; at the start of the
        // file -1 + 1 gives 0.
        int start = Math.max(Math.max(code.lastIndexOf(';', end), code.lastIndexOf('{', end)), code.lastIndexOf('}', end)) + 1;
        // Line comments are dropped so a commented-out cast is not read as the type.
        return code.substring(start, end).replaceAll("//[^\n]*", "").trim();
    }

    /** The class the code expects the view to be: a cast, a declared local, or the declared field it is assigned to. */
    private static String typeAt(String code, String before) {
        // A cast wins over a declaration, then a field assignment; without any, View is used,
        // which every view passes.
        Matcher m = CAST.matcher(before);
        if (m.find()) return m.group(1);
        m = DECLARED.matcher(before);
        if (m.find()) return m.group(1);
        m = ASSIGNED.matcher(before);
        if (m.find()) {
            Matcher field = Pattern.compile("([A-Z][\\w.]*)\\s+" + m.group(1) + "\\s*[;=,)]").matcher(code);
            if (field.find()) return field.group(1);
        }
        return "View";
    }

    private static Class<?> viewClass(String code, String type) throws ClassNotFoundException {
        // Tried in order: an explicit import, the name as written, the file's package, then
        // android.widget and android.view.
        Matcher imported = Pattern.compile("import\\s+([\\w.]+\\." + Pattern.quote(type) + ")\\s*;").matcher(code);
        List<String> candidates = new ArrayList<>();
        if (imported.find()) candidates.add(imported.group(1));
        candidates.add(type);
        candidates.add(packageOf(code) + "." + type);
        candidates.add("android.widget." + type);
        candidates.add("android.view." + type);
        for (String candidate : candidates) {
            try {
                return Class.forName(candidate);
            } catch (ClassNotFoundException ignored) {
                // next candidate
            }
        }
        // An unresolved type ends the test with this exception instead of being listed as a fault.
        throw new ClassNotFoundException(type);
    }

    private Set<String> layoutsOf(String file) {
        // Only when the file and its constructor calls name no layout do the callers' layouts
        // stand in; those of created classes are always added.
        Set<String> layouts = new LinkedHashSet<>(own(file));
        for (String call : calls(file)) {
            layouts.addAll(matches(LAYOUT, call));
        }
        if (layouts.isEmpty()) {
            layouts.addAll(layoutsOfCallers(file));
        }
        for (String created : created(file)) {
            layouts.addAll(own(created));
        }
        return layouts;
    }

    private Set<String> layoutsOfCallers(String file) {
        Set<String> layouts = new LinkedHashSet<>();
        // The caller creates this file's class, so its own layouts are included too.
        for (String caller : callers(file)) {
            layouts.addAll(own(caller));
            for (String created : created(caller)) {
                layouts.addAll(own(created));
            }
        }
        return layouts;
    }

    private Set<String> own(String file) {
        return matches(LAYOUT, sources.get(file));
    }

    private static Set<String> matches(Pattern pattern, String text) {
        Set<String> found = new LinkedHashSet<>();
        Matcher m = pattern.matcher(text);
        while (m.find()) found.add(m.group(1));
        return found;
    }

    private static String simpleName(String file) {
        return name(file).replace(".java", "");
    }

    private static String packageOf(String code) {
        Matcher m = Pattern.compile("package\\s+([\\w.]+)\\s*;").matcher(code);
        return m.find() ? m.group(1) : "";
    }

    /** Whether code in {@code user} refers to the class of {@code file} by its simple name. */
    private boolean sees(String user, String file) {
        String code = sources.get(user);
        String fqcn = packageOf(sources.get(file)) + "." + simpleName(file);
        // Same package or a single-type import; a wildcard import does not count.
        return code.contains("import " + fqcn + ";") || packageOf(code).equals(packageOf(sources.get(file)));
    }

    private Set<String> callers(String file) {
        Set<String> callers = new LinkedHashSet<>();
        for (String other : sources.keySet()) {
            if (!other.equals(file) && sources.get(other).contains("new " + simpleName(file) + "(") && sees(other, file)) {
                callers.add(other);
            }
        }
        return callers;
    }

    /** The argument lists of the constructor calls of this file's class. */
    private List<String> calls(String file) {
        List<String> calls = new ArrayList<>();
        for (String caller : callers(file)) {
            String code = sources.get(caller);
            Matcher m = Pattern.compile("new\\s+" + simpleName(file) + "\\s*\\(").matcher(code);
            while (m.find()) {
                // Counts parentheses from just after the opening one; the kept text runs through
                // the matching ")", e.g. "ctx, R.layout.row)".
                int depth = 1;
                int i = m.end();
                while (depth > 0 && i < code.length()) {
                    char c = code.charAt(i++);
                    depth += c == '(' ? 1 : c == ')' ? -1 : 0;
                }
                calls.add(code.substring(m.end(), i));
            }
        }
        return calls;
    }

    private Set<String> created(String file) {
        Set<String> names = matches(Pattern.compile("new\\s+(\\w+)\\s*\\("), sources.get(file));
        Set<String> created = new LinkedHashSet<>();
        for (String other : sources.keySet()) {
            if (!other.equals(file) && names.contains(simpleName(other)) && sees(file, other)) {
                created.add(other);
            }
        }
        return created;
    }

    private View find(String layout, String id) throws IOException {
        View root = inflated.computeIfAbsent(layout, name -> {
            try {
                FrameLayout parent = new FrameLayout(activity);
                // A FrameLayout parent with attachToRoot true lets a merge root inflate; a layout
                // name not in R fails the test.
                LayoutInflater.from(activity).inflate(R.layout.class.getField(name).getInt(null), parent, true);
                return parent;
            } catch (Exception e) {
                throw new AssertionError("layout " + name + " does not inflate", e);
            }
        });
        try {
            // An id not in R gives null, the same as an id absent from the layout.
            return root.findViewById(R.id.class.getField(id).getInt(null));
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
