// Stand-in for the LINE SDK (com.linecorp.linesdk.Scope): a permission the login asks for.
package com.linecorp.linesdk;

public final class Scope {

    public static final Scope PROFILE = new Scope("profile");

    private final String code;

    private Scope(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return code;
    }
}
