package com.norrobex.protocol.control.message;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** An SMS reply counts as sent by its code alone, not by digits that its text holds. */
public class StatusResponseTest {

	@Test
	public void sentOnlyWhenTheCodeIs200() {
		assertTrue(new StatusResponse("{\"code\":\"200\",\"msg\":\"验证码已发送\"}").success);
		assertFalse(new StatusResponse("{\"code\":\"500\",\"msg\":\"今日已发送200条，请明天再试\"}").success);
	}
}
