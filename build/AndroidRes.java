// Build step (run by exec-maven-plugin at generate-sources): unpacks the AARs' classes onto the class paths,
// links the app's and the AARs' resources with Debian's aapt (v1) into target/resources.ap_ for Robolectric,
// and writes R classes (the app's and one per AAR package, with the app's final ids).
// Args: basedir target frameworkApk androidAllJar aarsMain aarsTest
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * All state is static and filled in a fixed order: main sets base and target, then readFramework
 * fills frameworkApi and frameworkAttrs, which copyRes and rewriteStyleables read;
 * rewriteStyleables fills droppedAttrs, which Symbols.restoreDropped reads only after aapt has
 * linked. Calling these steps in another order leaves those fields empty or at zero.
 */
public class AndroidRes {
    static Path base, target;
    /**
     * API level of the framework APK, taken from aapt's badging output; copyRes skips any resource
     * folder whose -vN qualifier is above it.
     */
    static int frameworkApi;
    /**
     * Names of the android:attr resources that the framework APK declares; android attrs in a
     * styleable that are missing from this set are dropped.
     */
    static Set<String> frameworkAttrs = new HashSet<>();
    //styleable -> android attrs dropped from it
    static Map<String, Set<String>> droppedAttrs = new TreeMap<>();

    /**
     * The fourth and fifth arguments are optional; when absent they become empty strings and so
     * give empty AAR lists. Test AARs only add class files, while main AARs also give resources
     * and R classes.
     */
    public static void main(String[] a) throws Exception {
        base = Paths.get(a[0]);
        target = Paths.get(a[1]);
        Path framework = Paths.get(a[2]);
        Path androidAll = Paths.get(a[3]);
        List<Path> aarsMain = paths(a.length > 4 ? a[4] : ""), aarsTest = paths(a.length > 5 ? a[5] : "");
        // Checked before anything is deleted, so a missing tool leaves the previous output in
        // place.
        if (!Files.exists(framework) || !canRun("aapt")) {
            throw new IllegalStateException("cannot run aapt: apt-get install -y aapt android-framework-res");
        }
        readFramework(framework);
        Path aarDir = target.resolve("aar"), aarRes = target.resolve("aar-res");
        // Both folders are emptied so an AAR removed from the build leaves none of its files
        // behind; the classes folders are not cleared.
        deleteTree(aarDir);
        deleteTree(aarRes);
        Map<String, Path> resDirs = new TreeMap<>();
        Map<String, Path> packages = new TreeMap<>();
        for (Path aar : aarsMain) {
            Path dir = unpack(aar, aarDir.resolve("main"), target.resolve("classes"));
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            Path rtxt = dir.resolve("R.txt");
            // Keyed by package in a TreeMap, so when two AARs share a package the later one's
            // R.txt replaces the earlier one's.
            if (pkg != null && Files.exists(rtxt) && Files.size(rtxt) > 0) packages.put(pkg, rtxt);
            if (Files.isDirectory(dir.resolve("res"))) {
                Path out = aarRes.resolve(dir.getFileName());
                copyRes(dir.resolve("res"), out);
                // Keyed by the unpacked folder name, so the -S folders are passed in alphabetical
                // order of AAR name, not in argument order.
                resDirs.put(dir.getFileName().toString(), out);
            }
        }
        for (Path aar : aarsTest) unpack(aar, aarDir.resolve("test"), target.resolve("test-classes"));

        Path gen = target.resolve("aapt-gen");
        deleteTree(gen);
        Files.createDirectories(gen);
        // -m puts R.java under package folders inside -J, --auto-add-overlay lets the extra -S
        // folders add resources the app lacks, -I links against the framework,
        // --output-text-symbols writes R.txt into gen, and -F writes the linked resources file.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", framework.toString(),
                "-J", gen.toString(), "--output-text-symbols", gen.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        }
        // The app's res folder comes first, then each rewritten AAR folder.
        cmd.addAll(List.of("-S", base.resolve("src/main/res").toString()));
        for (Path p : resDirs.values()) cmd.addAll(List.of("-S", p.toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // aapt's own output goes to the console through inheritIO; any nonzero exit stops the
        // build here.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path src = target.resolve("generated-sources/aapt");
        // This R.txt comes from the whole link, so it holds the final id of every app and AAR
        // resource.
        Symbols app = Symbols.read(gen.resolve("R.txt"));
        // Must run before toJava so the styleable arrays already contain the restored android
        // attrs.
        app.restoreDropped(androidAll);
        String appPkg = manifestPackage(base.resolve("src/main/AndroidManifest.xml"));
        Set<String> written = new HashSet<>();
        writeIfChanged(src, appPkg, app.toJava(appPkg, null));
        written.add(appPkg);
        for (Map.Entry<String, Path> e : packages.entrySet()) {
            // The set stops a second write for a package already written; an AAR whose package
            // equals the app's is skipped because the app's R class already lists every name.
            if (!written.add(e.getKey())) continue;
            // Each AAR gets an R class listing only the names in its own R.txt, but with the ids
            // from the app's link, so its classes see the same numbers as resources.ap_.
            writeIfChanged(src, e.getKey(), app.toJava(e.getKey(), Symbols.read(e.getValue())));
        }
    }

    /**
     * Splits on the platform path separator and keeps only entries ending in .aar; an empty string
     * gives an empty list.
     */
    static List<Path> paths(String s) {
        List<Path> l = new ArrayList<>();
        for (String x : s.split(File.pathSeparator)) if (!x.isBlank() && x.endsWith(".aar")) l.add(Paths.get(x));
        return l;
    }

    /**
     * Looks for an executable file with exactly this name in each PATH folder; an unset PATH gives
     * false.
     */
    static boolean canRun(String exe) {
        for (String d : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
            if (Files.isExecutable(Paths.get(d, exe))) return true;
        }
        return false;
    }

    static void readFramework(Path apk) throws Exception {
        Process p = new ProcessBuilder("aapt", "dump", "resources", apk.toString()).redirectErrorStream(true).start();
        // For a line such as "spec resource 0x01010000 android:attr/theme:" the group is "theme".
        Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:attr/(\\S+):");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                Matcher m = spec.matcher(line);
                if (m.find()) frameworkAttrs.add(m.group(1));
            }
        }
        // The output is read to its end before waiting, so the child process cannot block on a
        // full pipe.
        p.waitFor();
        Process b = new ProcessBuilder("aapt", "dump", "badging", apk.toString()).redirectErrorStream(true).start();
        String out = new String(b.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        b.waitFor();
        Matcher m = Pattern.compile("platformBuildVersionCode='(\\d+)'").matcher(out);
        Matcher m2 = Pattern.compile("compileSdkVersion='(\\d+)'").matcher(out);
        // Prefers platformBuildVersionCode, then compileSdkVersion, else 29; badging text
        // containing platformBuildVersionCode='28' gives 28.
        frameworkApi = m.find() ? Integer.parseInt(m.group(1)) : m2.find() ? Integer.parseInt(m2.group(1)) : 29;
    }

    static Path unpack(Path aar, Path into, Path classes) throws IOException {
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = into.resolve(name);
        unzip(aar, dir, n -> true);
        Files.createDirectories(classes);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) {
                for (Path j : ds) jars.add(j);
            }
        }
        for (Path j : jars) {
            // module-info.class files are not extracted; every other .class entry is.
            unzip(j, classes, n -> n.endsWith(".class") && !n.endsWith("module-info.class"));
        }
        return dir;
    }

    interface NameFilter { boolean accept(String n); }

    /**
     * Writes each accepted file entry under dir, replacing existing files; directory entries are
     * skipped because parent folders are created on demand.
     */
    static void unzip(Path zip, Path dir, NameFilter f) throws IOException {
        try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                if (e.isDirectory() || !f.accept(e.getName())) continue;
                Path out = dir.resolve(e.getName()).normalize();
                // An entry such as ../x normalizes to a path outside dir and is skipped, so no
                // entry is written outside dir.
                if (!out.startsWith(dir)) continue;
                Files.createDirectories(out.getParent());
                // Copies from the stream's current entry until that entry ends.
                Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Takes the first package="..." found anywhere in the manifest text; returns null when the
     * file is missing or nothing matches.
     */
    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    //Rewrites what aapt v1 and the older framework can't take
    static void copyRes(Path res, Path out) throws IOException {
        // Macros are gathered from all files in a first pass, because a file may use a macro
        // defined in a file read later.
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        List<Path> files = new ArrayList<>();
        try (DirectoryStream<Path> dirs = Files.newDirectoryStream(res)) {
            for (Path d : dirs) {
                // For a folder such as values-v31 the group is 31, which is skipped while
                // frameworkApi is 29; drawable-v21 is kept. A skipped folder gives neither files
                // nor macros.
                Matcher v = Pattern.compile("-v(\\d+)(-|$)").matcher(d.getFileName().toString());
                if (v.find() && Integer.parseInt(v.group(1)) > frameworkApi) continue;
                try (DirectoryStream<Path> fs = Files.newDirectoryStream(d)) {
                    for (Path f : fs) files.add(f);
                }
            }
        }
        for (Path f : files) {
            if (!f.toString().endsWith(".xml")) continue;
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path f : files) {
            // Keeps the folder/file layout below res.
            Path o = out.resolve(res.relativize(f));
            Files.createDirectories(o.getParent());
            if (!f.toString().endsWith(".xml")) {
                Files.copy(f, o, StandardCopyOption.REPLACE_EXISTING);
                continue;
            }
            String s = Files.readString(f);
            boolean values = f.getParent().getFileName().toString().startsWith("values");
            // Definitions are removed, and each use is replaced only where followed by a quote or
            // by <; with <macro name="m">12dp</macro>, android:x="@macro/m" becomes
            // android:x="12dp".
            s = macro.matcher(s).replaceAll("");
            for (Map.Entry<String, String> e : macros.entrySet()) {
                s = s.replace("@macro/" + e.getKey() + "\"", e.getValue() + "\"")
                        .replace("@macro/" + e.getKey() + "<", e.getValue() + "<");
            }
            if (values) {
                // <id name="a"/> and <id name="a">text</id> both become <item type="id"
                // name="a"/>; any body text is dropped.
                s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                s = s.replaceAll("<id name=\"([^\"]+)\">[^<]*</id>", "<item type=\"id\" name=\"$1\"/>");
                // Only dimens whose value ends in %; <dimen name="w">50%</dimen> becomes <item
                // type="dimen" name="w">50%</item>.
                s = s.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>");
                s = rewriteStyleables(s);
            } else {
                // Outside values folders, "@id/ references become "@+id/, so an id used there but
                // not declared elsewhere is created.
                s = s.replace("\"@id/", "\"@+id/");
            }
            Files.writeString(o, s);
        }
    }

    /**
     * Self-closing android: attrs inside each declare-styleable become <attr name="android:x"/>
     * when the framework knows x, losing any other attributes; the others are removed and recorded
     * under the styleable's name. An attr android:y missing from frameworkAttrs in styleable Foo
     * gives droppedAttrs {Foo=[y]}.
     */
    static String rewriteStyleables(String s) {
        // DOTALL with the lazy .*? makes each match end at its own closing tag, even across lines.
        Pattern styleable = Pattern.compile("(<declare-styleable name=\"([^\"]+)\"[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL);
        Pattern attr = Pattern.compile("<attr\\s[^>]*?name=\"android:([^\"]+)\"[^>]*?/>");
        Matcher m = styleable.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String name = m.group(2);
            Matcher am = attr.matcher(m.group(3));
            StringBuilder body = new StringBuilder();
            while (am.find()) {
                String an = am.group(1);
                String repl;
                if (frameworkAttrs.contains(an)) {
                    repl = "<attr name=\"android:" + an + "\"/>";
                } else {
                    droppedAttrs.computeIfAbsent(name, k -> new TreeSet<>()).add(an);
                    repl = "";
                }
                // quoteReplacement keeps any $ or backslash in the text from being read as a group
                // reference.
                am.appendReplacement(body, Matcher.quoteReplacement(repl));
            }
            am.appendTail(body);
            // Groups 1 and 4 put the opening and closing tags back unchanged around the rewritten
            // body.
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + body + m.group(4)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static void writeIfChanged(Path src, String pkg, String java) throws IOException {
        Path f = src.resolve(pkg.replace('.', '/')).resolve("R.java");
        // Identical content leaves the file and its modification time untouched.
        if (Files.exists(f) && Files.readString(f).equals(java)) return;
        Files.createDirectories(f.getParent());
        Files.writeString(f, java);
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (var w = Files.walk(p)) {
            // Reverse order puts a child such as a/b before its parent a, so each folder is
            // already empty when it is deleted.
            for (Path x : (Iterable<Path>) w.sorted(Comparator.reverseOrder())::iterator) Files.delete(x);
        }
    }

    /**
     * An aapt R.txt held in memory; it also serves as the name list passed to toJava.
     */
    static class Symbols {
        //type -> name -> value ("0x7f..." or "{ ... }" or index)
        Map<String, Map<String, String>> types = new TreeMap<>();
        /**
         * The "type/name" keys whose R.txt line was declared int[].
         */
        Set<String> arrays = new HashSet<>();

        static Symbols read(Path rtxt) throws IOException {
            Symbols s = new Symbols();
            for (String line : Files.readAllLines(rtxt)) {
                // The limit of 4 keeps an array's text whole; "int styleable Foo_bar 2" gives type
                // styleable, name Foo_bar and value "2".
                String[] p = line.trim().split("\\s+", 4);
                if (p.length < 4) continue;
                s.types.computeIfAbsent(p[1], k -> new TreeMap<>()).put(p[2], p[3]);
                if (p[0].equals("int[]")) s.arrays.add(p[1] + "/" + p[2]);
            }
            return s;
        }

        //False when k is an index of a longer styleable whose name starts with name + "_"
        private boolean ownedBy(String k, String name) {
            // With styleables Foo and Foo_Bar, the index Foo_Bar_baz starts with "Foo_" but
            // belongs to Foo_Bar, so it gives false for name Foo.
            for (String a : arrays) {
                if (!a.startsWith("styleable/")) continue;
                String s = a.substring("styleable/".length());
                if (s.length() > name.length() && s.startsWith(name + "_") && k.startsWith(s + "_")) return false;
            }
            return true;
        }

        //Puts the android attrs dropped from styleables back, with their real ids (what the libraries read)
        void restoreDropped(Path androidAll) throws Exception {
            if (droppedAttrs.isEmpty()) return;
            Map<String, Integer> ids = new HashMap<>();
            // A null parent makes android.R$attr load from this jar only; false skips static
            // initialization, and getInt(null) reads each static field.
            try (URLClassLoader cl = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null)) {
                Class<?> c = Class.forName("android.R$attr", false, cl);
                for (java.lang.reflect.Field f : c.getFields()) ids.put(f.getName(), f.getInt(null));
            }
            Map<String, String> st = types.get("styleable");
            if (st == null) return;
            for (Map.Entry<String, Set<String>> e : droppedAttrs.entrySet()) {
                String name = e.getKey();
                // Styleables dropped from AAR resources but absent from the linked output are
                // skipped.
                if (!st.containsKey(name)) continue;
                List<String[]> entries = new ArrayList<>();
                // "{ 0x7f010001, 0x7f010002 }" gives ["0x7f010001", "0x7f010002"]; "{ }" gives
                // [""], hence the isEmpty check below.
                String[] vals = st.get(name).replaceAll("[{}\\s]", "").split(",");
                for (Map.Entry<String, String> f : new ArrayList<>(st.entrySet())) {
                    String k = f.getKey();
                    // Index entries only: names under Foo_ that are not themselves arrays and not
                    // owned by a longer styleable.
                    if (k.startsWith(name + "_") && !arrays.contains("styleable/" + k) && ownedBy(k, name)) {
                        int idx = Integer.parseInt(f.getValue());
                        if (idx < vals.length && !vals[idx].isEmpty()) entries.add(new String[]{k, vals[idx]});
                    }
                }
                for (String an : e.getValue()) {
                    Integer id = ids.get(an);
                    // The new index is named name_android_attr; an id of 16842752 is written as
                    // 0x01010000.
                    if (id != null) entries.add(new String[]{name + "_android_" + an, String.format("0x%08x", id)});
                }
                // Long.decode reads the 0x prefix; entries sort by ascending id, and the loop
                // below renumbers every index to its position, so ids 0x7f010002 and 0x01010000
                // get indices 1 and 0.
                entries.sort(Comparator.comparingLong(x -> Long.decode(x[1])));
                StringBuilder arr = new StringBuilder("{ ");
                for (int i = 0; i < entries.size(); i++) {
                    arr.append(i > 0 ? ", " : "").append(entries.get(i)[1]);
                    st.put(entries.get(i)[0], String.valueOf(i));
                }
                st.put(name, arr.append(" }").toString());
            }
        }

        //The R class of pkg: all names when only is null, else the names of only, with these ids (0 when absent)
        String toJava(String pkg, Symbols only) {
            // Names come from only when given, values always from this link; a missing int is 0,
            // an int whose value is an array text is 0 too, and a missing array is { }.
            StringBuilder sb = new StringBuilder("// Generated by build/AndroidRes.java from aapt's symbols.\npackage ")
                    .append(pkg).append(";\n\npublic final class R {\n");
            Map<String, Map<String, String>> names = only == null ? types : only.types;
            for (Map.Entry<String, Map<String, String>> t : names.entrySet()) {
                sb.append("    public static final class ").append(t.getKey()).append(" {\n");
                Map<String, String> have = types.getOrDefault(t.getKey(), Map.of());
                for (String n : t.getValue().keySet()) {
                    // Whether a name is an array is taken from the same Symbols that supplied the
                    // names.
                    boolean arr = (only == null ? arrays : only.arrays).contains(t.getKey() + "/" + n);
                    String v = have.get(n);
                    if (arr) {
                        sb.append("        public static final int[] ").append(n).append(" = ")
                                .append(v == null ? "{ }" : v).append(";\n");
                    } else {
                        sb.append("        public static final int ").append(n).append(" = ")
                                .append(v == null || v.startsWith("{") ? "0" : v).append(";\n");
                    }
                }
                sb.append("    }\n");
            }
            return sb.append("}\n").toString();
        }
    }
}
