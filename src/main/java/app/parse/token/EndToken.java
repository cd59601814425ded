/*
 * Marker token held as one INSTANCE, not constructible elsewhere.
 */
package app.parse.token;

public final class EndToken implements Token {

    public static final EndToken INSTANCE = new EndToken();

    private EndToken() { }
}
