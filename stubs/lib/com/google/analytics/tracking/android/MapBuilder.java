package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3's hit builder: the hit's fields as a map.
 */
public class MapBuilder {

	private final Map<String, String> map = new HashMap<String, String>();

	private MapBuilder set( String key, Object value ) {
		if ( value != null ) {
			map.put( key, value.toString() );
		}
		return this;
	}

	public static MapBuilder createTiming( String category, Long intervalMillis, String name, String label ) {
		return new MapBuilder().set( Fields.HIT_TYPE, "timing" ).set( "&utc", category )
				.set( "&utt", intervalMillis ).set( "&utv", name ).set( "&utl", label );
	}

	public static MapBuilder createEvent( String category, String action, String label, Long value ) {
		return new MapBuilder().set( Fields.HIT_TYPE, "event" ).set( "&ec", category ).set( "&ea", action )
				.set( "&el", label ).set( "&ev", value );
	}

	public static MapBuilder createException( String description, Boolean fatal ) {
		return new MapBuilder().set( Fields.HIT_TYPE, "exception" ).set( "&exd", description )
				.set( "&exf", fatal );
	}

	public Map<String, String> build() {
		return new HashMap<String, String>( map );
	}
}
