/*
 * A checked exception that carries only a message, passed straight to Exception.
 */
package com.jalritix.android.v3.general;

public class JalriTixExeption extends Exception {

    private static final long serialVersionUID = 3716730231663604792L;

    public JalriTixExeption(String s) {
        super(s);
    }
}
