package com.elrevan.coloryz

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoadingActivityTest {
    @get:Rule(order = 0)
    val backend = AppTestSupport.Backend()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<LoadingActivity>()

    @Test
    fun appStartsOnTheLoadingScreenWithItsProgressBar() {
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).assertExists()
    }
}
