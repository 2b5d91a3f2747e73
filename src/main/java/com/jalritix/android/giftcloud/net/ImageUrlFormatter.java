/*
 * Fills an image URL template by replacing its {{options}} and {{format}} placeholders. Every
 * shorter overload routes to the four-argument version, passing 0 for any size it lacks.
 */
package com.jalritix.android.giftcloud.net;

public class ImageUrlFormatter {
    public static String format(String url) {
        return format(url, 0, 0, null);
    }

    public static String format(String url, String format) {
        return format(url, 0, 0, format);
    }

    public static String format(String url, int width, String format) {
        return format(url, width, 0, format);
    }

    public static String format(String url, String format, int height) {
        return format(url, 0, height, format);
    }

    /**
     * Example: "a/{{options}}/b.{{format}}" with width 200, height 100 and a null format gives
     * "a/w_200h_100/b.jpg". Sizes of 0 or less are left out, and a null url returns null.
     */
    public static String format(String url, int width, int height, String format) {
        String s;

        if (url == null) {
            s = null;
        } else {
            if (format == null || format.equals("")) {
                format = "jpg";
            }

            StringBuilder sb = new StringBuilder();

            if (width > 0) {
                sb.append("w_");
                sb.append(width);
            }

            if (height > 0) {
                sb.append("h_");
                sb.append(height);
            }

            s = url.replace("{{options}}", sb.toString()).replace("{{format}}", format);
        }

        return s;

    }
}
