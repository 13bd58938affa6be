package y6

data class StatsSnapshot(val locationEnabled: Boolean)
