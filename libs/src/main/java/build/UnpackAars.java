/*
 * Prepares AARs for a build that compiles against plain class files and resource folders. main
 * walks the AARs in name order. Jar entries are opened again as nested zips and spilled by
 * unpackJar into one shared classes folder, with class names passed through JETIFY for AARs named
 * "refresh-…". Every other entry is copied under the AAR's own folder, with values XML edited on
 * the way. write creates the folders, so none need exist beforehand.
 */
package build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Build step of the libs module (not app code): unpacks each AAR of args[0] into args[1]/<name>/,
 * unpacks its classes.jar and libs/*.jar into args[2], renames the old support-library references
 * of the SmartRefreshLayout classes to their androidx twins, and rewrites {@code <id name=..>} in
 * the values files to the {@code <item type="id" ..>} form that Debian's aapt reads. Writes
 * args[1]/aapt.args: a "-S res" per AAR with resources and their packages for --extra-packages.
 */
public class UnpackAars {

    /** android.support classes that SmartRefreshLayout 2.1.0 uses, and their androidx twins. */
    static final Map<String, String> SUPPORT = new LinkedHashMap<>();
    static {
        SUPPORT.put("android/support/annotation/", "androidx/annotation/");
        SUPPORT.put("android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout");
        SUPPORT.put("android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout");
        SUPPORT.put("android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat");
        SUPPORT.put("android/support/v4/view/animation/", "androidx/interpolator/view/animation/");
        SUPPORT.put("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager");
        SUPPORT.put("android/support/v4/view/", "androidx/core/view/");
        SUPPORT.put("android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView");
        SUPPORT.put("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView");
    }

    /**
     * Each name takes the first SUPPORT prefix it starts with, in insertion order, so the
     * ViewPager and animation keys must stay ahead of the general v4/view/ key. For example,
     * android/support/v4/view/ViewPager$OnPageChangeListener becomes
     * androidx/viewpager/widget/ViewPager$OnPageChangeListener, while
     * android/support/v4/view/ViewCompat falls through to androidx/core/view/ViewCompat. A name
     * with no matching prefix comes back unchanged.
     */
    static final Remapper JETIFY = new Remapper() {
        @Override
        public String map(String name) {
            for (Map.Entry<String, String> e : SUPPORT.entrySet()) {
                if (name.startsWith(e.getKey())) return e.getValue() + name.substring(e.getKey().length());
            }
            return name;
        }
    };

    public static void main(String[] args) throws IOException {
        Path aarDir = Paths.get(args[0]), outDir = Paths.get(args[1]), classes = Paths.get(args[2]);
        StringBuilder resDirs = new StringBuilder(), packages = new StringBuilder();
        try (Stream<Path> aars = Files.list(aarDir)) {
            // The stream is used as an Iterable so the loop body may throw IOException, which a
            // forEach lambda could not. Sorting fixes the order: when two jars hold the same class
            // path, the later AAR's copy overwrites the earlier one.
            for (Path aar : (Iterable<Path>) aars.filter(p -> p.toString().endsWith(".aar")).sorted()::iterator) {
                String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
                Path dest = outDir.resolve(name);
                try (ZipInputStream in = new ZipInputStream(Files.newInputStream(aar))) {
                    for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                        if (e.isDirectory()) continue;
                        byte[] data = in.readAllBytes();
                        String n = e.getName();
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            // A nested jar cannot be opened as a file, so its bytes are read as a
                            // second zip; it is not copied under dest.
                            unpackJar(new java.io.ByteArrayInputStream(data), classes, name.startsWith("refresh-"));
                            continue;
                        }
                        if (n.startsWith("res/values") && n.endsWith(".xml")) {
                            // <id name="foo"/> and <id name="foo"></id> both become <item
                            // type="id" name="foo"/>; an id element with text inside is left as it
                            // is.
                            data = new String(data, StandardCharsets.UTF_8)
                                    .replaceAll("<id name=\"([^\"]*)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                                    .replaceAll("<id name=\"([^\"]*)\">\\s*</id>", "<item type=\"id\" name=\"$1\"/>")
                                    .getBytes(StandardCharsets.UTF_8);
                        }
                        write(dest.resolve(n), data);
                    }
                }
                Path res = dest.resolve("res");
                if (Files.isDirectory(res)) {
                    String manifest = new String(Files.readAllBytes(dest.resolve("AndroidManifest.xml")), StandardCharsets.UTF_8);
                    // The package comes from the first package attribute in the manifest; a
                    // resource AAR without one stops the whole run.
                    java.util.regex.Matcher m = java.util.regex.Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                    if (!m.find()) throw new IOException("no package in " + aar);
                    resDirs.append(" -S ").append(res.toAbsolutePath());
                    // Two resource AARs with packages a.b and c.d give "-S <out>/x/res -S
                    // <out>/y/res --extra-packages a.b:c.d". With no resource AAR the file holds
                    // only "--extra-packages".
                    packages.append(packages.length() == 0 ? "" : ":").append(m.group(1));
                }
            }
        }
        write(outDir.resolve("aapt.args"), (resDirs + " --extra-packages " + packages).trim().getBytes(StandardCharsets.UTF_8));
    }

    static void unpackJar(InputStream jar, Path classes, boolean jetify) throws IOException {
        try (ZipInputStream in = new ZipInputStream(jar)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                // Each jar has its own manifest, and those would overwrite one another in the
                // shared folder; signatures would not match rewritten classes.
                if (e.isDirectory() || n.endsWith(".SF") || n.endsWith(".RSA") || n.endsWith(".DSA")
                        || n.equals("META-INF/MANIFEST.MF")) continue;
                byte[] data = in.readAllBytes();
                if (jetify && n.endsWith(".class")) {
                    // With flags 0, ASM recomputes neither frames nor stack sizes. The remapper
                    // changes only names, so the values read from the input class still hold.
                    ClassWriter w = new ClassWriter(0);
                    new ClassReader(data).accept(new ClassRemapper(w, JETIFY), 0);
                    data = w.toByteArray();
                }
                write(classes.resolve(n), data);
            }
        }
    }

    static void write(Path p, byte[] data) throws IOException {
        // Creates any missing parent folders; Files.write then creates or truncates the file.
        Files.createDirectories(p.getParent());
        Files.write(p, data);
    }
}
