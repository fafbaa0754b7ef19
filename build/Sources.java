import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Copies the app's sources into the one source root that both kotlinc and javac compile, leaving
 * out each file named in the exclusion list (one path a line, relative to src/main/java; '#'
 * starts a comment). Run in generate-sources as {@code java build/Sources.java SRC LIST OUT}.
 */
public class Sources {
    public static void main(String[] args) throws IOException {
        Path src = Path.of(args[0]), list = Path.of(args[1]), out = Path.of(args[2]);
        Set<String> excluded = new HashSet<>();
        for (String line : Files.readAllLines(list)) {
            String s = line.replaceFirst("#.*", "").trim();
            if (!s.isEmpty()) {
                excluded.add(s);
            }
        }
        if (Files.exists(out)) {
            try (Stream<Path> s = Files.walk(out)) {
                for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                    Files.delete(p);
                }
            }
        }
        List<Path> files;
        try (Stream<Path> s = Files.walk(src)) {
            files = s.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path f : files) {
            String rel = src.relativize(f).toString().replace('\\', '/');
            if (!excluded.remove(rel)) {
                Path t = out.resolve(rel);
                Files.createDirectories(t.getParent());
                Files.copy(f, t, StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
        if (!excluded.isEmpty()) {
            System.err.println("excluded-sources.txt names files that do not exist: " + excluded);
            System.exit(1);
        }
    }
}
