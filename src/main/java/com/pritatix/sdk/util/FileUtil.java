/*
 * Drains an input stream into memory and decodes it as UTF-8 text; HttpUtils uses it to read
 * response bodies.
 */
package com.pritatix.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String readAssetsTxt(InputStream inputStream) throws IOException {
        // The try-with-resources closes the caller's stream even when a read throws.
        try (InputStream in = inputStream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding happens once at the end, so a multi-byte character split across two
            // 4096-byte reads is still decoded whole.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
