/*
 * Parses a line-based effect description from an Android raw resource into an FxScene. The third
 * whitespace token of the first line is a version that must lie between 0 and 100, or load returns
 * null. After that, the top-level loop starts a block reader on each "PixelShader<<<" or
 * "Scene<<<" line. Scene blocks nest node blocks, and node blocks nest mesh blocks. All readers
 * share the one stream: each reads up to its own ">>>" closer and returns, and its caller goes on
 * from the next line. After a resource or IO error the stack trace is printed, and the partly
 * filled scene is still prepared and returned.
 */
package render;

import android.content.Context;
import android.content.res.Resources;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;

import enjoy.log.Logger;

import filters.FxScene;

import java.io.IOException;
import java.io.InputStream;

public class FxFileLoader
{
	public static String TAG = "FxLoader";

	/**
	 * A header with fewer than three tokens gives -1, which load rejects. A third token that is
	 * not an integer throws NumberFormatException; for "a b 42" the result is 42.
	 */
	int parseVersion( String line )
	{
		String[] tokens = line.split("\\s+");
		if ( tokens.length < 3 )
			return -1;

		return Integer.parseInt(tokens[2]);
	}

	/**
	 * Reads one byte at a time and treats each byte as a char. A line ending in '\n' comes back
	 * trimmed, so "ab \r" gives "ab". A final line with no newline comes back untrimmed. null is
	 * returned only when the stream is already at its end.
	 */
	String readLine( InputStream fs ) throws IOException
	{
		int c = fs.read();
		if ( c < 0 )
			return null;

		String result = "";
		while ( c >= 0 )
		{
			char ch = (char)c;
			if ( ch != '\n' )
			{
				result += ch;
			}
			else
			{
				return result.trim();
			}

			c = fs.read();
		}

		return result;
	}

	public FxScene load( Context c, int resId )
	{
		FxScene s = new FxScene();

		try
		{
			Resources res = c.getResources();
			InputStream baseFs = res.openRawResource(resId);

			String line = readLine(baseFs);
			int version = parseVersion(line);

			if ( version < 0 || version > 100 )
			{
				Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "Fx file version is not match(100).");
				return null;
			}

			// The version line is itself checked against the block openers before the next line is
			// read.
			while ( line != null )
			{
				if ( line.equalsIgnoreCase("PixelShader<<<") )
					readPixelShader(baseFs, s);

				if ( line.equalsIgnoreCase("Scene<<<") )
					readScene(baseFs, s);

				line = readLine(baseFs);
			}

			baseFs.close();
		}
		catch ( Resources.NotFoundException e )
		{
			e.printStackTrace();
		}

		catch ( IOException e )
		{
			e.printStackTrace();
		}

		// Runs even after a caught exception, on whatever was parsed so far.
		s.prepare();
		return s;
	}

	MeshBuffers readMesh( InputStream fs ) throws IOException
	{
		MeshBuffers mesh = new MeshBuffers();
		String line = readLine( fs );
		SegmentInfo info = new SegmentInfo();
		// "Time:" sets the mesh alpha, and "Number_Vertex:" allocates the buffers with the given
		// count.
		while ( !line.equalsIgnoreCase(">>>Mesh") )
		{
			String[] tokens = line.split("\\s+");
			if ( tokens.length >= 2 )
			{
				if ( tokens[0].equalsIgnoreCase("Time:") )
					mesh.alpha = Float.parseFloat(tokens[1]);

				if ( tokens[0].equalsIgnoreCase("Number_Vertex:") )
					mesh.allocate(Integer.parseInt(tokens[1]));
			}

			if ( line.equalsIgnoreCase("Vertex_List<<<") )
			{
				line = readLine( fs );
				int index = 0;
				while ( !line.equalsIgnoreCase(">>>Vertex_List") )
				{
					String[] coords = line.split("\\s+");
					// Only lines with exactly three tokens are stored, at consecutive indices, so
					// the second vertex fills indices 3, 4 and 5.
					if ( coords.length == 3 )
					{
						mesh.putVertex( index++, Float.parseFloat(coords[0]) );
						mesh.putVertex( index++, Float.parseFloat(coords[1]) );
						mesh.putVertex( index++, Float.parseFloat(coords[2]) );
					}

					line = readLine( fs );
				}
			}

			if ( line.equalsIgnoreCase("UV_List<<<") )
			{
				line = readLine(fs);
				int index = 0;
				while ( !line.equalsIgnoreCase(">>>UV_List") )
				{
					String[] uv = line.split("\\s+");
					// UV lines must have exactly two tokens and are stored as consecutive pairs.
					if ( uv.length == 2 )
					{
						mesh.putUv( index++, Float.parseFloat(uv[0]) );
						mesh.putUv( index++, Float.parseFloat(uv[1]) );
					}

					line = readLine( fs );
				}
			}

			// Reading past the list closer here keeps the outer loop from testing the
			// ">>>Vertex_List" or ">>>UV_List" line again.
			line = readLine( fs );
		}

		return mesh;
	}

	SegmentInfo readNode( InputStream fs ) throws IOException
	{
		String line = readLine( fs );
		SegmentInfo info = new SegmentInfo();

		// "Name:" sets the label and "ID:" sets the integer index. Each "Mesh<<<" block adds one
		// mesh, in file order.
		while ( !line.equalsIgnoreCase(">>>Node") )
		{
			String[] tokens = line.split("\\s+");
			if ( tokens.length >= 2 )
			{
				if ( tokens[0].equalsIgnoreCase("Name:") )
					info.label = tokens[1];

				if ( tokens[0].equalsIgnoreCase("ID:") )
					info.index = Integer.parseInt(tokens[1]);
			}

			if ( line.equalsIgnoreCase("Mesh<<<") )
			{
				MeshBuffers mesh = readMesh(fs);
				if ( mesh != null )
					info.items.add( mesh );
			}

			line = readLine( fs );
		}

		return info;
	}

	void readScene( InputStream fs, FxScene s ) throws IOException
	{
		String line = readLine( fs );
		while ( !line.equalsIgnoreCase(">>>Scene") )
		{
			if ( line.equalsIgnoreCase("Node<<<") )
			{
				SegmentInfo info = readNode(fs);
				if ( info != null )
					s.addNode( info );
			}

			line = readLine(fs);
		}
	}

	void readPixelShader( InputStream fs, FxScene s ) throws IOException
	{
		String line = readLine(fs);
		String code = "";
		// Rejoins the lines with '\n'. Because readLine trims each line, indentation inside the
		// shader is lost.
		while ( !line.equalsIgnoreCase(">>>PixelShader") )
		{
			code += line;
			code += '\n';
			line = readLine(fs);
		}

		s.setPixelShader( code );
	}
}
