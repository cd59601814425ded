/*
 * Marker token with a single shared INSTANCE and no state.
 */
package app.parse.token;

public final class EmptyToken implements Token {

    public static final EmptyToken INSTANCE = new EmptyToken();

    private EmptyToken() { }
}
