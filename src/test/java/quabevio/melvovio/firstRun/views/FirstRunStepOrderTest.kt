package quabevio.melvovio.firstRun.views

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The furthest first-run screen only moves forward in the flow's step order.
 */
class FirstRunStepOrderTest {

    @After
    fun reset() {
        FR_FURTHEST_SCREEN.furthestScreen = FR_FURTHEST_SCREEN.BIBLES
    }

    @Test
    fun furthestScreenFollowsTheStepOrder() {
        FR_FURTHEST_SCREEN.setFurthest(FR_FURTHEST_SCREEN.INTERESTS)
        assertEquals(FR_FURTHEST_SCREEN.INTERESTS, FR_FURTHEST_SCREEN.furthestScreen)

        FR_FURTHEST_SCREEN.setFurthest(FR_FURTHEST_SCREEN.DOWNLOADS)
        assertEquals(FR_FURTHEST_SCREEN.DOWNLOADS, FR_FURTHEST_SCREEN.furthestScreen)

        // Downloads is the last step: the subscription screens reached after it do not move it back.
        FR_FURTHEST_SCREEN.setFurthest(FR_FURTHEST_SCREEN.SUBSCRIPTION_PURCHASE)
        FR_FURTHEST_SCREEN.setFurthest(FR_FURTHEST_SCREEN.ACCOUNT)
        assertEquals(FR_FURTHEST_SCREEN.DOWNLOADS, FR_FURTHEST_SCREEN.furthestScreen)
    }
}
