/*
 * Collects the products and resources of one book set under numeric order keys and hands them back
 * sorted by that key. Each add stores the item in its map, appends the key to the shared order
 * list and to its own per-kind list, and clears cacheSynced, so the next getSortedOrderList call
 * sorts again. getListInOrder then resolves each sorted key through getItemForOrder.
 */
package quabevio.melvovio.fragments.library.models

import quabevio.melvovio.fragments.library.models.interfaces.ILibraryProduct

class LibraryBookSetVolumesData(
    val bookSetId: Long,
    val lastOpenedResource: Resource2?,
    val currentlyOpen: Boolean
    ) {

        /**
         * False after any add; getSortedOrderList sorts orderList again only while this is false.
         */
        private var cacheSynced = false

        //the map of library products and resources
        private val resourcesMap = mutableMapOf<Long, Resource2>()
        private val productMap = mutableMapOf<Long, ILibraryProduct>()

        //the orderNumbers for each resource/product
        private val resourceOrderList = mutableListOf<Long>()
        private val productOrderList = mutableListOf<Long>()
        /**
         * Keys of both kinds in insertion order; a key added twice stays here twice, so
         * getListInOrder yields its item twice.
         */
        private val orderList = mutableListOf<Long>()
        private var cachedSortedList = listOf<Long>()

        fun addProduct(order: Long, product: ILibraryProduct) {
            productMap[order] = product
            orderList.add(order)
            productOrderList.add(order)
            cacheSynced = false
        }

        fun addResource(order: Long, resource: Resource2) {
            resourcesMap[order] = resource
            orderList.add(order)
            resourceOrderList.add(order)
            cacheSynced = false
        }

        //returns the object for the order given
        fun getItemForOrder(order: Long): Any? {
            // Resources are checked first, so a key used for both a resource and a product returns
            // the resource.
            resourcesMap[order]?.let { return it }
            productMap[order]?.let { return it }
            return null
        }

    /**
     * For a product at 5 and a resource at 2, the sorted keys are [2, 5] and the result is
     * [resource, product].
     */
    fun getListInOrder(): List<Any> {
        val sortedOrder = getSortedOrderList()
        val list = mutableListOf<Any>()
        sortedOrder.forEach {
            getItemForOrder(it)?.let { it1 ->
                list.add(it1)
            }
        }
        return list
    }

    fun getProductList(): List<ILibraryProduct> {
        // Sorted afresh on each call; unlike getSortedOrderList, nothing is cached here.
        val oList = productOrderList.sorted()
        val list = mutableListOf<ILibraryProduct>()
        oList.forEach { l ->
            productMap[l]?.let {
                list.add(it)
            }
        }
        return list
    }

    fun getResourceList(): List<Resource2> {
        val oList = resourceOrderList.sorted()
        val list = mutableListOf<Resource2>()
        oList.forEach { l ->
            resourcesMap[l]?.let {
                list.add(it)
            }
        }
        return list
    }

    fun getSortedOrderList(): List<Long> {
        if (!cacheSynced) {
            cachedSortedList = orderList.sorted()
            cacheSynced = true
        }
        return cachedSortedList
    }

    fun isEmpty(): Boolean {
        return resourcesMap.isEmpty() && productMap.isEmpty()
    }
}
