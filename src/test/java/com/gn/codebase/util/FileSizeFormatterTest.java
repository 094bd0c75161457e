/*
 * Checks that formatSize and splitSize give the same text for each byte count, switching units at
 * 1024, 1048576 and 1073741824.
 */
package com.gn.codebase.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Locale;

public class FileSizeFormatterTest {
    /**
     * For example, 1234567 / 1048576 = 1.177 gives "1.18 MB", and 1048575 bytes stay "1024 KB".
     */
    private static final long[] BYTES = {-5, 0, 1023, 1024, 1536, 1048575, 1048576, 1572864, 1234567, 1073741823, 1073741824, 3221225472L};
    private static final String[] SIZES = {"-5 B", "0 B", "1023 B", "1 KB", "1.5 KB", "1024 KB", "1 MB", "1.5 MB", "1.18 MB", "1024 MB", "1 GB", "3 GB"};

    @Test
    public void formatAndSplitSwitchUnitsAtBinaryThresholds() {
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            for (int i = 0; i < BYTES.length; i++) {
                assertEquals(SIZES[i], FileSizeFormatter.formatSize(BYTES[i]));
                FileSizeFormatter.SizeResult split = FileSizeFormatter.splitSize(BYTES[i]);
                assertEquals(SIZES[i], split.value + " " + split.unit);
            }
        } finally {
            Locale.setDefault(saved);
        }
    }
}
