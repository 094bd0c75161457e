/*
 * Converts a byte count into a readable size in B, KB, MB or GB, using 1024-based units and at
 * most two decimals. The result comes either as one string or as separate number and unit parts.
 */
package com.gn.codebase.util;

import java.text.DecimalFormat;

public class FileSizeFormatter {
    public static String formatSize(long bytes) {
        // Together the four ranges cover every long, so the empty default is always replaced.
        // Negative counts fall into the byte branch.
        String formatSize = "";
        //GET FILE SIZE//
        if (bytes < 1024) {
            formatSize = bytes + " B";
        } else if (bytes > 1023 && bytes < 1048576) {
            DecimalFormat d = new DecimalFormat("#.##");
            // For example, 1536 bytes gives 1.5 KB. 1500 bytes gives 1.46484375, shown as 1.46 KB,
            // because #.## keeps at most two decimals and drops trailing zeros.
            formatSize = d.format((float) bytes / 1024) + " KB";
        } else if (bytes > 1048575 && bytes < 1073741824) {
            DecimalFormat d = new DecimalFormat("#.##");
            formatSize = d.format((float) bytes / 1048576) + " MB";
        } else if (bytes > 1073741823) {
            DecimalFormat d = new DecimalFormat("#.##");
            formatSize = d.format((float) bytes / 1073741824) + " GB";
        }
        return formatSize;
    }

    public static SizeResult splitSize(long bytes) {
        String number = "";
        String unit = "";
        //GET FILE SIZE//
        if (bytes < 1024) {
            number = Long.toString(bytes);
            unit = "B";
        } else if (bytes > 1023 && bytes < 1048576) {
            DecimalFormat d = new DecimalFormat("#.##");
            number = d.format((float) bytes / 1024);
            unit = "KB";
        } else if (bytes > 1048575 && bytes < 1073741824) {
            DecimalFormat d = new DecimalFormat("#.##");
            number = d.format((float) bytes / 1048576);
            unit = "MB";
        } else if (bytes > 1073741823) {
            DecimalFormat d = new DecimalFormat("#.##");
            number = d.format((float) bytes / 1073741824);
            unit = "GB";
        }
        // Uses the same thresholds as formatSize, so 2097152 bytes yields the value 2 with the
        // unit MB.
        return new SizeResult(number, unit);
    }

    public static class SizeResult {
        public SizeResult(String value, String unit) {
            this.value = value;
            this.unit = unit;
        }

        public String value;
        public String unit;
    }
}
