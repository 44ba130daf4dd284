package com.dravetix.grammar.learnenglishquick.data;

public class Config {
    /** Back presses on the main screen, counted by MainActivity.handleBackPress. */
    public static int backPressCount = 0;
    /** Questions in one grammar test: test n starts at n * questionsPerTest. */
    public static final int questionsPerTest = 10;
    /** Questions on one result page; equals questionsPerTest so a page starts where its test did. */
    public static final int questionsPerPage = questionsPerTest;
    /** Time for one tense test, in ms. */
    public static final int testDuration = 5 * 60 * 1000;
    /** Time for one grammar test, in ms. */
    public static final long grammarTestDuration = 10 * 60 * 1000;
}
