/*
 * Opening-parenthesis token: one shared INSTANCE, printed as "(".
 */
package app.parse.token;

public final class OpenParen implements Token {

    public static final OpenParen INSTANCE = new OpenParen();

    private OpenParen() { }

    @Override
    public String toString() {
        return "(";
    }
}
