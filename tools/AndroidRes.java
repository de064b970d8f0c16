// Unpacks AARs into the class output, packages app + library resources with Debian's aapt (v1) and
// writes library R classes with the packaged ids. Run: java AndroidRes.java key=value ... (see main).
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Runs in one pass from main. It reads the framework's public resources, unpacks each AAR into its
 * own directory and merges their jars into the class output. It then stages the app resources plus
 * a generated public.xml that fixes one id per resource type, and runs aapt package. Last, it
 * writes each library's R class from the R.java that aapt produced. A stamp file and the AARs'
 * .done files let an unchanged rerun return early.
 */
public class AndroidRes {
    /**
     * Resource types that sampleTypes may pick a sample name for; any other type gets no pin from
     * this tool.
     */
    static final Set<String> TYPES = Set.of("anim", "animator", "array", "attr", "bool", "color", "dimen", "drawable",
            "font", "fraction", "id", "integer", "interpolator", "layout", "menu", "mipmap", "navigation", "plurals",
            "raw", "string", "style", "transition", "xml");
    /**
     * Matches each name="value" pair. A prefixed attribute such as android:name is stored under
     * its local part, so in attrs it shares a key with an unprefixed name, and the later one in
     * the tag wins.
     */
    static final Pattern ATTR = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    /**
     * Filled by main from the framework dump before anything calls cleanIfXml, which reads all
     * three maps. An XML cleaned before that point would lose every android: attribute.
     */
    static final Set<String> fwAttrs = new HashSet<>(), fwRes = new HashSet<>();
    static final Map<String, String> fwFirst = new HashMap<>();
    /**
     * Each argument is split at its first '=', so "apk=out/app.apk" gives key apk, and a value may
     * itself contain '='. An argument with no '=' makes substring throw.
     */
    static Map<String, String> arg = new HashMap<>();

    public static void main(String[] args) throws Exception {
        for (String s : args) arg.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
        // res and assets are optional; every other key must be given.
        for (String k : List.of("aars", "classes", "aarDir", "manifest", "frameworkApk", "apk", "gen", "appPackage"))
            if (!arg.containsKey(k)) throw new IllegalArgumentException("missing " + k + "=...");
        Path classes = Path.of(arg.get("classes")), aarDir = Path.of(arg.get("aarDir")), apk = Path.of(arg.get("apk"));
        Path gen = Path.of(arg.get("gen")), manifest = Path.of(arg.get("manifest"));
        Path res = arg.containsKey("res") ? Path.of(arg.get("res")) : null;
        // A res path that is not a directory is treated as no app resources, and every later res
        // == null branch skips them.
        if (res != null && !Files.isDirectory(res)) res = null;
        long t0 = System.currentTimeMillis();
        Files.createDirectories(classes);
        Files.createDirectories(aarDir);
        for (String l : run(List.of("aapt", "dump", "resources", arg.get("frameworkApk"))).split("\n")) {
            Matcher m = Pattern.compile("spec resource 0x\\w+ android:(\\w+)/(\\w+): flags=0x(\\w+)").matcher(l);
            // Only lines whose flags carry the public-spec bit 0x40000000 are kept:
            // flags=0x40000000 is kept, flags=0x00000000 is skipped.
            if (!m.find() || (Long.parseLong(m.group(3), 16) & 0x40000000L) == 0) continue;
            fwRes.add(m.group(1) + "/" + m.group(2));
            // Records the first public name of each type in dump order; cleanIfXml uses it to
            // replace references to names that are not public.
            fwFirst.putIfAbsent(m.group(1), m.group(2));
            if (m.group(1).equals("attr")) fwAttrs.add(m.group(2));
        }
        List<Path> aars = new ArrayList<>(), libs = new ArrayList<>();
        Path aarsFile = Path.of(arg.get("aars"));
        // A missing aars file means no libraries. Entries are split on the platform path
        // separator, and blank ones are skipped.
        if (Files.exists(aarsFile))
            for (String p : Files.readString(aarsFile).trim().split(File.pathSeparator)) if (!p.isBlank()) aars.add(Path.of(p.trim()));
        Map<String, Set<String>> services = new TreeMap<>();
        Set<String> names = new HashSet<>();
        int fresh = 0;
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            while (!names.add(name)) name += "_";
            Path dir = aarDir.resolve(name), done = dir.resolve(".done");
            libs.add(dir);
            // The unpack is skipped only when .done is at least as new as the AAR. .done is
            // written last, so an interrupted unpack runs again.
            if (Files.exists(done) && Files.getLastModifiedTime(done).compareTo(Files.getLastModifiedTime(aar)) >= 0) continue;
            fresh++;
            // Clears the old unpack so that files from an earlier version of the AAR do not
            // linger.
            deleteTree(dir);
            Files.createDirectories(dir);
            try (ZipFile z = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // Every library jar is expanded into the one shared classes directory. unjar
                    // gathers service files into services instead of copying them.
                    if (n.equals("classes.jar") || n.matches("libs/[^/]+\\.jar")) {
                        try (InputStream in = z.getInputStream(e)) { unjar(in, classes, services); }
                    } else if (n.startsWith("assets/")) {  // a library's assets go into the app's, as Gradle merges them
                        Path out = dir.resolve(n).normalize();
                        // An entry whose normalized path falls outside the library directory, such
                        // as assets/../../x, is skipped.
                        if (!out.startsWith(dir.normalize())) continue;
                        Files.createDirectories(out.getParent());
                        try (InputStream in = z.getInputStream(e)) { Files.copy(in, out); }
                    } else if (n.equals("R.txt") || n.equals("AndroidManifest.xml") || n.startsWith("res/") && n.split("/").length == 3) {
                        Path out = dir.resolve(n).normalize();
                        if (!out.startsWith(dir.normalize())) continue;
                        Files.createDirectories(out.getParent());
                        try (InputStream in = z.getInputStream(e)) { Files.write(out, cleanIfXml(n, in.readAllBytes())); }
                    }
                }
            }
            // Macros are inlined first, so declareIds scans the expanded text.
            if (Files.isDirectory(dir.resolve("res"))) { inlineMacros(dir.resolve("res")); declareIds(dir.resolve("res")); }
            Files.writeString(done, aar.toString());
        }
        // Existing service lines come first and duplicates drop out. Entries from earlier runs
        // therefore persist, even though services holds only the AARs unpacked in this run.
        for (Map.Entry<String, Set<String>> s : services.entrySet()) {
            Path f = classes.resolve("META-INF/services/" + s.getKey());
            Set<String> lines = new LinkedHashSet<>(Files.exists(f) ? Files.readAllLines(f) : List.of());
            lines.addAll(s.getValue());
            Files.createDirectories(f.getParent());
            Files.write(f, lines);
        }
        System.out.printf("AndroidRes: %d AARs (%d unpacked) in %d ms%n", aars.size(), fresh, System.currentTimeMillis() - t0);

        Path work = aarDir.resolve("_aapt"), stamp = work.resolve("inputs.txt");
        // A missing res or assets appears as the text "null". The string changes whenever the set
        // of libraries, the res path, the manifest or the assets path changes.
        String inputs = libs.stream().map(Path::toString).collect(Collectors.joining("\n")) + "\n" + res + "\n" + manifest + "\n" + arg.get("assets");
        // Library contents are not timed here; a changed AAR is caught through fresh.
        long newest = Math.max(Files.getLastModifiedTime(manifest).toMillis(), res == null ? 0 : newestIn(res));
        if (arg.get("assets") != null && Files.isDirectory(Path.of(arg.get("assets")))) newest = Math.max(newest, newestIn(Path.of(arg.get("assets"))));
        // The run is skipped only if no AAR was unpacked, the APK is newer than every input, gen
        // exists and the stamp matches. The stamp is written at the very end, so a failed run is
        // never taken as current.
        if (fresh == 0 && Files.exists(apk) && Files.getLastModifiedTime(apk).toMillis() > newest && Files.isDirectory(gen)
                && Files.exists(stamp) && Files.readString(stamp).equals(inputs)) {
            System.out.println("AndroidRes: " + apk.getFileName() + " is up to date");
            return;
        }
        // The staging area is rebuilt from scratch on every run that gets this far.
        deleteTree(work);
        Path appRes = work.resolve("app/res"), pinRes = work.resolve("pins/res"), rOut = work.resolve("r");
        Files.createDirectories(pinRes.resolve("values"));
        Files.createDirectories(rOut);

        // public.xml pins of the app; aapt1 wants type id 1 to be attr, so a non-attr type at 0x01 moves up
        List<String[]> pubs = new ArrayList<>();
        // Maps each pinned type to its type byte: id 0x7f010005 gives (0x7f010005 >> 16) & 0xff =
        // 0x01. If a type has several pins, the last one read wins.
        Map<String, Integer> typeIds = new TreeMap<>();
        if (res != null) for (Path f : files(res)) {
            if (!f.getParent().getFileName().toString().startsWith("values") || !f.toString().endsWith(".xml")) continue;
            Matcher m = Pattern.compile("<public\\s([^>]*?)/?>").matcher(Files.readString(f));
            while (m.find()) {
                Map<String, String> at = attrs(m.group(1));
                // Pins without a type or an id are ignored for both the pin list and the type map.
                if (at.get("type") == null || at.get("id") == null) continue;
                pubs.add(new String[]{at.get("type"), at.get("name"), at.get("id")});
                typeIds.put(at.get("type"), (Integer.decode(at.get("id")) >> 16) & 0xff);
            }
        }
        // With no pins, maxType starts at 1, so the first type numbered later gets 2.
        int maxType = typeIds.values().stream().max(Integer::compare).orElse(1);
        Map<String, Integer> moved = new TreeMap<>();
        for (Map.Entry<String, Integer> t : typeIds.entrySet())
            if (t.getValue() == 1 && !t.getKey().equals("attr")) moved.put(t.getKey(), ++maxType);
        typeIds.putAll(moved);
        if (res != null) for (Path f : files(res)) {
            Path out = appRes.resolve(res.relativize(f).toString());
            Files.createDirectories(out.getParent());
            // The path is prefixed with res/ so that cleanIfXml's res/ and res/values checks apply
            // to the app's files.
            byte[] b = cleanIfXml("res/" + res.relativize(f), Files.readAllBytes(f));
            if (!moved.isEmpty() && f.getParent().getFileName().toString().startsWith("values") && f.toString().endsWith(".xml")) {
                Matcher m = Pattern.compile("<public\\s([^>]*?)/?>").matcher(new String(b, UTF_8));
                b = m.replaceAll(r -> {
                    Map<String, String> at = attrs(r.group(1));
                    Integer to = moved.get(at.get("type"));
                    if (to == null || at.get("id") == null) return Matcher.quoteReplacement(r.group());
                    // Keeps the entry index and swaps the type byte: 0x7f010005 for a type moved
                    // to 0x0d becomes 0x7f0d0005.
                    String id = String.format("0x7f%02x%04x", to, Integer.decode(at.get("id")) & 0xffff);
                    return Matcher.quoteReplacement(r.group().replace(at.get("id"), id));
                }).getBytes(UTF_8);
            }
            Files.write(out, b);
        }
        // Runs on the staged copy, so the app's own res directory is never written.
        if (res != null) declareIds(appRes);
        // pin every other type to a free type id with one library resource of that type
        List<Path> resDirs = new ArrayList<>();
        if (res != null) resDirs.add(appRes);
        for (int i = 0; i < libs.size(); i++)  // old support libs clash with their androidx successors: those ids are shared
            if (Files.isDirectory(libs.get(i).resolve("res")) && !aars.get(i).toString().contains("/com/android/support/"))
                resDirs.add(libs.get(i).resolve("res"));
        // Rewrites values files in place, both in the staging area and in the unpacked library
        // directories. It runs before sampleTypes and aapt see them.
        fixImplicitParents(resDirs);
        // One name per type, first seen across resDirs in order, which puts the app's names first.
        // files() sorts paths, so the choice is the same on every run.
        Map<String, String> sample = new TreeMap<>();
        for (Path d : resDirs) sampleTypes(d, sample);
        StringBuilder pins = new StringBuilder("<resources>\n");
        for (String[] p : pubs) if (p[0].equals("id")) pins.append("<item type=\"id\" name=\"").append(p[1]).append("\"/>\n");
        // Declares an id so that the id type has a resource to pin even when the app pins none.
        if (!typeIds.containsKey("id")) { sample.put("id", "aapt_type_pin"); pins.append("<item type=\"id\" name=\"aapt_type_pin\"/>\n"); }
        List<String> order = new ArrayList<>(sample.keySet());
        // Sorting by the boolean puts attr first, since false orders before true. The sort is
        // stable, so the other types keep the alphabetical order of the TreeMap.
        order.sort(Comparator.comparing(t -> !t.equals("attr")));
        for (String t : order) {
            if (typeIds.containsKey(t)) continue;
            // attr takes type 1 unless a pin already holds 1. Every other type takes the next
            // number. Example: pins use 0x02 and 0x03, so attr gets 1, then color gets 4 and
            // drawable 5.
            int id = t.equals("attr") && !typeIds.containsValue(1) ? 1 : ++maxType;
            typeIds.put(t, id);
            // Pins the sample name at entry 0000 of the chosen type id, which fixes that type's
            // id; aapt numbers the type's other entries.
            pins.append(String.format("<public type=\"%s\" name=\"%s\" id=\"0x7f%02x0000\"/>%n", t, sample.get(t), id));
        }
        Files.writeString(pinRes.resolve("values/public.xml"), pins + "</resources>\n");

        // The fake res/xml entry name makes cleanIfXml strip unknown android: attributes and remap
        // @android references without the values-only rewrites.
        String mf = Files.readString(manifest), mf2 = new String(cleanIfXml("res/xml/AndroidManifest.xml", mf.getBytes(UTF_8)), UTF_8);
        if (!Pattern.compile("<manifest[^>]*\\spackage=").matcher(mf2).find())
            mf2 = mf2.replaceFirst("<manifest\\b", "<manifest package=\"" + arg.get("appPackage") + "\"");
        // The manifest is copied into the staging area only when cleaning or adding the package
        // attribute changed it.
        Path man = mf2.equals(mf) ? manifest : work.resolve("AndroidManifest.xml");
        if (man != manifest) Files.writeString(man, mf2);
        // aapt takes the first match among its -S directories, so the order built below gives the
        // app priority, then the pins, then libraries. --auto-add-overlay lets the later
        // directories add resources the earlier ones lack.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", man.toString(), "-I", arg.get("frameworkApk"), "-F", apk.toString(), "-J", rOut.toString(),
                "--custom-package", arg.get("appPackage")));
        if (res != null) cmd.addAll(List.of("-S", appRes.toString()));
        if (arg.get("assets") != null && Files.isDirectory(Path.of(arg.get("assets")))) cmd.addAll(List.of("-A", arg.get("assets")));
        for (Path l : libs) if (Files.isDirectory(l.resolve("assets"))) cmd.addAll(List.of("-A", l.resolve("assets").toString()));
        cmd.addAll(List.of("-S", pinRes.toString()));
        for (Path d : resDirs) if (!d.equals(appRes)) cmd.addAll(List.of("-S", d.toString()));
        Files.createDirectories(apk.toAbsolutePath().getParent());
        long t1 = System.currentTimeMillis();
        run(cmd);
        // Keys have the form type/name. The app's R.java covers every packaged symbol, the
        // libraries' included.
        Map<String, String> table = parseR(rOut.resolve(arg.get("appPackage").replace('.', '/') + "/R.java"));
        System.out.printf("AndroidRes: aapt packaged %d res dirs, %d symbols in %d ms%n", resDirs.size() + 1, table.size(), System.currentTimeMillis() - t1);

        // library R classes: only each library's own R.txt symbols, with the packaged ids
        deleteTree(gen);
        Map<String, Map<String, Map<String, String>>> rs = new TreeMap<>();
        int dropped = 0;
        for (Path l : libs) {
            Path rtxt = l.resolve("R.txt"), lm = l.resolve("AndroidManifest.xml");
            // A library without a non-empty R.txt, a manifest or a package attribute gets no R
            // class.
            if (!Files.exists(rtxt) || Files.size(rtxt) == 0 || !Files.exists(lm)) continue;
            Matcher pm = Pattern.compile("<manifest[^>]*\\spackage=\"([^\"]+)\"").matcher(Files.readString(lm));
            if (!pm.find()) continue;
            // Libraries that declare the same package merge into one R class.
            Map<String, Map<String, String>> r = rs.computeIfAbsent(pm.group(1), k -> new TreeMap<>());
            for (String line : Files.readAllLines(rtxt)) {
                // R.txt lines read "int string app_name 0x7f0a0001" or "int[] styleable X { ...
                // }". Only the type and name are used, under the key string/app_name; the value
                // always comes from the packaged table.
                String[] p = line.trim().split("\\s+", 4);
                if (p.length < 3) continue;
                String v = table.get(p[1] + "/" + p[2]);
                // Counts symbols that aapt did not package, for example those of support libraries
                // left out of resDirs.
                if (v == null) dropped++;
                else r.computeIfAbsent(p[1], k -> new LinkedHashMap<>()).put(p[2], v);
            }
        }
        for (Map.Entry<String, Map<String, Map<String, String>>> e : rs.entrySet()) {
            StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n    private R() {}\n");
            for (Map.Entry<String, Map<String, String>> t : e.getValue().entrySet()) {
                sb.append("    public static final class ").append(t.getKey()).append(" {\n        private ").append(t.getKey()).append("() {}\n");
                // Styleable arrays come from parseR as "{ ... }" text and become int[] fields. The
                // fields are not final, so their values are not compile-time constants.
                t.getValue().forEach((n, v) -> sb.append(v.startsWith("{") ? "        public static int[] " : "        public static int ")
                        .append(n).append(" = ").append(v).append(";\n"));
                sb.append("    }\n");
            }
            Path out = gen.resolve(e.getKey().replace('.', '/') + "/R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.append("}\n").toString());
        }
        System.out.printf("AndroidRes: %d library R classes in %s (%d R.txt symbols not in the table)%n", rs.size(), gen, dropped);

        int bad = 0;
        for (String[] p : pubs) {
            String got = table.get(p[0] + "/" + p[1].replace('.', '_'));
            int want = Integer.decode(p[2]);
            // Expected ids of moved types get the new type byte: 0x7f010005 moved to 0x0d is
            // expected as 0x7f0d0005.
            if (moved.containsKey(p[0])) want = (moved.get(p[0]) << 16) | (want & 0xff00ffff);
            // Every mismatch is counted, but only the first 20 are printed.
            if (got == null || Integer.decode(got) != want) {
                if (bad++ < 20) System.out.printf("AndroidRes: pin mismatch %s/%s: public.xml %s, table %s%n", p[0], p[1], p[2], got);
            }
        }
        for (Map.Entry<String, Integer> m : moved.entrySet())
            System.out.printf("AndroidRes: note: type %s moved from 0x7f01 to 0x7f%02x (aapt1 needs type 1 = attr); R.%s ids do not match%n", m.getKey(), m.getValue(), m.getKey());
        System.out.printf("AndroidRes: %d public.xml pins checked, %d mismatches; type ids %s%n", pubs.size(), bad, typeIds);
        Files.writeString(stamp, inputs);
    }

    static byte[] cleanIfXml(String entry, byte[] b) {
        // Files outside res/, non-XML files and files under res/raw come back untouched.
        if (!entry.startsWith("res/") || !entry.endsWith(".xml") || entry.startsWith("res/raw")) return b;
        String s = new String(b, UTF_8);
        if (entry.startsWith("res/values")) {
            // Unitless or percentage dimens such as 50%p, and both short forms of id, are
            // rewritten as equivalent item elements.
            s = s.replaceAll("<dimen(\\s[^>]*)>\\s*([-\\d.]+%p?)\\s*</dimen>", "<item type=\"dimen\" format=\"fraction\"$1>$2</item>")
                    .replaceAll("<id(\\s[^>]*?)\\s*/>", "<item type=\"id\"$1/>").replaceAll("<id(\\s[^>]*?)>\\s*</id>", "<item type=\"id\"$1/>");
            // Within each declare-styleable, a repeated attr name keeps only its first
            // declaration.
            s = Pattern.compile("<declare-styleable[^>]*>.*?</declare-styleable>", Pattern.DOTALL).matcher(s).replaceAll(ds -> {
                Set<String> seen = new HashSet<>();
                return Matcher.quoteReplacement(Pattern.compile("<attr\\s+name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL)
                        .matcher(ds.group()).replaceAll(m -> seen.add(m.group(1)) ? Matcher.quoteReplacement(m.group()) : ""));
            });
            // Declarations of android: attrs or items the framework does not expose publicly are
            // removed. Kept android: attr declarations lose their format, so <attr
            // name="android:textColor" format="color"/> becomes <attr name="android:textColor"/>.
            s = Pattern.compile("<(attr|item)(\\s[^>]*?)name=\"android:(\\w+)\"([^>]*?)(/>|>.*?</\\1>)", Pattern.DOTALL).matcher(s)
                    .replaceAll(m -> !fwAttrs.contains(m.group(3)) ? "" : Matcher.quoteReplacement(!m.group(1).equals("attr") ? m.group()
                            : m.group().substring(0, m.end(4) - m.start()).replaceAll("\\sformat=\"[^\"]*\"", "") + m.group(5)));
        }
        // References to non-public framework resources are pointed at the first public name of the
        // same type. attr references, and types with no public entry, are left as written.
        s = Pattern.compile("@android:(\\w+)/(\\w+)").matcher(s).replaceAll(m -> m.group(1).equals("attr") || fwRes.contains(m.group(1) + "/" + m.group(2))
                || !fwFirst.containsKey(m.group(1)) ? m.group() : "@android:" + m.group(1) + "/" + fwFirst.get(m.group(1)));  // API 30+ (e.g. system_* colors)
        // Removes any android: attribute in any tag whose name is not a public framework attr.
        s = Pattern.compile("\\s+android:(\\w+)\\s*=\\s*\"[^\"]*\"").matcher(s)
                .replaceAll(m -> fwAttrs.contains(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
        return s.getBytes(UTF_8);
    }

    static void fixImplicitParents(List<Path> resDirs) throws IOException {  // aapt2 drops a missing implied parent (A of A.B)
        Pattern style = Pattern.compile("<style(\\s[^>]*?)>");
        Set<String> styles = new HashSet<>();
        List<Path> values = new ArrayList<>();
        for (Path d : resDirs) for (Path f : files(d))
            if (f.getParent().getFileName().toString().startsWith("values") && f.toString().endsWith(".xml")) values.add(f);
        for (Path f : values) for (Matcher m = style.matcher(Files.readString(f)); m.find(); ) styles.add(attrs(m.group(1)).get("name"));
        for (Path f : values) {
            // Style names are gathered from every directory first, so a parent defined in another
            // library counts. An orphan Widget.Foo becomes <style parent="" name="Widget.Foo">.
            // The added parent attribute makes a second run leave the tag alone.
            String s = Files.readString(f), t = style.matcher(s).replaceAll(m -> {
                Map<String, String> at = attrs(m.group(1));
                String n = at.get("name");
                boolean orphan = n != null && !at.containsKey("parent") && n.contains(".") && !styles.contains(n.substring(0, n.lastIndexOf('.')));
                return Matcher.quoteReplacement(orphan ? "<style parent=\"\"" + m.group(1) + ">" : m.group());
            });
            if (!t.equals(s)) Files.writeString(f, t);
        }
    }

    static void declareIds(Path res) throws IOException {  // aapt1 rejects @id/x used before its @+id/x
        Set<String> ids = new TreeSet<>(), defined = new HashSet<>();
        for (Path f : files(res)) {
            if (!f.toString().endsWith(".xml")) continue;
            String s = Files.readString(f);
            boolean values = f.getParent().getFileName().toString().startsWith("values");
            // Ids count as declared only in the form <item type="id" name=...>, which cleanIfXml
            // produces from <id> tags.
            Matcher m = Pattern.compile(values ? "<item\\s+type=\"id\"\\s+name=\"([^\"]+)\"" : "@\\+id/([\\w.]+)").matcher(s);
            while (m.find()) (values ? defined : ids).add(m.group(1));
        }
        ids.removeAll(defined);
        if (ids.isEmpty()) return;
        Files.createDirectories(res.resolve("values"));
        // Overwrites the file on every call, declaring each id that is used with @+id but never
        // declared.
        Files.writeString(res.resolve("values/aapt1_ids.xml"), ids.stream().map(i -> "<item type=\"id\" name=\"" + i + "\"/>\n")
                .collect(Collectors.joining("", "<resources>\n", "</resources>\n")));
    }

    static void inlineMacros(Path res) throws IOException {  // aapt2-only <macro>: inline @macro/x references
        Map<String, String> macros = new HashMap<>();
        Pattern def = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
        for (Path f : files(res))
            if (f.toString().endsWith(".xml")) for (Matcher m = def.matcher(Files.readString(f)); m.find(); ) macros.put(m.group(1), m.group(2).trim());
        if (macros.isEmpty()) return;
        for (Path f : files(res)) {
            if (!f.toString().endsWith(".xml")) continue;
            String s = def.matcher(Files.readString(f)).replaceAll(""), prev = null;
            // Repeats until nothing changes, so a macro whose value names another macro is fully
            // expanded. An unknown macro stays as written, which lets the loop end.
            while (!s.equals(prev)) {
                prev = s;
                s = Pattern.compile("@macro/(\\w+)").matcher(s).replaceAll(m -> Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
            }
            Files.writeString(f, s);
        }
    }

    static void sampleTypes(Path res, Map<String, String> sample) throws IOException {
        Pattern value = Pattern.compile("<(string|color|dimen|bool|integer|fraction|plurals|style|attr|string-array|integer-array|array|drawable|item)\\s([^>]*)>");
        for (Path f : files(res)) {
            // Qualifiers are dropped, so drawable-hdpi counts as drawable and values-v21 as
            // values.
            String dir = f.getParent().getFileName().toString(), type = dir.split("-")[0];
            if (!type.equals("values")) {
                // The sample is the file name up to its first dot: a.9.png gives a.
                if (TYPES.contains(type)) sample.putIfAbsent(type, f.getFileName().toString().replaceFirst("\\..*", ""));
                continue;
            }
            Matcher m = value.matcher(Files.readString(f));
            while (m.find()) {
                Map<String, String> at = attrs(m.group(2));
                // Every *-array tag counts as array, and item takes its type from its type
                // attribute. Names containing ':' are skipped.
                String n = at.get("name"), t = m.group(1).endsWith("array") ? "array" : m.group(1).equals("item") ? at.get("type") : m.group(1);
                if (n != null && t != null && TYPES.contains(t) && !n.contains(":")) sample.putIfAbsent(t, n);
            }
        }
    }

    static Map<String, String> parseR(Path r) throws IOException {
        // Block comments are removed first so that their text cannot match the patterns.
        String s = Files.readString(r).replaceAll("(?s)/\\*.*?\\*/", "");
        Matcher m = Pattern.compile("class (\\w+)|public static final int(\\[\\])?\\s+(\\w+)\\s*=\\s*([^;]+);").matcher(s);
        Map<String, String> out = new HashMap<>();
        String cls = null;
        while (m.find()) {
            // Each field is keyed by the most recent class header. For example, int[] ActionBar =
            // { 0x7f010001, 0x7f010002 } inside class styleable becomes styleable/ActionBar with
            // the whole brace text, whitespace collapsed.
            if (m.group(1) != null) cls = m.group(1);
            else out.put(cls + "/" + m.group(3), m.group(4).trim().replaceAll("\\s+", " "));
        }
        return out;
    }

    static void unjar(InputStream in, Path classes, Map<String, Set<String>> services) throws IOException {
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            String n = e.getName();
            // Directories, the jar manifest, multi-release folders and signature files are never
            // copied into the shared output.
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.startsWith("META-INF/versions/")
                    || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
            if (n.startsWith("META-INF/services/")) {
                for (String l : new String(z.readAllBytes(), UTF_8).split("\n"))
                    if (!l.isBlank()) services.computeIfAbsent(n.substring(18), k -> new LinkedHashSet<>()).add(l.trim());
                continue;
            }
            Path out = classes.resolve(n).normalize();
            if (!out.startsWith(classes)) continue;
            Files.createDirectories(out.getParent());
            // REPLACE_EXISTING means that when two jars hold the same class, the jar unpacked
            // later wins.
            Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static Map<String, String> attrs(String s) {
        Map<String, String> m = new HashMap<>();
        for (Matcher a = ATTR.matcher(s); a.find(); ) m.put(a.group(1), a.group(2));
        return m;
    }

    static List<Path> files(Path dir) throws IOException {
        // Only regular files are returned, in sorted order, which keeps the first-match choices
        // elsewhere the same from run to run.
        try (Stream<Path> s = Files.walk(dir)) { return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()); }
    }

    static long newestIn(Path dir) throws IOException {
        // The directory's own modification time counts too, so removing a top-level entry also
        // marks the inputs as newer.
        long t = Files.getLastModifiedTime(dir).toMillis();
        for (Path f : files(dir)) t = Math.max(t, Files.getLastModifiedTime(f).toMillis());
        return t;
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        // Reverse order deletes children before their parents.
        try (Stream<Path> s = Files.walk(p)) { for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f); }
    }

    static String run(List<String> cmd) throws IOException, InterruptedException {
        // stderr is merged into stdout, and all output is read before waitFor, so a full pipe
        // cannot stall the child process.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), UTF_8);
        if (p.waitFor() != 0) {
            System.err.println(out.lines().limit(200).collect(Collectors.joining("\n")));
            // On a non-zero exit, the first 200 lines of output are printed and the exception
            // names only the first two words of the command.
            throw new IllegalStateException("failed (" + p.exitValue() + "): " + String.join(" ", cmd.subList(0, 2)));
        }
        return out;
    }
}
