package app.parse.token;

/**
 * A token of the parser: implemented by the stateless singletons of this package.
 */
public interface Token {
}
