/*
 * Renders one timeline node with a main Effect between startTime and endTime, over up to
 * MAX_TRACKS input textures. renderAt passes the tracks straight to the main effect. renderChain
 * first runs each of the first two tracks through its own pipeline: a track effect, then an
 * ordered effect list, then a special effect. It then gives both results to the main effect and
 * reports which output target holds the final image. String properties collected by addProperty
 * are pushed into their owning effects before each stage by applyProperties, which picks them by
 * stage index. setOnlyShow makes one track feed every slot, after waiting briefly while
 * isRendering is set.
 */
package render;

import android.opengl.GLES20;

import app.render.Pipeline;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;

import enjoy.log.Logger;

import java.io.FileNotFoundException;
import java.util.Vector;

public class FxNode
{
	protected static String TAG = "FxNodeBase";
	/**
	 * Size of the tracks array; setTrack logs and ignores any index from this value up.
	 */
	protected static int MAX_TRACKS = 16;

	static ShaderProgram sharedProgram = new ShaderProgram();
	static FloatPair sharedRenderTarget = new FloatPair(2.0f, 2.0f);

	/**
	 * Holds EffectParam entries. Each entry carries an owner effect and a stage index that
	 * applyProperties matches against.
	 */
	protected Vector properties = new Vector();

	protected float startTime = 0;
	/**
	 * Read and written by getOffset and setOffset. The constructor never lets it fall below
	 * startTime.
	 */
	protected float endTime = 0;
	protected Effect effect = null;
	/**
	 * Set only by the constructor; setEffect does not change it.
	 */
	protected Effect prevEffect = null;

	protected Effect nextEffect = null;

	/**
	 * The first stage of each track's chain in renderChain: index 0 feeds the texture slot and
	 * index 1 the textures slot.
	 */
	protected Effect trackEffect0;
	protected Effect trackEffect1;

	protected Effect specialEffect0;
	protected Effect specialEffect1;

	/**
	 * Ordered effects for the middle stage of each chain. addEffect and moveEffectToEnd append to
	 * them.
	 */
	protected Vector trackList0;
	protected Vector trackList1;

	protected TextureRenderer track;
	protected TextureRenderer[] tracks = new TextureRenderer[ MAX_TRACKS ];

	protected boolean rendering = false;

	/**
	 * The highest index given to setTrack, or -1 before any; it only grows. Slot loops run from 0
	 * up to and including it.
	 */
	protected int maxTrackIndex = -1;

	protected int type = 0;

	protected int flagR = 0;

	/**
	 * -1 means normal rendering. A value of 0 or more takes effect only when at least two tracks
	 * are set.
	 */
	protected int onlyShowIndex = -1;
	protected int flagT = 0;

	public FxNode( Effect e, float aStartTime, float anOffset )
	{
		trackList0 = new Vector();
		trackList1 = new Vector();

		startTime = aStartTime;
		endTime = anOffset;

		// For example, a start of 5 with an offset of 3 gives an end of 5: the duration is zero
		// and isActiveAt is never true.
		if ( anOffset < aStartTime )
			endTime = aStartTime;

		effect = e;
		prevEffect = e;
	}

	public void renderAt( float t, RenderParams extraParams ) throws FileNotFoundException, Pipeline.PipelineException
	{
		if ( rendering )
			return;

		// Pushes every property, whatever its stage index, before the null check on the effect.
		applyProperties( -1 );

		if ( effect == null )
			return;

		isRendering = true;

		float localTime = t - startTime;
		Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "ABC", "LocalTime is " + localTime + ", Time is " + t);
		float duration = endTime - startTime;

		if( ( onlyShowIndex < 0 ) || ( maxTrackIndex <= 0 ) )
		{
			for ( int i = 0; i <= maxTrackIndex; i++ )
				effect.setSlot( i, tracks[i] );

			// Receives the node's duration (end minus start), not a fraction of it.
			effect.setProgress( duration );
			// PIPNEW effects get timeline time; all others get time from the node's start, so t=12
			// with a start of 10 gives 2.
			if( effect.type == Effect.EffectType.PIPNEW )
			{
				effect.apply( t, extraParams );
			}
			else
			{
				effect.apply( localTime, extraParams );
			}
		}
		else
		{
			// In only-show mode every slot gets the chosen track and the effect runs at time 0.
			for ( int i = 0; i <= maxTrackIndex; i++ )
				effect.setSlot( i, tracks[onlyShowIndex] );

			effect.setProgress( duration );
			effect.apply( 0, extraParams );
		}

		isRendering = false;
	}

	private boolean isRendering = false;

	/**
	 * RTA, RTB and RTC form the working set of the second track and receive the final draw; RTD,
	 * RTE and RTF serve the first track. After each stage its result moves into slot 2 of its set,
	 * so slots 0 and 1 are free to write. Returns 0, 1 or 2 for whichever of RTA, RTB or RTC
	 * received the final draw, or -1 if there is no effect or none of them did.
	 */
	public int renderChain( float t, RenderTarget RTA, RenderTarget RTB, RenderTarget RTC, RenderTarget RTD, RenderTarget RTE, RenderTarget RTF, RenderParams extraParams ) throws FileNotFoundException, Pipeline.PipelineException
	{
		if ( rendering )
			return -1;

		if ( effect == null )
			return -1;

		isRendering = true;

		float localTime = t - startTime;
		float duration = endTime - startTime;

		// texture and textures start as the first two tracks and are replaced by each stage's
		// output.
		TextureRenderer texture = tracks[0];
		TextureRenderer textures = tracks[1];

		if( ( onlyShowIndex >= 0 ) && ( maxTrackIndex > 0 ) )
		{
			texture = tracks[onlyShowIndex];
			textures = texture;
		}

		RenderTarget[] RT1 = new RenderTarget[3];

		RT1[0] = RTA;
		RT1[1] = RTB;
		RT1[2] = RTC;

		RenderTarget[] RT2 = new RenderTarget[3];

		RT2[0] = RTD;
		RT2[1] = RTE;
		RT2[2] = RTF;

		Vector currentTrackList = trackList0;
		Effect currentTrackEffect = trackEffect0;
		Effect currentSpecialEffect = specialEffect0;

		// In only-show mode this chain uses track 1's effects when index 1 is shown, and its
		// special effect is skipped.
		if ( onlyShowIndex >= 0 && maxTrackIndex > 0 )
		{
			if ( onlyShowIndex == 1 )
			{
				currentTrackEffect = trackEffect1;
				currentTrackList = trackList1;
			}

			currentSpecialEffect = null;
		}

		if ( currentTrackEffect != null )
		{
			applyProperties( 0 );

			RT2[0].applyViewport( false );
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

			currentTrackEffect.setProgress ( duration );
			currentTrackEffect.setStartTime( localTime );
			currentTrackEffect.setSlot( 0, texture );

			currentTrackEffect.apply( t, extraParams );

			RT2[0].resetViewport();

			// The target just written moves to slot 2 and its texture becomes the next input.
			RenderTarget tmp = RT2[0];
			RT2[0] = RT2[2];
			RT2[2] = tmp;
			texture = tmp.getTextureHolder();
		}
		int n = 0;
		if ( currentTrackList.size() > 0 )
		{
			applyProperties( -1 );

			// Ping-pong between the first two targets while applying the track's effect list.
			for ( n = 0; n < currentTrackList.size(); n++ )
			{
				// Step n writes to RT2[n%2] and reads the previous step's target. For three
				// effects the writes go to 0, 1, 0 and the reads come from the input, then 0, then
				// 1.
				int currentRT = n % 2;
				RT2[currentRT].applyViewport( false );
				Effect currentTrackEffectt = (Effect)currentTrackList.get(n);
				currentTrackEffectt.setProgress( duration );
				currentTrackEffectt.setStartTime( localTime );

				if ( n == 0 )
				{
					currentTrackEffectt .setSlot(0, texture);
				}
				else
				{
					currentTrackEffectt.setSlot(0, RT2[(n - 1) % 2].getTextureHolder());
				}

				currentTrackEffectt.apply( t, extraParams );

				RT2[currentRT].resetViewport();
			}

			// After the loop n is the list size, so (n-1)%2 is the slot written last: 0 for three
			// effects, 1 for two. That target is swapped into slot 2.
			n = (n - 1) % 2;
			RT2[n].resetViewport();

			RenderTarget tmp = RT2[n];

			if ( n == 0 )
			{
				RT2[0] = RT2[2];
				RT2[2] = tmp;
			}

			if ( n == 1 )
			{
				RT2[1] = RT2[2];
				RT2[2] = tmp;
			}

			texture = tmp.getTextureHolder();
		}

		if ( currentSpecialEffect != null )
		{
			applyProperties( 1 );

			RT2[0].applyViewport(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

			currentSpecialEffect.setProgress( duration );
			currentSpecialEffect.setStartTime( localTime );
			currentSpecialEffect.setSlot(0, texture);

			currentSpecialEffect.apply( t, extraParams );

			RT2[0].resetViewport();

			// Rotates the set so the special effect's target lands in slot 2 and the previous
			// result moves to slot 1.
			RenderTarget tmp = RT2[0];
			RT2[0] = RT2[1];
			RT2[1] = RT2[2];
			RT2[2] = tmp;
			texture = tmp.getTextureHolder();
		}

		Vector currentTrackList1 = trackList1;
		Effect currentTrackEffect1 = trackEffect1;
		Effect currentSpecialEffect1 = specialEffect1;

		// The mirror of the first chain: when track 0 is shown, this chain also uses track 0's
		// effects.
		if ( onlyShowIndex >= 0 && maxTrackIndex > 0 )
		{
			if ( onlyShowIndex == 0 )
			{
				currentTrackEffect1 = trackEffect0;
				currentTrackList1 = trackList0;
			}

			currentSpecialEffect1 = null;
		}

		if ( currentTrackEffect1 != null )
		{
			// Properties are picked for this chain's stages by indices 10, 100 and 11, while the
			// first chain uses 0 and 1, and -1 for its effect list.
			applyProperties( 10 );

			RT1[0].applyViewport( false );
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

			currentTrackEffect1.setProgress ( duration );
			currentTrackEffect1.setStartTime( localTime );
			currentTrackEffect1.setSlot( 0, textures );

			currentTrackEffect1.apply( t, extraParams );

			RT1[0].resetViewport();

			RenderTarget tmp = RT1[0];
			RT1[0] = RT1[2];
			RT1[2] = tmp;
			textures = tmp.getTextureHolder();
		}

		if ( currentTrackList1.size() > 0 )
		{
			applyProperties( 100 );

			for ( n = 0; n < currentTrackList1.size(); n++ )
			{
				int currentRT = n % 2;
				RT1[currentRT].applyViewport( false );
				Effect currentTrackEffectt = (Effect)currentTrackList1.get(n);
				currentTrackEffectt.setProgress( duration );
				currentTrackEffectt.setStartTime( localTime );

				if ( n == 0 )
				{
					currentTrackEffectt.setSlot(0, textures);
				}
				else
				{
					currentTrackEffectt.setSlot(0, RT1[(n - 1) % 2].getTextureHolder());
				}

				currentTrackEffectt.apply( t, extraParams );

				RT1[currentRT].resetViewport();
			}

			n = (n - 1) % 2;
			RT1[n].resetViewport();

			RenderTarget tmp = RT1[n];

			if ( n == 0 )
			{
				RT1[0] = RT1[2];
				RT1[2] = tmp;
			}

			if ( n == 1 )
			{
				RT1[1] = RT1[2];
				RT1[2] = tmp;
			}

			textures = tmp.getTextureHolder();
		}

		if ( currentSpecialEffect1 != null )
		{
			applyProperties( 11 );

			RT1[0].applyViewport(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

			currentSpecialEffect1.setProgress( duration );
			currentSpecialEffect1.setStartTime( localTime );
			currentSpecialEffect1.setSlot(0, textures);

			currentSpecialEffect1.apply( t, extraParams );

			RT1[0].resetViewport();

			RenderTarget tmp = RT1[0];
			RT1[0] = RT1[1];
			RT1[1] = RT1[2];
			RT1[2] = tmp;
			textures = tmp.getTextureHolder();
		}

		// Slot 0 never holds the second chain's latest result, so the final draw cannot overwrite
		// an input it reads.
		RT1[0].applyViewport(false);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		effect.setSlot( 0, texture );
		effect.setSlot( 1, textures );

		// Slots from 2 upward get the raw tracks, with no chain applied.
		for ( int i = 2; i <= maxTrackIndex; i++ )
			effect.setSlot( i, tracks[i] );

		effect.setProgress( duration );

		if( effect.type == Effect.EffectType.PIPNEW )
		{
			effect.apply( t, extraParams );
		}
		else
		{
			effect.apply( localTime, extraParams );
		}

		RT1[0].resetViewport();

		isRendering = false;

		// Report which of the first three targets holds the final result.
		RenderTarget tmp = RT1[0];
		// For example, if only trackEffect1 ran, RTA and RTC were swapped, the final draw went to
		// RTC, and the result is 2.
		if ( tmp == RTA )
		{
			return 0;
		}
		else if ( tmp == RTB )
		{
			return 1;
		}
		else if ( tmp == RTC )
		{
			return 2;
		}
		else
		{
			return -1;
		}
	}

	public void addEffect( int aTrack, Effect anEffect )
	{
		// On track 0 the first effect becomes trackEffect0, and later ones are appended to the
		// list; adding one again moves it to the end.
		if ( aTrack == 0 )
		{
			if ( trackEffect0 != null )
			{
				trackList0.remove( anEffect );
				trackList0.add ( anEffect );
			}
			else
			{
				trackEffect0 = anEffect;
			}
		}
		else if ( aTrack == 1 && trackEffect1 != null )
		{
			trackList1.remove( anEffect );
			trackList1.add( anEffect );
		}
		else
		{
			// Reached for track 1 while trackEffect1 is null, and also for any track number other
			// than 0 or 1, which replaces trackEffect1.
			trackEffect1 = anEffect;
		}
	}

	public void moveEffectToEnd( int aTrack, Effect anEffect )
	{
		if ( aTrack == 0 )
		{
			// An effect that is not in the list yet is simply appended.
			trackList0.remove( anEffect );
			trackList0.add( anEffect );
		}
		else if ( aTrack == 1 )
		{
			trackList1.remove( anEffect );
			trackList1.add( anEffect );
		}
	}

	public Effect getEffect()
	{
		return effect;
	}

	public Effect getPrevEffect()
	{
		return prevEffect;
	}

	public float getOffset()
	{
		return endTime;
	}

	public Effect getEffectAt( int i )
	{
		if ( i == 0 )
		{
			return trackEffect0;
		}
		else if ( i == 1 )
		{
			return trackEffect1;
		}
		else
		{
			return null;
		}
	}

	public float getStartTime()
	{
		return startTime;
	}

	public int getType()
	{
		return type;
	}

	public TextureRenderer getTrack( int aTrack )
	{
		// An index outside 0..15 throws ArrayIndexOutOfBoundsException.
		return tracks[aTrack];
	}

	public boolean isActiveAt( float time )
	{
		// Both times are cut to whole milliseconds and the interval is half-open. With a start of
		// 1.0 and an end of 2.0, time 1.9995 becomes 1999 and is active, while 2.0 is not.
		long nStart = (long)(startTime * 1000);
		long nTimePassed = (long)(time * 1000);

		boolean b = false;

		if ( nTimePassed >= nStart && nTimePassed < (long)(endTime * 1000) )
			b = true;

		return b;
	}

	public boolean hasTracks()
	{
		boolean b = false;

		// False only when track 0 is the highest index set; with no tracks (-1) or with two or
		// more it is true.
		if ( maxTrackIndex != 0 )
			b = true;

		return b;
	}

	public void clearEffects( int aTrack )
	{
		if ( aTrack == 0 )
		{
			trackList0.clear();
			trackEffect0 = null;
		}
		else if ( aTrack == 1 )
		{
			trackList1.clear();
			trackEffect1 = null;
		}
	}

	public void reset()
	{
	}

	public void setEffect( Effect newEffect )
	{
		// null is ignored, so the main effect cannot be cleared through this method.
		if ( newEffect != null )
		{
			effect = newEffect;
		}
	}

	public void setOffset( float t )
	{
		endTime = t;
	}

	public void setEffectAt( int aTrack, Effect anEffect )
	{
		if ( aTrack == 0 )
			trackEffect0 = anEffect;

		if ( aTrack == 1 )
			trackEffect1 = anEffect;
	}

	public void setSpecialEffect( int pos, Effect anEffect )
	{
		if ( pos == 0 )
			specialEffect0 = anEffect;

		if ( pos == 1 )
			specialEffect1 = anEffect;
	}

	public void setTrack( int i, TextureRenderer suf )
	{
		if ( i >= MAX_TRACKS )
		{
			Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, String.format("index\u53c2\u6570\u8d85\u8fc7\u754c\u9650\uff1a%d", MAX_TRACKS));
			return;
		}

		tracks[i] = suf;
		// Setting a track to null does not lower maxTrackIndex.
		maxTrackIndex = Math.max( maxTrackIndex, i );
	}

	public void setOnlyShow( int index )
	{
		Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "FxNodeBase", "setOnlyShow index:" + index + " only_show:" + onlyShowIndex + " isRendering:" + isRendering);

		// Give a render in progress a short time to finish before switching.
		int maxTime = 0;
		while( isRendering )
		{
			// After ten 10 ms sleeps the loop gives up and the index is set even if rendering is
			// still going on; exceptions during the sleep are ignored.
			if( ++maxTime <= 10 )
			{
				try
				{
					Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "FxNodeBase", "setOnlyShow maxTime:" + maxTime);
					Thread.sleep(10);
				}
				catch(Exception e)
				{

				}
			}
			else
			{
				break;
			}
		}

		onlyShowIndex = index;
	}

	public void addProperty(Effect e, int trackIndex, String str, String val)
	{
		// If a property with this label already exists, then simply update
		// its value to the new one instead of registering a new object.
		int count = properties.size();
		StringValue param = null;
		boolean found = false;

		for ( int i = 0; i < count; i++ )
		{
			EffectParam eff = (EffectParam)properties.get(i);

			// The label is compared with ==, so only the same String object counts as existing; an
			// equal but separate string adds a new entry.
			if ( eff.getLabel() == str && eff instanceof StringValue )
			{
				found = true;
				param = (StringValue)eff;
				param.setValue(val);
				break;
			}
		}

		if ( found == false )
		{
			param = new StringValue(str, val);
			properties.add( param );
		}

		// A reused entry also takes on the new owner and stage index.
		param.setOwner(e);
		param.setIndex(trackIndex);
	}

	public void addPropertyIfEnabled( Effect e, int trackIndex, String str, String val )
	{
		if ( !EnVideoEditor.INSTANCE.getIsSlideShowEditor() )
		{
			int count = properties.size();
			StringValue param = null;
			boolean found = false;

			for ( int i = 0; i < count; i++ )
			{
				EffectParam eff = (EffectParam)properties.get(i);

				if ( eff.getLabel() == str && eff instanceof StringValue )
				{
					found = true;
					param = (StringValue)eff;
					param.setValue(val);
					break;
				}
			}

			if ( found == false )
			{
				param = new StringValue(str, val);
				properties.add( param );
			}

			param.setOwner(e);
			param.setIndex(trackIndex);
		}
		else
		{
			// In the slide-show editor every call appends a new entry, so repeated labels pile up
			// and are all applied in insertion order.
			StringValue param = new StringValue(str, val);
			param.setOwner(e);
			param.setIndex(trackIndex);
			properties.add( param );
		}
	}

	public void setStartTime( float t )
	{
		startTime = t;
	}

	public void setType( int ft )
	{
		type = ft;
	}

	protected void applyProperties( int index )
	{
		// The count is read once, before the loop.
		int count = properties.size();

		try
		{
			Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "PropertiesSize", "PropertiesSize = " + properties.size());

			for ( int i = 0; i < count; i++ )
			{
				EffectParam param = (EffectParam)properties.get(i);

				Effect effect = param.getOwner();
				if ( effect != null )
				{
					// A negative index applies every entry. Entries without an owner, and entries
					// that are not String-typed, are skipped.
					if ( param.getIndex() == index || index < 0 )
					{
						if ( param.getType() == ParamType.String )
						{
							StringValue p = (StringValue)param;
							effect.setStringParam( p.getLabel(), p.getValue() );
							Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "PropertiesSize", "name = " + p.getLabel() + " ; value " + p.getValue());
						}
					}
				}
			}
		}
		catch( ArrayIndexOutOfBoundsException ex )
		{
			ex.printStackTrace();
		}
	}

	/** A node that holds a second clip track is a transition between two clips. */
	public boolean isTransition()
	{
		return maxTrackIndex >= 1;
	}
}
