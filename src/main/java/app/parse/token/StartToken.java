/*
 * Marker token exposed only through its shared INSTANCE.
 */
package app.parse.token;

public final class StartToken implements Token {

    public static final StartToken INSTANCE = new StartToken();

    private StartToken() { }
}
