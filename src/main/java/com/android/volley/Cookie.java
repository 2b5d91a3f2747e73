/*
 * Splits one Set-Cookie header value at ';' into Cookie objects, and gathers them across all
 * Set-Cookie headers of a response. A part of the form name=value starts a new Cookie. The
 * attribute parts secure, httponly, expires, domain and path are matched case-insensitively and
 * are written onto every Cookie already collected in the same call. So an attribute affects only
 * cookies that come before it in that header value. toString writes a Cookie back out in header
 * form.
 */
package com.android.volley;

import java.util.ArrayList;
import java.util.List;

public class Cookie {
    public String name;
    public String value;
    public String rawCookie;

    /**
     * An empty string means the attribute was never set; toString leaves out empty attributes.
     */
    public String expires = "";
    public String domain = "";
    public String path = "";
    public boolean secure = false;
    public boolean httponly = false;

    private static final String SECURE = "secure";
    private static final String HTTPONLY = "httponly";
    private static final String EXPIRES = "expires";
    private static final String DOMAIN = "domain";
    private static final String PATH = "path";

    public Cookie(String name, String value, String rawCookie) {
        this.name = name;
        this.value = value;
        this.rawCookie = rawCookie;
    }

    public static List<Cookie> parse(String rawCookie) {
        // Trace of "id=7; Path=/; Secure": the parts are "id=7", " Path=/" and " Secure". The
        // result is one cookie id=7 with path "/" and secure true. An attribute placed before the
        // first name=value pair finds an empty list and is dropped.
        String[] parts = rawCookie.split(";");
        List<Cookie> cookies = new ArrayList<>();
        for (int i=0; i<parts.length; ++i) {
            String part = parts[i].trim();

            if (part.toLowerCase().equals(SECURE)) {
                setSecure(cookies);
                continue;
            }

            if (part.toLowerCase().equals(HTTPONLY)) {
                setHttponly(cookies);
                continue;
            }

            // Only the first '=' separates name from value, so "a=b=c" becomes name "a", value
            // "b=c"; parts without '=' or with an empty value are skipped.
            String[] partParts = part.split("=", 2);
            if (partParts.length <= 1 || partParts[1].isEmpty()) continue;

            String name = partParts[0].trim();
            String value = partParts[1].trim();
            if (name.toLowerCase().equals(EXPIRES)) {
                setExpires(cookies, value);
            } else if (name.toLowerCase().equals(DOMAIN)) {
                setDomain(cookies, value);
            } else if (name.toLowerCase().equals(PATH)) {
                setPath(cookies, value);
            } else {
                // Every cookie from one header value keeps that whole value as rawCookie.
                Cookie c = new Cookie(name, value, rawCookie);
                cookies.add(c);
            }
        }
        return cookies;
    }

    /**
     * Cookies of every Set-Cookie header; none for a null header list.
     */
    public static List<Cookie> fromHeaders(List<Header> headers) {
        List<Cookie> cookies = new ArrayList<>();
        if (headers != null) {
            for (Header header : headers) {
                if (header.getName().equalsIgnoreCase("Set-Cookie")) cookies.addAll(parse(header.getValue()));
            }
        }
        return cookies;
    }

    /**
     * These setters overwrite the field on each cookie collected so far. If "path=/a; path=/b"
     * both follow a cookie, the last one wins.
     */
    private static void setSecure(List<Cookie> cookies) {
        for (Cookie c: cookies) c.secure = true;
    }

    private static void setHttponly(List<Cookie> cookies) {
        for (Cookie c: cookies) c.httponly = true;
    }

    private static void setExpires(List<Cookie> cookies, String value) {
        for (Cookie c: cookies) c.expires = value;
    }

    private static void setDomain(List<Cookie> cookies, String value) {
        for (Cookie c: cookies) c.domain = value;
    }

    private static void setPath(List<Cookie> cookies, String value) {
        for (Cookie c: cookies) c.path = value;
    }

    /**
     * Returns only name and value joined by '=', with no attributes.
     */
    public String getNameValue() {
        return name + "=" + value;
    }

    @Override
    public String toString() {
        StringBuilder o = new StringBuilder("Cookie: "+name+"="+value);
        if (expires.length() > 0) o.append("; expires=").append(expires);
        if (domain.length() > 0) o.append("; domain=").append(domain);
        if (path.length() > 0) o.append("; path=").append(path);
        if (secure) o.append("; secure");
        if (httponly) o.append("; httponly");
        return o.toString();
    }
}
