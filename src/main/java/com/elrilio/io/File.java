/*
 * Extends java.io.File with whole-file text and byte reading and writing, recursive deletion,
 * listing that never yields null, stream copying from assets, raw resources and URLs, extension
 * and MIME lookup, and icon thumbnails. Most helpers catch their own exceptions, print the stack
 * trace, and report failure as null, an empty string or false instead of throwing. The copy paths
 * all go through save, and the text readers through readAllText(InputStream), so changes there
 * affect every caller.
 */
package com.elrilio.io;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.webkit.MimeTypeMap;

import com.elrilio.StringHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

public class File extends java.io.File
{
	public File(java.io.File dir)
	{
		super(dir.getPath());
	}

	public File(File dir, String name)
	{
		super(dir, name);
	}

	public File(java.io.File dir, String name)
	{
		super(dir, name);
	}

	public File(String dirPath, String name)
	{
		super(dirPath, name);
	}

	public File(String path)
	{
		super(path);
	}

	public File(URI uri)
	{
		super(uri);
	}

	/**
	 * Returns this typed as java.io.File, for example to select overloads that take java.io.File.
	 */
	public java.io.File base()
	{
		return this;
	}

	/**
	 * Sizes the buffer from the current length(), cast to int, and fills it with a single read
	 * call.
	 */
	public byte[] readAll() throws IOException
	{
		byte[] buffer = new byte[(int) length()];
		new BufferedInputStream(new FileInputStream(this)).read(buffer);
		return buffer;
	}

	/**
	 * Returns null unless this is an existing readable regular file, or when opening fails.
	 */
	public FileInputStream getInputStream()
	{
		if (isFile() && canRead())
			try
			{
				return new FileInputStream(getPath());
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
		return null;
	}

	// Creates missing parent directories; returns null if the file can't be opened
	public FileOutputStream getOutputStream()
	{
		if (!getParentFile().exists() || !getParentFile().isDirectory())
			getParentFile().mkdirs();
		FileOutputStream os = null;
		try
		{
			os = new FileOutputStream(getPath());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return os;
	}

	public static String readAllText(String file) throws FileNotFoundException
	{
		return readAllText(new FileInputStream(file));
	}

	/**
	 * Reads 1 KB chunks until end of stream and decodes them with the platform default charset;
	 * after a read error the result stays the empty string, and both streams are closed in every
	 * case.
	 */
	public static String readAllText(InputStream in)
	{
		String result = "";
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try
		{
			byte[] buffer = new byte[1024];
			while (true)
			{
				int l = in.read(buffer);
				if (l == -1)
				{
					os.flush();
					result = new String(os.toByteArray());
					break;
				}
				os.write(buffer, 0, l);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				os.close();
				in.close();
			}
			catch (Exception err)
			{}
		}
		return result;
	}

	/**
	 * Goes through getOutputStream, so missing parent directories are created before writing.
	 */
	public static void writeAllText(File file, String text) throws Exception
	{
		try
		{
			FileOutputStream out = file.getOutputStream();
			out.write(text.getBytes());
			out.flush();
			out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Throws FileNotFoundException when the file cannot be opened, whereas setAllText only prints
	 * errors.
	 */
	public String getAllText() throws Exception
	{
		return readAllText(getAbsolutePath());
	}

	public void setAllText(String text)
	{
		try
		{
			writeAllText(this, text);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public File[] listFilesEx()
	{
		// listFiles returns null for a non-directory or on an I/O error; that case becomes an
		// empty array, and each entry is wrapped as this class.
		java.io.File[] f = listFiles();
		File[] files;
		if (f != null)
		{
			files = new File[f.length];
			for (int i = 0; i < files.length; i++)
				files[i] = new File(f[i]);
		}
		else
			files = new File[0];
		return files;
	}

	public String[] list()
	{
		// Never returns null: a non-directory or a listing failure gives an empty array.
		String[] s = super.list();
		if (s == null)
			s = new String[0];
		return s;
	}

	public boolean isEmpty()
	{
		// Also true for a regular file, because list() gives an empty array when the path is not a
		// directory.
		return list().length == 0;
	}

	public static boolean exist(File f)
	{
		return f != null && f.exists();
	}

	public static boolean exist(java.io.File f)
	{
		return f != null && f.exists();
	}

	public static boolean exist(String filePath)
	{
		return exist(new File(filePath));
	}

	public static long length(java.io.File f)
	{
		// Gives 0 for null or missing files, so callers need no existence check.
		return (f != null && f.exists()) ? f.length() : 0;
	}

	public static long length(String filePath)
	{
		return length(new File(filePath));
	}

	// Deletes recursively: children first, then this file
	public boolean delete()
	{
		File[] files = listFilesEx();
		boolean b = true;
		for (File file : files)
			b &= file.delete();
		// The non-short-circuit & makes super.delete() run even after a child failed, while any
		// failure still makes the result false.
		return super.delete() & b;
	}

	public boolean canRead()
	{
		// Directories report false, since an existing regular file is required.
		return exists() && isFile() && super.canRead();
	}

	public static String getUrlString(String uriOrUrl) throws Exception
	{
		InputStream is = null;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try
		{
			URL url = new URL(uriOrUrl);
			URLConnection connection = url.openConnection();
			// Connecting and reading each time out after 5000 ms; any failure, including a
			// malformed URL, is rethrown wrapped with its cause, and the body is decoded with the
			// platform default charset.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.connect();
			is = connection.getInputStream();
			byte[] buffer = new byte[1024];
			while (true)
			{
				int l = is.read(buffer);
				if (l == -1)
				{
					os.flush();
					return new String(os.toByteArray());
				}
				os.write(buffer, 0, l);
			}
		}
		catch (Exception ex)
		{
			throw new Exception("Problem while reading targeted url", ex);
		}
		finally
		{
			try
			{
				// os is closed first so it still closes when is is null and is.close() throws into
				// the empty catch.
				os.close();
				is.close();
			}
			catch (Exception ex2)
			{}
		}
	}

	@SuppressLint("DefaultLocale")
	public final String getExtension()
	{
		// For a regular file, asks MimeTypeMap for the extension of its URI; when
		// StringHelper.isNullOrEmpty accepts that answer, falls back to the text after the last
		// dot of the name, lowercased. A name with no dot, such as README, yields readme because
		// lastIndexOf gives -1. Directories and missing paths give an empty string.
		return isFile() ? (StringHelper.isNullOrEmpty((MimeTypeMap.getFileExtensionFromUrl(toURI().toString()))) ? getName().substring(
				getName().lastIndexOf('.') + 1).toLowerCase(Locale.US) : MimeTypeMap.getFileExtensionFromUrl(toURI()
				.toString())) : "";
	}

	public final String getMimeType()
	{
		// Gives null when MimeTypeMap knows no type for the extension.
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension());
	}

	/**
	 * Draws the icon centred in a square width-by-width bitmap, scaling its longer side to width
	 * and keeping the aspect ratio; an icon already that size is returned unchanged. Example: a
	 * 200x100 icon with width 50 gives ratio 2.0, destHeight 25 and bounds (0, 12, 50, 37). The
	 * icon's bounds are changed in place.
	 */
	public static Drawable createIconThumbnail(Drawable icon, int width, Bitmap.Config config)
	{
		Drawable drawable = icon;
		int sourceWidth = drawable.getIntrinsicWidth();
		int sourceHeight = drawable.getIntrinsicHeight();
		int height = width;
		if (sourceWidth == width && sourceHeight == height)
		{
			return drawable;
		}
		float ratio = (float) sourceWidth / (float) sourceHeight;
		int destWidth = width;
		int destHeight = height;
		if (sourceWidth > sourceHeight)
		{
			destHeight = (int) ((float) destWidth / ratio);
		}
		else if (sourceHeight > sourceWidth)
		{
			destWidth = (int) ((float) destHeight * ratio);
		}
		Bitmap thumb = Bitmap.createBitmap(width, height, config);
		Canvas canvas = new Canvas(thumb);
		drawable.setBounds((width - destWidth) / 2, (height - destHeight) / 2, (width + destWidth) / 2, (height + destHeight) / 2);
		drawable.draw(canvas);
		return new BitmapDrawable(thumb);
	}
	
	public static InputStream openAssetFile(AssetManager assets, String filePath) throws IOException
	{
		return assets.open(filePath);
	}

	public static boolean extractFromAsset(Context context, String fileInAssets, String destFilePath)
	{
		try
		{
			// With override false, an existing destination is left as it is and still reported as
			// success.
			return save(context.getAssets().open(fileInAssets), destFilePath, false);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public static boolean extractFromRaw(Context context, int fileIDInRaw, String destFilePath)
	{
		return save(context.getResources().openRawResource(fileIDInRaw), destFilePath, false);
	}

	// Writes the stream to the target path; an existing file is kept unless override is set
	public static boolean save(InputStream in, String targetFilePath, boolean override)
	{
		// Returns false for a null stream, a parent directory that cannot be created, or any
		// exception, which is printed.
		try
		{
			if (in != null)
			{
				File f = new File(targetFilePath);
				if (f.exists() && !override)
					return true;
				if (!f.getDirectory().exists())
				{
					if (!f.getDirectory().mkdirs())
						return false;
				}

				OutputStream myOutput = new FileOutputStream(targetFilePath);

				byte byteRead[] = new byte[1024];
				while (true)
				{
					int length = in.read(byteRead);
					// Stops at end of stream (-1) or at a zero-length read.
					if (length <= 0)
						break;
					myOutput.write(byteRead, 0, length);
				}
				myOutput.flush();
				myOutput.close();
				in.close();
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public enum FileMode
	{
		Append, Create, CreateNew, Open, OpenOrCreate, ReadWrite
	}

	public boolean copyTo(String fileName, boolean override)
	{
		// getInputStream yields null for an unreadable source, and save then returns false.
		return save(getInputStream(), fileName, override);
	}

	/**
	 * getDirectory and getDirFile wrap the same parent path, as Directory or as this class
	 * respectively.
	 */
	public Directory getDirectory()
	{
		return new Directory(getParent());
	}

	public File getDirFile()
	{
		return new File(getParent());
	}

	public File getFriendFile(String name)
	{
		// Builds a sibling path inside the directory that holds this file.
		return new File(getDirFile().getAbsolutePath() + "/" + name);
	}

	public boolean canRead(String childFileName)
	{
		// False when this is not a directory; otherwise the child is checked with the file-only
		// canRead above.
		return isDirectory() ? new File(getAbsolutePath() + "/" + childFileName).canRead() : false;
	}
}
