/*
 * Loads the APK named by the first argument with default options, runs the type analysis over its
 * dex, prints the result and closes the APK.
 */
package com.zenlero.rta;

import com.zenlero.Options;
import com.zenlero.core.Apk;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class Main
{
	public static void main(String[] args) throws IOException, XmlPullParserException, SAXException, ParserConfigurationException
	{
		// With no argument it returns without printing anything.
		if (args.length <= 0)
			return;
		String apkFilename = args[0];
		
		Options options = new Options(new String[0]);
		Apk apk = new Apk(apkFilename, options);
		
		RTA rta = new RTA(apk.getDex());
		System.out.println(rta);
		
		apk.close();
	}

}
