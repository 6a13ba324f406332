/*
 * Walks each directory given as an argument recursively and rewrites every .class file in place:
 * ASM parses it, a ClassRemapper renames type references by prefix, and the result overwrites the
 * original file.
 */
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Build step: rewrites the support-library references of the AndPermission, alertdialog and ZXing embedded AARs to AndroidX,
 * as the Android build's Jetifier does. Usage: java -cp asm.jar:asm-tree.jar:asm-commons.jar Jetify.java DIR...
 */
public class Jetify {
    /**
     * Entries are checked in order and the first matching prefix wins, with the rest of the name
     * kept, so android/support/v4/app/Fragment$SavedState becomes
     * androidx/fragment/app/Fragment$SavedState.
     */
    static final String[][] MAP = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
        {"android/support/v4/app/AppOpsManagerCompat", "androidx/core/app/AppOpsManagerCompat"},
        {"android/support/v4/app/ActivityCompat", "androidx/core/app/ActivityCompat"},
        {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
        {"android/support/v7/app/AlertDialog", "androidx/appcompat/app/AlertDialog"}};

    public static void main(String[] dirs) throws Exception {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                for (String[] m : MAP) {
                    if (name.startsWith(m[0])) return m[1] + name.substring(m[0].length());
                }
                return name;
            }
        };
        for (String dir : dirs) {
            try (Stream<Path> files = Files.walk(Paths.get(dir))) {
                // Casting the iterator to Iterable allows a plain loop, so IOExceptions from
                // reading and writing propagate out of main, which a forEach lambda would not
                // allow.
                for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    // Flags 0: stack sizes and frames are copied from the input, not recomputed.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(Files.readAllBytes(p)).accept(new ClassRemapper(writer, remapper), 0);
                    Files.write(p, writer.toByteArray());
                }
            }
        }
    }
}
