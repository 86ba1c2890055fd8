/*
 * Fills a classes folder so the compiler can use AAR dependencies. For each pair of folders it
 * opens every AAR, reads the classes.jar nested inside as a stream without extracting it, and
 * writes out only its .class entries, keeping their package paths.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build helper: Maven puts no AAR on a class path, so the build extracts the classes.jar of each
 * AAR into a classes folder. Arguments come in pairs: a folder of AARs, then the classes folder.
 */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        // Arguments are read two at a time, so an odd trailing argument is ignored; for example,
        // with three arguments only the pair args[0] and args[1] is used.
        for (int i = 0; i + 1 < args.length; i += 2) {
            Path aars = Paths.get(args[i]);
            Path out = Paths.get(args[i + 1]);
            // A missing AAR folder is skipped silently, so a module with no AARs does not fail the
            // build.
            if (!Files.isDirectory(aars)) {
                continue;
            }
            // Only AARs directly in the folder match the glob; subfolders are not searched.
            try (DirectoryStream<Path> list = Files.newDirectoryStream(aars, "*.aar")) {
                for (Path aar : list) {
                    unpack(aar, out);
                }
            }
        }
    }

    private static void unpack(Path aar, Path out) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            // An AAR with no classes.jar contributes nothing and raises no error.
            ZipEntry classes = zip.getEntry("classes.jar");
            if (classes == null) {
                return;
            }
            try (InputStream raw = zip.getInputStream(classes);
                 ZipInputStream jar = new ZipInputStream(raw)) {
                for (ZipEntry entry; (entry = jar.getNextEntry()) != null; ) {
                    // Resources and directory entries are dropped, and the directories needed are
                    // created per file instead.
                    if (entry.isDirectory() || !entry.getName().endsWith(".class")) {
                        continue;
                    }
                    Path target = out.resolve(entry.getName());
                    Files.createDirectories(target.getParent());
                    // A class path found in two AARs keeps the copy written last, and the
                    // directory listing has no set order.
                    Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
