/*
 * Closing-parenthesis token: one shared INSTANCE, printed as ")".
 */
package app.parse.token;

public final class CloseParen implements Token {

    public static final CloseParen INSTANCE = new CloseParen();

    private CloseParen() { }

    @Override
    public String toString() {
        return ")";
    }
}
