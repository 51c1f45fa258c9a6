/*
 * Builds public.xml from two sources: readR parses the generated R.java into type, field and
 * value, and readRes collects the resource names that res/ defines per type. main then declares
 * every R.id name and emits one public entry per defined name that has a matching R field. A name
 * with no R field is left out, and so is an R field that res/ does not define, except for ids.
 */
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes values/public.xml so that aapt gives every resource that res/ defines the id R.java holds for it.
 * Every R.id name is declared and pinned as well. Usage: java PublicXml.java R.java res out/public.xml
 */
public class PublicXml {

    public static void main(String[] args) throws Exception {
        Map<String, Map<String, Long>> table = readR(new String(Files.readAllBytes(new File(args[0]).toPath()), StandardCharsets.UTF_8));
        Map<String, TreeSet<String>> defined = readRes(new File(args[1]));
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // Declaring each R.id name here means every id pinned below is also defined in this file,
        // even one that res/ never creates.
        for (String id : table.getOrDefault("id", new TreeMap<>()).keySet()) {
            out.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        }
        for (Map.Entry<String, Map<String, Long>> type : table.entrySet()) {
            TreeSet<String> names = new TreeSet<>(defined.getOrDefault(type.getKey(), new TreeSet<>()));
            // For ids, the R.java names are pinned even when no resource file names them.
            if (type.getKey().equals("id")) names.addAll(type.getValue().keySet());
            for (String name : names) {
                // R field names carry underscores where resource names carry dots, so style
                // "Theme.App" is looked up as "Theme_App".
                Long value = type.getValue().get(name.replace('.', '_'));
                if (value != null) {
                    out.append("  <public type=\"").append(type.getKey()).append("\" name=\"").append(name)
                            .append("\" id=\"0x").append(Long.toHexString(value)).append("\"/>\n");
                }
            }
        }
        out.append("</resources>\n");
        Files.write(new File(args[2]).toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** type name to (field name to value), for every int field of R.java but the styleables. */
    static Map<String, Map<String, Long>> readR(String source) {
        Map<String, Map<String, Long>> table = new LinkedHashMap<>();
        // A class body is taken up to its first closing brace.
        Matcher classes = Pattern.compile("public static final class (\\w+)\\s*\\{([^}]*)\\}").matcher(source);
        while (classes.find()) {
            // The int fields of styleable are left out of the table.
            if (classes.group(1).equals("styleable")) continue;
            Map<String, Long> fields = new TreeMap<>();
            Matcher f = Pattern.compile("int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)").matcher(classes.group(2));
            while (f.find()) fields.put(f.group(1), Long.decode(f.group(2)));
            table.put(classes.group(1), fields);
        }
        return table;
    }

    /** type name to the names res/ defines of it, from file names and from values/ elements. */
    static Map<String, TreeSet<String>> readRes(File res) throws Exception {
        Map<String, TreeSet<String>> defined = new TreeMap<>();
        File[] dirs = res.listFiles();
        // If res is not a directory, the map comes back empty, and main then pins only ids.
        if (dirs == null) return defined;
        // string-array and integer-array come before string and integer in the alternation, so
        // they match first and the array elements are not taken as plain strings.
        Pattern element = Pattern.compile("<(string-array|integer-array|string|color|dimen|style|array|attr|item|bool|integer|drawable|plurals|fraction)\\b([^>]*)>");
        Pattern name = Pattern.compile("\\bname=\"([^\"]+)\"");
        Pattern type = Pattern.compile("\\btype=\"([^\"]+)\"");
        for (File dir : dirs) {
            // A qualifier suffix is dropped, so drawable-hdpi counts as drawable and values-zh as
            // values.
            String kind = dir.getName().split("-")[0];
            File[] files = dir.listFiles();
            if (files == null) continue;
            for (File file : files) {
                if (!kind.equals("values")) {
                    String n = file.getName();
                    // ".9.png" is removed whole, so btn.9.png gives btn. Otherwise only the last
                    // extension goes, and a name with no dot is kept as it is.
                    n = n.endsWith(".9.png") ? n.substring(0, n.length() - 6) : n.substring(0, n.lastIndexOf('.') < 0 ? n.length() : n.lastIndexOf('.'));
                    defined.computeIfAbsent(kind, k -> new TreeSet<>()).add(n);
                    continue;
                }
                Matcher m = element.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                while (m.find()) {
                    Matcher n = name.matcher(m.group(2));
                    // Elements without a name are skipped, and so are names that begin with
                    // "android:".
                    if (!n.find() || n.group(1).startsWith("android:")) continue;
                    String t = m.group(1);
                    if (t.equals("item")) {
                        Matcher it = type.matcher(m.group(2));
                        // An item without a type attribute cannot be placed under a type, so it is
                        // skipped.
                        if (!it.find()) continue;
                        t = it.group(1);
                    }
                    if (t.endsWith("-array")) t = "array";
                    defined.computeIfAbsent(t, k -> new TreeSet<>()).add(n.group(1));
                }
            }
        }
        return defined;
    }
}
