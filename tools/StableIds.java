/*
 * Walks the source tree for every file named R.java, takes each nested static final class except
 * styleable, reads its int constants with regular expressions, and writes them to the output path
 * as lines of the form package:type/name = 0x........ in key order. The same name seen again with
 * the same value is accepted; with a different value the run stops with an exception.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Writes aapt2's --stable-ids file from the hand-kept R.java files in the source tree, so that
 * every resource named there gets exactly the id that those classes hold.
 *
 * usage: java StableIds.java src/main/java quabevio.melvovio out/stable-ids.txt
 */
public class StableIds {
    public static void main(String[] args) throws IOException {
        Path src = Path.of(args[0]);
        String pkg = args[1];
        // The class body is matched lazily across lines, thanks to DOTALL, up to the first newline
        // followed by indentation and a closing brace.
        Pattern type = Pattern.compile("static final class (\\w+)\\s*\\{(.*?)\\n\\s*\\}", Pattern.DOTALL);
        // Both modifier orders are accepted, so the name and value land in groups 1 and 2 or in
        // groups 3 and 4.
        Pattern field = Pattern.compile("static\\s+final\\s+int\\s+(\\w+)\\s*=\\s*(0[xX][0-9a-fA-F]+|\\d+)\\s*;|final\\s+static\\s+int\\s+(\\w+)\\s*=\\s*(0[xX][0-9a-fA-F]+|\\d+)\\s*;");
        TreeMap<String, String> ids = new TreeMap<>();
        try (Stream<Path> files = Files.walk(src)) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.getFileName().toString().equals("R.java"))::iterator) {
                Matcher t = type.matcher(Files.readString(f));
                while (t.find()) {
                    if (t.group(1).equals("styleable")) continue;
                    Matcher m = field.matcher(t.group(2));
                    while (m.find()) {
                        String name = m.group(1) != null ? m.group(1) : m.group(3);
                        String value = m.group(2) != null ? m.group(2) : m.group(4);
                        // Hex and decimal literals end up in one form: 0x7F010000 and 2130771968
                        // both print as 0x7f010000.
                        long id = value.toLowerCase().startsWith("0x") ? Long.parseLong(value.substring(2), 16) : Long.parseLong(value);
                        String key = pkg + ":" + t.group(1) + "/" + name;
                        String hex = String.format("0x%08x", id);
                        // The TreeMap keeps the output sorted by key, whatever the order of files
                        // or fields.
                        String old = ids.put(key, hex);
                        if (old != null && !old.equals(hex)) throw new IllegalStateException(key + " has two ids: " + old + ", " + hex);
                    }
                }
            }
        }
        StringBuilder out = new StringBuilder();
        ids.forEach((k, v) -> out.append(k).append(" = ").append(v).append('\n'));
        Files.createDirectories(Path.of(args[2]).getParent());
        Files.writeString(Path.of(args[2]), out.toString());
    }
}
