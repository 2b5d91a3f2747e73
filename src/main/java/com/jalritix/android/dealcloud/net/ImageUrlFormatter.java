/*
 * Fills an image URL template by replacing its "{{options}}" and "{{format}}" placeholders. The
 * shorter overloads pass 0 for a size that is not set and null for a format that is not set.
 */
package com.jalritix.android.dealcloud.net;

public class ImageUrlFormatter {
    public static String format(final String url) {
        return format(url, 0, 0, null);
    }

    public static String format(final String url, final String format) {
        return format(url, 0, 0, format);
    }

    public static String format(final String url, final int width, final String format) {
        return format(url, width, 0, format);
    }

    public static String format(final String url, final String format, final int height) {
        return format(url, 0, height, format);
    }

    public static String format(final String url, final int width, final int height,
            final String format) {
        // Stays null when url is null.
        String o = null;
        if (url != null) {
            String f = format;
            if (f == null || f.equals("")) {
                f = "jpg";
            }

            StringBuilder options = new StringBuilder();
            // Sizes of 0 or less are left out, and the two parts are joined with no separator:
            // width 200 and height 100 give "w_200h_100", while height 100 alone gives "h_100".
            if (width > 0) {
                options.append("w_").append(width);
            }

            if (height > 0) {
                options.append("h_").append(height);
            }

            o = url.replace("{{options}}", options.toString()).replace("{{format}}", f);
        }
        return o;
    }
}
