package com.quavezo.calcvault.pattern;

/**
 * Told by MyPatternLayout what a finished drawing means in its current mode.
 */
public interface PatternListener {

    /**
     * In setup mode: the pattern drawn, as the indexes of its dots in order, e.g. "0125".
     */
    void onPatternSet(String pattern);

    /**
     * In check mode: the drawing differs from the password.
     */
    void onPatternMismatched();

    /**
     * In check mode: the drawing equals the password.
     */
    void onPatternMatched();
}
