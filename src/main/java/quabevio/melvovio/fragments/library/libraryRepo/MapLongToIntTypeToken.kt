package quabevio.melvovio.fragments.library.libraryRepo

import com.google.common.reflect.TypeToken

/**
 * holds the actual generic type
 */
class MapLongToIntTypeToken : TypeToken<HashMap<Long, Int>>()
