/*
 * Keeps one map per accepted type code, each keyed by track index and holding an FxNode. register,
 * unregister and get all find their map through mapForType, so a type code not listed there is
 * ignored and get returns null for it. Each map keeps the first node registered for a track index
 * until unregister removes it. clear empties every map at once.
 */
package render;

import java.util.HashMap;
import java.util.Map;

public class EffectRegistry
{
	private final Map registry47 = new HashMap();
	private final Map registry5 = new HashMap();
	private final Map registry48 = new HashMap();
	private final Map registry6 = new HashMap();
	private final Map registry53 = new HashMap();
	private final Map registry51 = new HashMap();
	private final Map registry4 = new HashMap();
	private final Map registry55 = new HashMap();
	private final Map registry50 = new HashMap();
	private final Map registry49 = new HashMap();
	private final Map registry57 = new HashMap();

	public void register( int type, int trackIndex, FxNode node )
	{
		Map m = mapForType( type );

		if ( m != null )
		{
			// The first registration wins: registering index 3 twice leaves the first node in
			// place.
			if ( !m.containsKey(trackIndex) )
				m.put( trackIndex, node );
		}
	}

	public void unregister( int type, int trackIndex )
	{
		Map m = mapForType( type );

		if ( m != null )
			m.remove(trackIndex);
	}

	public FxNode get( int type, int trackIndex )
	{
		Map m = mapForType( type );

		if ( m != null )
		{
			if ( m.containsKey(trackIndex) )
				return (FxNode)m.get( trackIndex );
		}

		return null;
	}

	/**
	 * Returns the backing map itself, not a copy, or null for any unlisted code such as 52 or 0.
	 */
	public Map mapForType( int type )
	{
		Map m = null;

		switch ( type )
		{
			case 47:
				m = registry47;
				break;
			case 48:
				m = registry48;
				break;
			case 49:
				m = registry49;
				break;
			case 50:
				m = registry50;
				break;
			case 51:
				m = registry51;
				break;
			case 53:
				m = registry53;
				break;
			case 55:
				m = registry55;
				break;
			case 57:
				m = registry57;
				break;
			case 5:
				m = registry5;
				break;
			case 6:
				m = registry6;
				break;
			case 4:
				m = registry4;
				break;
		}

		return m;
	}

	public void clear()
	{
		registry47.clear();
		registry5.clear();
		registry48.clear();
		registry6.clear();
		registry53.clear();
		registry51.clear();
		registry4.clear();
		registry55.clear();
		registry50.clear();
		registry49.clear();
		registry57.clear();
	}
}
