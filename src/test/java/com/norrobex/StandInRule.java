package com.norrobex;

import org.junit.rules.ExternalResource;

import jb.activity.mbook.server.StandInServer;

/** For the tests: the stand-in server, started before each test with the app pointed at it, and stopped after. */
public final class StandInRule extends ExternalResource {
	public StandInServer server;

	@Override
	protected void before() throws Throwable {
		server = StandInServer.start();
		AppConfig.setServer(server.baseUrl());
	}

	@Override
	protected void after() {
		server.stop();
		AppConfig.setServer(AppConfig.DEFAULT_SERVER);
	}
}
