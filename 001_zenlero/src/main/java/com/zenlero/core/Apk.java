/*
 * Opens an APK as a zip archive and, in the constructor, indexes its AndroidManifest.xml,
 * classes.dex and res/layout XML entries in one pass over the archive. The Dex is built last, with
 * this object passed in, once both required entry fields are assigned. Each stream getter opens a
 * fresh stream from the one shared ZipFile, so streams work only until close is called.
 * getEntryPoints walks the activity classes the Dex reports and collects each one's
 * onCreate(Bundle) virtual method.
 */
package com.zenlero.core;

import com.zenlero.Options;
import com.zenlero.Printer;
import com.zenlero.core.dex.Dex;
import com.zenlero.core.dex.item.ClassDataItem;
import com.zenlero.core.dex.item.ClassDefItem;
import com.zenlero.core.dex.item.format.EncodedMethod;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Apk {
	private final String path;
	private final ZipFile zip;
	private final ZipEntry manifestEntry;
	private final ZipEntry dexEntry;
	private final Dex dex;
	/**
	 * Keys are paths with the "res/layout/" prefix removed, such as "main.xml"; a layout in a
	 * deeper folder keeps the rest of its path in the key.
	 */
	private final Map<String, ZipEntry> layouts = new HashMap<String, ZipEntry>();
	private final Printer printer;
	
	public Apk(String path, Options options) throws IOException {
		this.path = path;
		this.printer = options.getPrinter();
		zip = new ZipFile(this.path);
		ZipEntry manifestEntry = null;
		ZipEntry dexEntry = null;
		for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
			ZipEntry entry = entries.nextElement();
			String entryName = entry.getName();
			if ("AndroidManifest.xml".equals(entryName)) {
				manifestEntry = entry;
			} else if ("classes.dex".equals(entryName)) {
				dexEntry = entry;
			} else if (entryName.startsWith("res/layout/") && entryName.endsWith(".xml")) {
				// 11 is the length of "res/layout/", so "res/layout/main.xml" is stored under
				// "main.xml".
				layouts.put(entryName.substring(11), entry);
			}
		}
		// The constructor is failing and the caller gets no object it could close, so the zip is
		// closed here before throwing.
		if (manifestEntry == null) {
			zip.close();
			throw new IOException("invalid apk file: no AndroidManifest.xml found");
		}
		if (dexEntry == null) {
			zip.close();
			throw new IOException("invalid apk file: no classes.dex found");
		}
		this.manifestEntry = manifestEntry;
		this.dexEntry = dexEntry;
		try {
			this.dex = new Dex(this);
		} catch (IOException e) {
			// Closing the zip also closes every stream it handed to the Dex.
			zip.close();
			throw e;
		}
	}
	
	public String getPath() {
		return path;
	}
	
	public InputStream getAndroidManifestStream() throws IOException {
		return zip.getInputStream(manifestEntry);
	}
	
	public InputStream getDexStream() throws IOException {
		return zip.getInputStream(dexEntry);
	}
	
	public Dex getDex() {
		return dex;
	}
	
	/**
	 * Takes a key as stored in layouts, for example "main.xml", and returns null when no layout
	 * entry has that name.
	 */
	public InputStream getLayoutStream(String name) throws IOException {
		ZipEntry entry;
		return (entry = layouts.get(name)) == null ? null : zip.getInputStream(entry);
	}
	
	public Set<String> getLayoutFileNames() {
		// Returns the map's live key view, not a copy.
		return layouts.keySet();
	}
	
	/**
	 * Only classes defined in this dex and having class data can yield a method, and each adds at
	 * most one, because the scan stops at the first match. The method signature must equal the
	 * protected or public onCreate(Bundle) form exactly. Every class gets one verbose line giving
	 * its outcome.
	 */
	public List<EncodedMethod> getEntryPoints() {
		List<EncodedMethod> entries = new LinkedList<EncodedMethod>();
		
		printer.printlnIfVerbose("** COLLECTING ENTRY POINTS");
		
		if (dex.getActivityClassesSize() == 0) {
			printer.printlnIfVerbose("No subclass of Landroid/app/Activity; found.");
		} else {
			for (Iterator<Long> it = dex.getActivityClassesIterator(); it.hasNext();) {
				long class_idx = it.next();
				StringBuilder sb = new StringBuilder(String.format("class %s", dex.getTypeName(class_idx)));
				ClassDefItem c = dex.getClassDefItemWithIdx(class_idx);
				if (c == null) {
					sb.append(" -- not defined in this dex file");
				} else {
					sb.append(" -- defined in this dex file");
					long class_data_off = c.getClassDataOff();
					// A zero offset means the class has no class_data_item, so there are no
					// methods to scan.
					if (class_data_off > 0) {
						ClassDataItem class_data_item = (ClassDataItem) dex.getDataAtOffset(class_data_off);
						boolean found = false;
						for (Iterator<EncodedMethod> it_m = class_data_item.getVirtualMethodsIterator(); it_m.hasNext();) {
							EncodedMethod method = it_m.next();
							String sig = dex.getMethodSignature((int) method.getMethodIdx());
							if ("protected onCreate(Landroid/os/Bundle;)V".equals(sig) || "public onCreate(Landroid/os/Bundle;)V".equals(sig)) {
								// LinkedList.add returns true, so this marks the class as having
								// an entry point.
								found = entries.add(method);
								break;
							}
						}
						if (found) {
							sb.append(" -- entry point found");
						} else {
							sb.append(" -- no entry point found");
						}
					} else {
						sb.append(" -- no data");
					}
				}
				printer.printlnIfVerbose(sb);
			}
		}
		
		printer.printlnIfVerbose();
		
		return entries;
	}
	
	public void close() throws IOException {
		// Streams returned earlier by the getters become unusable after this.
		zip.close();
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("APK file name = %s\n\n", getPath()));
		sb.append(String.format("layout files = %s\n\n", getLayoutFileNames()));
		sb.append(dex.toString());
		return sb.toString();
	}
}
