import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GraphicsHelper
{
	/**
	 * Every method returns early (nothing, null, 0 or false) unless stringGuard equals
	 * Checksums.values[18] or drawGuard equals Checksums.values[19]; changing either side turns
	 * the guarded methods into no-ops.
	 */
	public static int stringGuard = 0x6B37, drawGuard = 0xAD23;
	private static Canvas canvas = null;
	private static int shadowColor = 0x606060;
	
	// resource access
	private static String resourceArchive;
	private static Hashtable resourceIndex;
	/**
	 * Set by every openResource call and read by readResource right after; any resource call in
	 * between overwrites it.
	 */
	private static int resourceLength;
	
	public GraphicsHelper(Canvas c)
	{
		// The canvas is stored statically; centring and resource lookup use it.
		canvas     = c;
	}
	public GraphicsHelper()
	{
	}
	
	public static void setCanvas(Canvas c)
	{
		if(drawGuard != Checksums.values[19]) return;
		canvas = c;
	}
	
	
	public static void setColor(Graphics g, int value)
	{
		if(stringGuard != Checksums.values[18]) return;
		g.setColor(value);
		g.getColor();
	}

	public static void setColor(Graphics g, int r,int gr, int b)
	{
		if(drawGuard != Checksums.values[19]) return;
		g.setColor(r&0xff, gr&0xff, b&0xff);
		g.getColor();
	}
	
	
	public static Font font(int face, int style, int size)
	{
		if(drawGuard != Checksums.values[19]) return null;
		return Font.getFont(face,style,size);
	}
	public static void setFont(Graphics g, Font f)
	{
		if(drawGuard != Checksums.values[19]) return;
		g.setFont(f);
	}
	public static Font getCurrentFont(Graphics g)
	{
		if(drawGuard != Checksums.values[19]) return null;
		return g.getFont();
	}
	public static int getFontHeight(Font f)
	{
		if(stringGuard != Checksums.values[18]) return 0;
		return f.getHeight();
	}
	
	
	public static void drawString(Graphics g, String text, int x,int y, int anchor)
	{
		if(stringGuard != Checksums.values[18]) return;
		
		// bit 1: centre horizontally, bit 2: centre vertically,
		// bit 4: centre around the given point instead of the screen centre
		if(anchor != 0 && anchor != 128)
		{
			if((anchor & 1) != 0)
			{
				// Bit 1 set and bit 4 clear means use the screen centre. Example: width 240 and
				// text width 60 give x = 120 - 30 = 90.
				if((anchor & 5) == 1) x = canvas.getWidth()/2;
				x -= g.getFont().stringWidth(text)/2;
			}
			if((anchor & 2) != 0)
			{
				if((anchor & 6) == 2) y = canvas.getHeight()/2;
				y -= g.getFont().getHeight()/2;
			}
		}
		
		// The shadow is drawn first, one pixel up and left, so the main text lands on top of it.
		if((anchor & 0x80) != 0) // shadow requested
		{
			int oldColor = g.getColor();
			g.setColor(shadowColor);
			g.drawString(text,x-1,y-1,0);
			g.setColor(oldColor);
		}
		
		// Anchor 0 is treated by MIDP as TOP|LEFT.
		g.drawString(text,x,y,0);
	}
	
	
	public static void drawChar(Graphics g, char ch,int x, int y, int anchor)
	{
		if(drawGuard != Checksums.values[19])
		{
			return;
		}
	
		if((anchor & 0x80) != 0) // shadow requested
		{
			int oldColor = g.getColor();
			g.setColor(shadowColor);
			g.drawChar(ch,x-1,y-1,0);
			g.setColor(oldColor);
		}

		g.drawChar(ch,x,y,0);
	}
	
	
	public static int charWidth(Font font, char ch)
	{
		if(stringGuard != Checksums.values[18]) return 0;
		return font.charWidth(ch);
	}
	
		
	public static void drawImage(Graphics g, Image img, int x,int y, int anchor)
	{
		if(drawGuard != Checksums.values[19]) return;
		if(img==null || g==null) return;

		// same anchor bits as drawString
		if(anchor != 0 && anchor != 128)
		{
			if((anchor & 1) != 0)
			{
				if((anchor & 5) == 1) x = canvas.getWidth()/2;
				x -= img.getWidth()/2;
			}
			if((anchor & 2) != 0)
			{
				if((anchor & 6) == 2) y = canvas.getHeight()/2;
				y -= img.getHeight()/2;
			}
		}
		g.drawImage(img,x,y,0);
	}
	

	public static void drawRect(Graphics g, int x,int y, int width, int height)
	{
		if(drawGuard != Checksums.values[19]) return;
		// MIDP drawRect covers width+1 by height+1 pixels, so subtracting 1 makes the outline
		// exactly width by height.
		g.drawRect(x,y,width-1,height-1);
	}
	public static void fillRect(Graphics g, int x,int y, int width, int height)
	{
		if(drawGuard != Checksums.values[19]) return;
		g.fillRect(x,y,width,height);
	}
	
	public static int countImageFrames(String prefix)
	{
		if(stringGuard != Checksums.values[18]) return 0;
		return countSequence(prefix, 0, "");
	}
	private static int countSequence(String prefix, int offset, String postfix)
	{
		if(stringGuard != Checksums.values[18]) return 0;
		// Counts consecutive frames from offset and stops at the first gap. Example: prefix0 to
		// prefix2 present gives 3, and a missing prefix0 gives 0.
		int o = offset;
		while(true) 				
		{
			String name = prefix+o+postfix;
			if(!GraphicsHelper.resourceExists(name+".png") && !GraphicsHelper.resourceExists(name+".jpg")) break;
			++o;
		}
		return o-offset;
	}
	

	
	public static void saveRecord(String recName, byte[] data)
	{
		if(stringGuard != Checksums.values[18]) return;
		
		if(recName==null || data==null) return;

		RecordStore rs = null;
		try
		{
			// Deleting first leaves a single record with id 1, which loadRecord reads. Failures
			// are silently ignored.
			RecordStore.deleteRecordStore(recName);
		}
		catch(Exception e) {}
		
		try
		{
			rs = RecordStore.openRecordStore(recName, true);
			rs.addRecord(data,0,data.length);
		}
		catch(Exception e) {}
		
		finally
		{
			try
			{
				if(rs != null) rs.closeRecordStore();
			}
			catch(Exception e) {}
		}
	}
	
	public static byte[] loadRecord(String recName)
	{
		if(stringGuard != Checksums.values[18]) return null;
		
		RecordStore rs = null;
		byte[] ret = null;
		
		try
		{
			// Opening with create set to true means loading an unknown name creates an empty store
			// and returns null.
			rs = RecordStore.openRecordStore(recName, true);
			if(rs.getNumRecords() != 0) ret = rs.getRecord(1);
		}
		catch(Exception e) {}
		
		finally
		{
			try
			{
				if(rs != null) rs.closeRecordStore();
			}
			catch(Exception e) {}
		}
		return ret;
	}
	
	
	public static void setViewport(Viewport viewport, int width,int height)
	{
		if(drawGuard != Checksums.values[19]) return;
		// Both sides must exceed each threshold. Example: 240x320 gives 16, 176x208 gives 0,
		// 110x110 gives 8.
		if (height>100 && width>100) {
			if (height>120 && width>120) {
				if (height>230 && width>230) {
					viewport.setBounds(8, 8, width-8, height-8, 16);
				} else {
					viewport.setBounds(8, 8, width-8, height-8, 0);
				}
			} else {
				viewport.setBounds(8, 8, width-8, height-8, 8);
			}
		} else {
			// At 100 pixels or less, the left and top margins drop to zero.
			viewport.setBounds(0, 0, width-8, height-1, 8);
		}
	}

	
	public static byte[] readResource(String path)
	{
		if(drawGuard != Checksums.values[19]) return null;
		
		InputStream in = null;
		byte[] ret = null;
		
		if((in = openResource(path)) == null) return null; // no such resource
		
		try
		{
			// Reads exactly resourceLength bytes of the archive entry, even if the stream ends
			// first.
			if(resourceLength > 0)	// indexed archive entry - length known in advance
			{
				ret = new byte[resourceLength];
				for(int i=0; i<resourceLength; ++i)
				{
					ret[i] = toSignedByte(in.read());
				}
			}
			
			else					// plain resource - length not known
			{
				int b;
				ByteArrayOutputStream bout = null;
				
				try
				{
					bout = new ByteArrayOutputStream();
					while((b = in.read()) >= 0) bout.write(b);
					ret = bout.toByteArray();
				}
				catch(Exception e) {}

				try
				{
					if(bout != null) bout.close();
				}
				catch(Exception e) {}
			}
		}
		catch(Exception e) {}
		
		
		try
		{
			if(in != null) in.close();
		}
		catch(Exception e) {}
		
		System.gc();
		
		return ret;
	}
	
	
	public static boolean resourceExists(String path)
	{
		if(stringGuard != Checksums.values[18]) return false;
		InputStream in = null;
		
		if((in = openResource(path)) != null)
		{
			try
			{
				if(in != null) in.close();
			}
			catch(Exception e) {}
			return true;
		}
		return false; // no such resource
	}
	
	
	// open InputStream for a resource, either directly or from the indexed archive
	// also sets resourceLength to number of bytes to read or -1 if this is not known
	public static InputStream openResource(String path)
	{
		if(stringGuard != Checksums.values[18]) return null;
		
		InputStream in = null;
		
		// Class.getResourceAsStream resolves paths without a leading slash relative to the class's
		// package. An empty path is left as is.
		if(path.length() > 0 && path.charAt(0) != '/')
		{
			path = "/"+path;
		}
		
		// first try to open the resource directly
		try
		{
			in = canvas.getClass().getResourceAsStream(path);
			if(in != null)
			{
				resourceLength = -1;
				return in; // success
			}
		}
		catch(Exception e) {}
		
		if(resourceArchive == null) return null; // no archive to look in
		
		String info;
		if((info = (String)resourceIndex.get(path)) == null) return null; // not in the archive index
		
		int delimiterPos;
		if((delimiterPos = info.indexOf(',')) < 0) return null; // broken index
		
		// Index entries have the form "offset,length". A non-numeric part throws
		// NumberFormatException to the caller.
		int offset = Integer.parseInt(info.substring(0,delimiterPos));
		resourceLength = Integer.parseInt(info.substring(delimiterPos+1));
		
		// data found in indexed archive - open the archive and skip to the entry
		try
		{
			in = canvas.getClass().getResourceAsStream(resourceArchive);
			if(in != null)
			{
				in.skip(offset);
			}
		}
		catch(Exception e) {}
		
		return in;
	}
	
	
	public static Image loadImage(String path)
	{
		if(stringGuard != Checksums.values[18]) return null;
		
		byte[] data;
		Image ret = null;
		
		// try the path as given
		try { ret = Image.createImage(path); } catch(Exception e) {}
		// try by appending PNG extension
		try { if(ret == null) ret = Image.createImage(path+".png"); } catch(Exception e) {}
		// try by appending JPG extension
		try { if(ret == null) ret = Image.createImage(path+".jpg"); } catch(Exception e) {}
		
		// no luck - lets try slurping up bytes and try again
		try
		{
			// Reads the bytes through readResource, so archive entries that
			// Image.createImage(String) cannot see still load.
			if(ret == null
			&& (					
				// given extension - try to read and load bytes
				((path.endsWith(".png") || path.endsWith(".jpg")) && (data = readResource(path)) != null)
				// no extension or given extension did not work - add .png extension
				|| ((data = readResource(path+".png")) != null)
				// add .png extension did not work - add .jpg extension
				|| ((data = readResource(path+".jpg")) != null) 
			))
			{
				// bytes loaded up - try to create the image from them
				ret = Image.createImage(data, 0, data.length);
				System.gc();
			}
		}
		catch(Exception e) {}
		
		return ret;
	}
	
	
	// convert a value read from a stream (0..255) to a signed byte
	private static byte toSignedByte(int b)
	{
		if(stringGuard != Checksums.values[18]) return 0;
		// Example: 200 becomes -(256-200) = -56. If the stream ends early, read() gives -1, which
		// stays -1.
		return ((b < 128) ? (byte)b : (byte)-(256-b));
	}
	
	
	// reads the bytes as a UTF string: the first two bytes are overwritten
	// with the length prefix, the third with a space
	public static String decodeUtf(byte[] rawValue)
	{
		if(drawGuard != Checksums.values[19]) return null;
		if(rawValue == null) return null;
		
		// Needs at least three bytes, since shorter arrays throw here, outside the try. The prefix
		// keeps only 16 bits. Example: a 10-byte array gets prefix 8, so readUTF decodes bytes
		// 2..9 with byte 2 turned into a space. The caller's array is changed.
		rawValue[0] = (byte)(((rawValue.length-2)>>8)&0xff);
		rawValue[1] = (byte)((rawValue.length-2)&0xff);
		rawValue[2] = 0x20;
	
		String s = null;
		
		ByteArrayInputStream bais = new ByteArrayInputStream(rawValue);
		DataInputStream dis = new DataInputStream(bais);
		
		try
		{
			s = dis.readUTF();
			dis.close();
			bais.close();
		}
		catch(Exception e) {}
		
		return s;
	}

}
