package com.norrobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

	@After
	public void restoreServer() {
		AppConfig.setServer(AppConfig.DEFAULT_SERVER);
	}

	@Test
	public void userStateSettingsAndCacheKeySurviveARestart() {
		Application app = RuntimeEnvironment.getApplication();
		String cacheKey = AppConfig.cacheKey;
		assertNotNull(cacheKey);
		assertEquals("", AppConfig.getUserId());

		AppConfig.setGgNum("10001");
		AppConfig.token = "tok";
		AppConfig.volumeSetting = true;
		AppConfig.save();
		AppConfig.setPageMode("上下滑屏");

		AppConfig.token = "";
		AppConfig.volumeSetting = false;
		AppConfig.pageMode = "";
		AppConfig.load(app);
		assertEquals("10001", AppConfig.getUserId());
		assertEquals("tok", AppConfig.token);
		assertTrue(AppConfig.volumeSetting);
		assertEquals("上下滑屏", AppConfig.pageMode);
		// Chapters cached before the restart must stay readable.
		assertEquals(cacheKey, AppConfig.cacheKey);

		AppConfig.setGgNum(null);
		AppConfig.load(app);
		assertEquals("", AppConfig.getUserId());
	}

	@Test
	public void guideShowsOnInstallAndOnUpdateOnly() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(AppConfig.guideOnInstall);
		AppConfig.load(app);
		assertFalse(AppConfig.guideOnInstall);
		assertFalse(AppConfig.guideOnUpdate);
		AppConfig.versionCode++;
		AppConfig.load(app);
		assertFalse(AppConfig.guideOnInstall);
		assertTrue(AppConfig.guideOnUpdate);
	}

	@Test
	public void setServerPointsEveryAddressAtTheBase() {
		AppConfig.setServer("http://127.0.0.1:9999/");
		String base = "http://127.0.0.1:9999";
		assertEquals(base, AppConfig.serverUrl);
		assertEquals(base, AppConfig.serverHost + AppConfig.serverPath);
		assertEquals(base + "/api", AppConfig.baseUrl + AppConfig.apiPath);
		assertEquals(base + "/JsonApi/Login.aspx", AppConfig.serverConfig.getLoginUrl());
		assertTrue(AppConfig.serverConfig.getRegisterUrl().startsWith(base + "/"));
		assertTrue(AppConfig.serverConfig.getPassChangeUrl().startsWith(base + "/"));
		assertTrue(AppConfig.serverConfig.getSmsCheckUrl().startsWith(base + "/"));
		assertTrue(AppConfig.serverConfig.getSmsDownUrl().startsWith(base + "/"));
		assertTrue(AppConfig.serverConfig.getPayIndexUrl().startsWith(base + "/"));
		assertTrue(AppConfig.serverConfig.getAlipayUrl().startsWith(base + "/"));
	}
}
