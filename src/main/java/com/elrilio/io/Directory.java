/*
 * A java.io.File subtype that adds deletion helpers; the instance methods forward to static
 * versions that accept any java.io.File. The listing helpers return quietly for null, a missing
 * path or a non-directory, and ignore individual delete failures.
 */
package com.elrilio.io;

import java.net.URI;

public class Directory extends java.io.File
{
	private static final long serialVersionUID = 1L;

	public Directory(String path)
	{
		super(path);
	}

	public Directory(URI uri)
	{
		super(uri);
	}

	public void delAll()
	{
		delAll(this);
	}

	public void delFiles()
	{
		delFiles(this);
	}

	public void delDirs()
	{
		delDirs(this);
	}

	public static void delAll(java.io.File d)
	{
		// delContent calls back into delAll for each child, so the tree is removed bottom-up
		// before d itself.
		delContent(d);
		d.delete();
	}

	public static void delContent(java.io.File d)
	{
		if (d == null || !d.exists() || !d.isDirectory())
			return;
		for (java.io.File temp : d.listFiles())
			delAll(temp);
	}

	public static void delFiles(java.io.File d)
	{
		if (d == null || !d.exists() || !d.isDirectory())
			return;
		for (java.io.File temp : d.listFiles())
			if (temp.isFile())
				temp.delete();
	}

	public static void delDirs(java.io.File d)
	{
		if (d == null || !d.exists() || !d.isDirectory())
			return;
		// java.io.File.delete removes a directory only when it is empty, so subdirectories with
		// content stay in place.
		for (java.io.File temp : d.listFiles())
			if (temp.isDirectory())
				temp.delete();
	}
}
