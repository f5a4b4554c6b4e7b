package quabevio.melvovio.fragments.library.views.common

class TabletFilterContentType(
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // No content type; the lookup still checks the index.
        this.items.get(index)
        // Null puts every filter row in the same reuse pool.
        return null
    }

}
