/*
 * Checks that both asset loaders return an empty list, not an exception, when the named JSON file
 * is absent.
 */
package com.dravetix.grammar.learnenglishquick;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dravetix.grammar.learnenglishquick.data.DataHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The branch the activities guard with size() > 0: an asset that isn't there. */
@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {

    @Test
    public void missingAssetGivesEmptyList() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(DataHelper.readQuestions(context, "missing").isEmpty());
        // loadPracticeTenses replaces tenseQuestions even on failure, so an earlier loaded test
        // cannot linger in the shared list.
        DataHelper.loadPracticeTenses(context, "test99");
        assertTrue(DataHelper.tenseQuestions.isEmpty());
    }
}
