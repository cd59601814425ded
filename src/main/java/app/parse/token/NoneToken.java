/*
 * Stateless marker token; its private constructor leaves only INSTANCE.
 */
package app.parse.token;

public final class NoneToken implements Token {

    public static final NoneToken INSTANCE = new NoneToken();

    private NoneToken() { }
}
