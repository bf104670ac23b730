/*
 * Static entry points for reading, writing and checking text files, all handed on to FileIoKt or
 * to the inherited FileUtils, with no logic of their own.
 */
package app.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;

public final class FileAccess extends FileUtils {

    /**
     * The mask and ignore arguments are passed on unchanged.
     */
    public static String readText(File file, Charset charset, int mask, Object ignore) throws IOException {
        return FileIoKt.readText(file, charset, mask, ignore);
    }

    public static void writeText(File file, String text, Charset charset, int mask, Object ignore) throws IOException {
        FileIoKt.writeText(file, text, charset, mask, ignore);
    }

    /**
     * Re-declares the FileUtils static method, so calls through FileAccess land on FileUtils.
     */
    public static boolean isFileEmpty(@NotNull File file) {
        return FileUtils.isFileEmpty(file);
    }

    @NotNull
    public static String readFileText(@NotNull File file) {
        return FileUtils.readFileText(file);
    }
}
