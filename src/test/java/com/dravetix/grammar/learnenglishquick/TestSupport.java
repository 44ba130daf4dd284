package com.dravetix.grammar.learnenglishquick;

import com.dravetix.grammar.learnenglishquick.data.DataHelper;

/** Shared steps of the app's tests. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Waits for MainActivity's background thread to fill both grammar question lists. */
    public static void awaitQuestions() throws InterruptedException {
        for (int i = 0; i < 500 && (DataHelper.practiceQuestions.isEmpty() || DataHelper.grammarQuestions.isEmpty()); i++)
            Thread.sleep(10);
    }
}
