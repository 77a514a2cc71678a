/*
 * Opens two sample APKs once for the whole class and checks that each reports back the path it was
 * opened with.
 */
package com.zenlero.test;

import com.zenlero.Options;
import com.zenlero.core.Apk;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class ApkTest
{
	private static Options options;
	private static Apk direct1;
	private static Apk wherewasi;
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception
	{
		ApkTest.options = new Options(new String[]{});
		ApkTest.direct1 = new Apk("test/direct1.apk", ApkTest.options);
		ApkTest.wherewasi = new Apk("test/Wherewasi.apk", ApkTest.options);
	}

	/**
	 * Each field is null-checked because setup may fail partway; if the second Apk throws, the
	 * first one is still closed.
	 */
	@AfterClass
	public static void tearDownAfterClass() throws Exception
	{
		if (ApkTest.direct1 != null)
			ApkTest.direct1.close();
		if (ApkTest.wherewasi != null)
			ApkTest.wherewasi.close();
	}

	@Test
	public void testManifest()
	{
		Assert.assertTrue("test/direct1.apk".equals(ApkTest.direct1.getPath()));
		Assert.assertTrue("test/Wherewasi.apk".equals(ApkTest.wherewasi.getPath()));
	}
}
