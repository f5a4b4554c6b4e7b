package core.otFoundation.analytics;

import unnamed.ComparableObject;
import unnamed.JsonArrayList;
import unnamed.JsonObjectWrapper;
import unnamed.JsonParser;
import unnamed.JsonValueConverter;
import unnamed.OtString;
import unnamed.TypedMap;

public class otAnalyticsManifest  extends ComparableObject  implements IAnalyticsManifest {

	//region Variables
	private Object _lock = new Object();
	private TypedMap _contextMap;
	private boolean _isInitialized;
	private String _manifestVersion;
	//endregion

	//region IAnalyticsManifest implementation.
	/**
	 * Get the behavior flags for an event/context combination: 1 ignore, 2 log, 4 breadcrumb.
	 * Use the bitwise and operator (&) to determine how to treat the event where necessary.
	 * e.g. (GetEventBehavior(X, Y) & 4) == 4)
	 *
	 * @param context the context of the event to view behavior for
	 * @param event the event for which we are retrieving behavior flags
	 * @return bitwise flag representing how the event should be handled
	 */
	@Override
	public int GetEventBehavior(String context, String event) {
		// Unknown contexts or events, and any call made before initialization, return 1, which
		// means ignore.
		int behaviors = 1;
		synchronized (_lock) {
			if (IsInitialized()) {
				TypedMap events = (TypedMap) _contextMap.getValue(context);
				if (null != events) {
					ManifestEvent e = (ManifestEvent) events.getValue(event);
					if (null != e) {
						behaviors = e._behaviors;
					}
				}
			}
		}
		return behaviors;
	}

	@Override
	public int GetEventType(String context, String event) {
		int type = 0;
		synchronized (_lock) {
			if (IsInitialized()) {
				TypedMap events = (TypedMap) _contextMap.getValue(context);
				if (null != events) {
					ManifestEvent e = (ManifestEvent) events.getValue(event);
					if (null != e) {
						type = e._type;
					}
				}
			}
		}
		return type;
	}


/**
 * Get the version of the manifest.
 * @return Manifest version
 */
	@Override
	public String GetVersion() {
		synchronized (_lock) {
			return _manifestVersion;
		}
	}

/**
	 * Whether or not this manifest has been initialized with data yet.
	 * @return Initialization status
	 */
	@Override
	public boolean IsInitialized() {
		synchronized (_lock) {
			return _isInitialized;
		}
	}

/**
	 * Called by the object that fetches the json as a string and parses it into the in-memory structure.
	 *
	 * @param manifest string json representing the contents of the manifest
	 */
	@Override
	public void ParseJsonManifest(String manifest) {
		synchronized (_lock) {
			final JsonObjectWrapper manifestObject = asType(JsonParser.parse(manifest), JsonObjectWrapper.class);
			if (null != manifestObject) {
				_manifestVersion = manifestObject.getString("version");
				// An early return leaves the manifest uninitialized, but events parsed before it
				// stay in the map.
				if (null == _manifestVersion) return;

				JsonArrayList events = manifestObject.getArray("events");
				if (null == events) return;

				for (int i = 0; i < events.array.length(); i++) {
					final JsonObjectWrapper evt = events.getObjectAt(i);

					// A non-object entry stops parsing and leaves the manifest uninitialized.
					// Later entries are not read.
					if (null == evt) return;

					String context = evt.getString("context");

					TypedMap eventMap = (TypedMap) _contextMap.getValue(context);

					if (null == eventMap) {
						eventMap = new TypedMap(ManifestEvent.class);
						_contextMap.put(context, eventMap);
					}

					ManifestEvent me = new ManifestEvent();
					me._name = evt.getString("name");

					JsonArrayList behaviors = evt.getArray("behaviors");

					if (null == behaviors) return;

					int behaviorFlags = 0;

					// Flags combine, so "log" plus "breadcrumb" gives 6. Any unrecognized value
					// resets the flags to ignore (1), although later known values can still be
					// ORed in after it.
					for (int j = 0; j < behaviors.array.length(); j++) {
						final Object b = behaviors.array.opt(j);
						final String s = null == b ? null : JsonValueConverter.toStringValue(b);
						OtString behavior = new OtString(s);
						if (behavior.equalsWithCase("ignore", true)) {
							behaviorFlags |= 1;
						} else if (behavior.equalsWithCase("breadcrumb", true)) {
							behaviorFlags |= 4;
						} else if (behavior.equalsWithCase("log", true)) {
							behaviorFlags |= 2;
						} else {
							behaviorFlags = 1;
						}
					}

					me._behaviors = behaviorFlags;

					String type = evt.getString("type");
					OtString evtType = new OtString(type);
					if (evtType.equalsWithCase("event", true)) {
						me._type = 1;
					} else if (evtType.equalsWithCase("conversion_event", true)) {
						me._type = 2;
					} else {
						me._type = 0;
					}

					// A repeated context and name pair replaces the earlier entry.
					eventMap.put(me._name, me);
				}

			} else { return; }
		}
		// Initialization is set only after every event parsed. Parsing does not clear the map
		// first, so earlier entries survive a second parse.
		SetInitialized(true);
	}

/**
	 * Sets the initialization status of the manifest.
	 * @param initialized The value for the status
	 */
	@Override
	public void SetInitialized(boolean initialized) {
		synchronized (_lock) {
			_isInitialized = initialized;
		}
	}
	//endregion

	//region Constructors
	public otAnalyticsManifest()
	{
		super();
		_contextMap = new TypedMap(TypedMap.class);
		_isInitialized = false; // Default
	}
	//endregion

	//region Inner Classes
	public static class ManifestEvent extends ComparableObject {

		//region Variables
		public String _name;
		public int _behaviors;
		public int _type;
		//endregion
	}
	//endregion
}
