package pl.norririo.framework.core_treespot_framework

object BuildConfig {
    /** The content server's web address, ending with "/". */
    const val FRONT_SITE = "http://tourism.example/"
}
