package v7

/** The saved tests' count, the distinct places tested, and the share of tests run on cell. */
data class TestSummary(val count: Int = 0, val locations: Int = 0, val ratio: Float = 0F)
