package quabevio.melvovio.fragments.library.libraryRepo

import com.google.common.reflect.TypeToken

/**
 * holds the actual generic type
 */
internal class MapLongToBooleansTypeToken : TypeToken<HashMap<Long, List<Boolean>>>()
