// Rewrites AARs built on the old support library to AndroidX with Jetifier (as Gradle's
// android.enableJetifier does): classes, resources and manifest. The listed AARs (aars.txt) whose
// path contains one of only=... are jetified into out=DIR and the list then names the copies.
// Run: java -cp <jetifier-processor and its deps> Jetify.java aars=FILE out=DIR only=a,b
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.nio.file.*;
import java.util.*;

public class Jetify {
    public static void main(String[] args) throws Exception {
        Map<String, String> arg = new HashMap<>();
        for (String s : args) arg.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
        Path list = Path.of(arg.get("aars")), out = Path.of(arg.get("out"));
        List<String> only = List.of(arg.get("only").split(","));
        List<String> paths = new ArrayList<>();
        Set<FileMapping> todo = new LinkedHashSet<>();
        for (String p : Files.readString(list).trim().split(File.pathSeparator)) {
            if (p.isBlank()) continue;
            Path aar = Path.of(p.trim());
            if (only.stream().noneMatch(p::contains)) { paths.add(p.trim()); continue; }
            Path to = out.resolve(aar.getFileName());
            if (!Files.exists(to) || Files.getLastModifiedTime(to).compareTo(Files.getLastModifiedTime(aar)) < 0)
                todo.add(new FileMapping(aar.toFile(), to.toFile()));
            paths.add(to.toString());
        }
        if (!todo.isEmpty()) {
            Files.createDirectories(out);
            Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                    false, false, true, false, false, null);
            processor.transform2(todo, true, false);
            System.out.println("Jetify: " + todo.size() + " AAR(s) rewritten to AndroidX in " + out);
        }
        Files.writeString(list, String.join(File.pathSeparator, paths));
    }
}
