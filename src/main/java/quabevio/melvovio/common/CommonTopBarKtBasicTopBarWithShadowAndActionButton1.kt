package quabevio.melvovio.common

// Empty callback used as a default action.
@Suppress("unused")
internal object CommonTopBarKtBasicTopBarWithShadowAndActionButton1 : () -> Unit {
    /**
     * Stateless singleton: every caller shares one instance, and invoking it does nothing.
     */
    override fun invoke() {}
}
