/*
 * Turns a server response for one protocol request into Control objects and hands each one to the
 * request through handleControl, together with the connection's tag. parse maps the request's
 * protocol id to a ProtocolType, and dispatchParser picks a reader for that type. Every reader
 * consumes the connection's DataInputStream in a fixed field order, so a reader must match the
 * server layout exactly or later fields are misread. Record-based responses skip a header of two
 * strings and name/value pairs, then read a counted list of type/length/payload records. Startup
 * data is written into the shared server configuration object, and most readers do nothing once
 * the request is canceled.
 */
package com.norrobex.protocol;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.norrobex.net.Connection;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.DCFeeList;
import com.norrobex.protocol.control.dataControl.ResultInfo;
import com.norrobex.protocol.control.message.AppConfig;
import com.norrobex.protocol.control.message.FileDataMessage;
import com.norrobex.protocol.control.message.ImageMessage;
import com.norrobex.protocol.control.message.ItemListMessage;
import com.norrobex.protocol.control.message.LoginInfo;
import com.norrobex.protocol.control.message.LoginRequest;
import com.norrobex.protocol.control.message.StatusResponse;
import com.norrobex.protocol.control.message.ResultMessage;
import com.norrobex.protocol.control.message.StatusMessage;
import com.norrobex.protocol.control.message.TextMessage;
import com.norrobex.protocol.control.message.TicketRequest;
import com.norrobex.protocol.data.RankTab;
import com.norrobex.protocol.data.TextRecord;
import com.norrobex.protocol.data.TypedValue;
import com.norrobex.protocol.data.UserRecord;
import com.norrobex.util.DataDecoder;
import com.norrobex.util2.DataWriter;
import com.norrobex.util2.IntentUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协议响应数据的解析
 */
public class ProtocolParser {
	
	// 按协议号选择解析方式
	private static ProtocolType getParserType(int protocol) {
		// Only the eight listed ids get a dedicated reader; any other id, e.g. 4000, falls to
		// PROTOCOL_PARSRE, the generic header-plus-records format. The other cases in
		// dispatchParser are reached only when a caller passes the type directly.
		ProtocolType type = null;
		switch (protocol) {
		case -1:
			type = ProtocolType.START_GET_DATA;
			break;
		case 5:
			type = ProtocolType.VERIFICATION_CODE;
			break;
		case 11:
			type = ProtocolType.VERSION_VALIDATION_PARSER;
			break;
		case 26:
			type = ProtocolType.IMAGE_PARSER;
			break;
		case 4451:
			type = ProtocolType.GETBOOKCOVERID;
			break;
		case 4476:
			type = ProtocolType.AUTO_LOGIN;
			break;
		case 4491:
			type = ProtocolType.STARTDISPLAYATTIME;
			break;
		case 4524:
			type = ProtocolType.AUTO_LOGIN_GO;
			break;
		default:
			type = ProtocolType.PROTOCOL_PARSRE;
			break;
		}
		return type;
	}

	/**
	 * 分发解析器
	 * @param connection
	 * @param protocolRequest
	 * @param type
	 * @throws Exception
	 */
	public static void dispatchParser(Connection connection, ProtocolRequest protocolRequest, ProtocolType type) throws Exception {
		// The seven account-related types share one JSON reader. A type with no case here leaves
		// the stream unread and delivers nothing.
		switch (type) {
		case PROTOCOL_PARSRE:
			parseProtocol(connection, protocolRequest);
			break;
		case IMAGE_PARSER:
			parseImage(connection, protocolRequest);
			break;
		case VERSION_VALIDATION_PARSER:
			parseVersionValidation(connection, protocolRequest);
			break;
		case BOOK_UPDATE_PARSER:
			parseBookUpdate(connection, protocolRequest);
			break;
		case CHANGE_PW:
		case BIND_QQ:
		case CHECK_QQ_LOGIN:
		case CHECK_USER_EXISTS:
		case LOGIN_PARSER:
		case REG_PARSER:
		case SMS_CODE_CHECK:
			parseAccountResult(connection, protocolRequest);
			break;
		case VERIFICATION_CODE:
			parseVerificationCode(connection, protocolRequest);
			break;
		case START_GET_DATA:
			parseGetData(connection, protocolRequest);
			break;
		case SMS_DOWN_PARSER:
			parseSmsDown(connection, protocolRequest);
			break;
		case AUTO_LOGIN:
			parseAutoLogin(connection, protocolRequest);
			break;
		case MONTHLY_BOOKLIST:
			parseMonthlyBookList(connection, protocolRequest);
			break;
		case MESSAGE_COUNT:
			parseMessageCount(connection, protocolRequest);
			break;
		case ACTION_RESULT:
			parseActionResult(connection, protocolRequest);
			break;
		case STARTDISPLAYATTIME:
			parseDisplayTime(connection, protocolRequest);
			break;
		case AUTO_LOGIN_GO:
			parseAutoLoginGo(connection, protocolRequest);
			break;
		case GETBOOKCOVERID:
			parseBookCoverId(connection, protocolRequest);
			break;
		case STATSICS:
			parseStatistics(connection, protocolRequest);
			break;
		case PROTOCOL_JSON_PARSRE:
			parseJson(connection, protocolRequest);
			break;
		default:
			break;
		}
	}
	/**
	 * Reads the whole rest of the stream, up to end of stream rather than a zero byte, as UTF-8
	 * text and wraps it in a ControlKey. The bytes are read either way, but the input stream is
	 * closed and the control delivered only while the request is not canceled.
	 */
	private static void parseJson(Connection connection, ProtocolRequest protocolRequest) throws Exception{
		DataWriter dataWriter = new DataWriter();
		boolean hasData = true;
		while (hasData) {
			int b = connection.getDataInputStream().read();
			if(b == -1){
				break;
			}else {
				dataWriter.writeByte(b);
			}
		}
		String s = new String(dataWriter.toByteArray(),"UTF-8");
		Control control = new com.norrobex.protocol.control.ControlKey(s);
		dataWriter.close();
		if(!protocolRequest.isCanceled()) {
			connection.getDataInputStream().close();
			protocolRequest.handleControl(control, connection.getTag());
		}

	}

	/**
	 * Does nothing when either argument is null; otherwise the protocol id alone selects the
	 * reader, so a new id must be added to getParserType to get a dedicated format.
	 */
	public static void parse(Connection connection,
			ProtocolRequest protocolRequest) throws Exception {
		if (connection == null || protocolRequest == null) {
			return;
		}
		ProtocolType type = getParserType(protocolRequest.getProtocolId());
		dispatchParser(connection, protocolRequest, type);
	}


	/**
	 * The response is a single 4-byte big-endian int, wrapped in a StatusMessage.
	 */
	private static void parseMessageCount(Connection connection,
			ProtocolRequest protocolRequest) throws IOException {

		if (!protocolRequest.isCanceled()) {

			Control control = null;
			
			DataInputStream di = connection.getDataInputStream();

			int unReadMessCount = di.readInt();
			control = new StatusMessage(unReadMessCount);
			protocolRequest.handleControl(control, connection.getTag());
		}
	}

	/**
	 * The response is one modified-UTF-8 string with a 2-byte length prefix, wrapped in a
	 * TicketRequest.
	 */
	private static void parseBookCoverId(Connection connection,
			ProtocolRequest protocolRequest) throws IOException {
		if (!protocolRequest.isCanceled()) {
			Control control = null;
			
			DataInputStream di = connection.getDataInputStream();

			String tmp = di.readUTF();
			control = new TicketRequest(tmp);
			protocolRequest.handleControl(control, connection.getTag());
		}
	}

	/**
	 * Reads the startup configuration into the shared static AppConfig instance, then passes that
	 * same instance on as the control; nothing is delivered when the leading int is zero or
	 * negative. Layout: a flag int, a count of id/string parameters, then a count of sections,
	 * each introduced by one tag byte, but only if the vip flag parameter equals "1".
	 */
	private static void parseGetData(Connection connection,
			ProtocolRequest protocolRequest) throws IOException {
		DataInputStream dis = connection.getDataInputStream();
		int i = dis.readInt();
		if (i > 0) {
			AppConfig appConfig = com.norrobex.AppConfig.serverConfig;
			i = dis.readInt();// 一级参数
			for (int ii = 0; ii < i; ii++) {
				// Unknown parameter ids still have their string read, so the next id stays
				// aligned.
				switch (dis.readInt()) {
				case 10001:
					appConfig.setParam10001(dis.readUTF());
					break;
				case 10002:
					appConfig.setVipFlag(dis.readUTF());
					break;
				case 10003:
					appConfig.setParam10003(dis.readUTF());
					break;
				case 10004:
					appConfig.setParam10004(dis.readUTF());
					break;
				default:
					dis.readUTF();
					break;
				}
			}
			String isvip = appConfig.getVipFlag();
			// 仅当标志为 "1" 时后面才跟有分段数据
			if (isvip != null && isvip.equals("1")) {
				int n = dis.readInt();
				for (int a = 0; a < n; a++) {
					// Each section starts with one tag byte followed by data read by that tag's
					// reader. An unknown tag is skipped by its int length prefix, so a new tag
					// from the server does not shift the sections after it.
					switch (dis.readByte()) {
					case 3:
						parseCoverImage(dis, appConfig);
						break;
					case 4:
						parseStringList(dis, appConfig);
						break;
					case 5:
						parseUserFields(dis, appConfig);
						break;
					case 7:
						parseNamedList(dis, appConfig);
						break;
					case 8:
						parseTagStrings(dis, appConfig);
						break;
					case 11:
						parseBookInfo(dis, appConfig);
						break;
					case 20:
						parseRangeInts(dis, appConfig);
						break;
					case 21:
						parseTitleString(dis, appConfig);
						break;
					case 22:
						parseIntValue(dis, appConfig);
						break;
					case 23:
						parseSingleString(dis, appConfig);
						break;
					case 24:
						parseFlags(dis, appConfig);
						break;
					case 25:
						parseNameCountList(dis, appConfig);
						break;
					case 27:
						appConfig.setSection27Value(dis.readInt());
						break;
					default:
						skipBytes(dis);
						break;
					}
				}
			}
			// Delivered even for a canceled request, since this method never checks isCanceled.
			protocolRequest.handleControl(appConfig, connection.getTag());
		}
	}

	/**
	 * Reads count pairs of a name and an int into RankTab objects and stores them through the
	 * static AppConfig.saveRankTabs, not on the passed config. The leading length int is read only
	 * to advance the stream.
	 */
	public static void parseNameCountList(DataInputStream dis, AppConfig config)
			throws IOException {
		int datalen = dis.readInt();
		int count = dis.readInt();
		List<RankTab> tabs = new ArrayList<RankTab>();
		for (int i = 0; i < count; i++) {
			String name = dis.readUTF();
			int tabCount = dis.readInt();
			RankTab tab = new RankTab(name, tabCount);
			tabs.add(tab);
		}
		AppConfig.saveRankTabs(tabs);
	}

	/**
	 * Reads n id/boolean pairs into flags 1–6. For ids outside 1–6, readUTF is called instead, so
	 * the server has to send a string rather than a boolean there.
	 */
	public static void parseFlags(DataInputStream dis, AppConfig config)
			throws IOException {
		int datalen = dis.readInt();
		int n = dis.readInt();
		for (int a = 0; a < n; a++) {
			switch (dis.readInt()) {
			case 1:
				config.setFlag1(dis.readBoolean());
				break;
			case 2:
				config.setFlag2(dis.readBoolean());
				break;
			case 3:
				config.setFlag3(dis.readBoolean());
				break;
			case 4:
				config.setFlag4(dis.readBoolean());
				break;
			case 5:
				config.setFlag5(dis.readBoolean());
				break;
			case 6:
				config.setFlag6(dis.readBoolean());
				break;
			default:
				dis.readUTF();
				break;
			}
		}
	}

	/**
	 * The length int is discarded; the value is a single UTF string.
	 */
	public static void parseSingleString(DataInputStream dis, AppConfig config)
			throws IOException {
		int datalen = dis.readInt();
		String str = dis.readUTF();
		config.setSingleString(str);
	}

	/**
	 * The length int is discarded; the int after it is stored as the index.
	 */
	public static void parseIntValue(DataInputStream dis, AppConfig config)
			throws IOException {
		int datalen = dis.readInt();
		int index = dis.readInt();
		config.setIndex(index);
	}

	/**
	 * Of the n id/string pairs only id 1 is kept as the title; a later id 1 pair overwrites an
	 * earlier one.
	 */
	public static void parseTitleString(DataInputStream dis, AppConfig config)
			throws IOException {
		int datalen = dis.readInt();
		int n = dis.readInt();
		for (int a = 0; a < n; a++) {
			switch (dis.readInt()) {
			case 1:
				config.setTitle(dis.readUTF());
				break;
			default:
				dis.readUTF();
				break;
			}
		}
	}

	/**
	 * After the discarded length, two ints become page x and page y, in that order.
	 */
	public static void parseRangeInts(DataInputStream dis, AppConfig config)
			throws IOException {
		int datalen = dis.readInt();
		int pagex = dis.readInt();
		int pagey = dis.readInt();
		config.setPageX(pagex);
		config.setPageY(pagey);
	}

	/**
	 * Layout after the length int: two longs, one int, then n type/string pairs. Everything is
	 * gathered into a new UserRecord that replaces the config's user info.
	 */
	public static void parseBookInfo(DataInputStream dis, AppConfig config)
			throws IOException {
		int datalen = dis.readInt();
		UserRecord userInfo = new UserRecord();
		long currentSystemTimeMillis = dis.readLong();
		long end = dis.readLong();
		int currentSystemTime = dis.readInt();
		userInfo.setCurrentTimeMillis(currentSystemTimeMillis);
		userInfo.setEndTime(end);
		userInfo.setCurrentTime(currentSystemTime);
		int n = dis.readInt();
		List<TypedValue> attributes = new ArrayList<TypedValue>();
		for (int a = 0; a < n; a++) {
			int type = dis.readInt();
			String value = dis.readUTF();
			TypedValue typedValue = new TypedValue(type, value);
			attributes.add(typedValue);
		}
		userInfo.setAttributes(attributes);
		config.setUserInfo(userInfo);
	}

	/**
	 * Here the first int is ignored and the second is the pair count, e.g. datalen 2 means two
	 * key/string pairs. Keys 1–3 set the matching tag; any other key's value is read and dropped.
	 */
	public static void parseTagStrings(DataInputStream dis, AppConfig config)
			throws IOException {
		int tag = dis.readInt();
		int datalen = dis.readInt();
		if (datalen > 0) {
			for (int i = 0; i < datalen; i++) {
				int key = dis.readInt();
				String value = dis.readUTF();
				if (key == 1) {
					config.setTag1(value);
				} else if (key == 2) {
					config.setTag2(value);
				} else if (key == 3) {
					config.setTag3(value);
				}
			}
		}
	}

	/**
	 * The id string is read before the length check and is always stored, even when no list
	 * follows. A non-positive length means no count int follows. The list is stored only when both
	 * the length and the count are positive; otherwise the config keeps its previous list.
	 */
	public static void parseNamedList(DataInputStream dis, AppConfig config)
			throws IOException {
		int i = dis.readInt(); // datalen
		String id = dis.readUTF();
		if (i > 0) {
			i = dis.readInt();
			if (i > 0) {
				List<String> vals = new ArrayList<String>();
				while (i-- > 0) {
					String pval = dis.readUTF();
					vals.add(pval);
				}
				config.setNamedValues(vals);
			}
		}
		config.setListId(id);
	}

	/**
	 * As in parseTagStrings, the first int is ignored and the second is the number of strings.
	 * With a count of zero or less nothing is set, and the config keeps its previous list.
	 */
	public static void parseStringList(DataInputStream dis, AppConfig config)
			throws IOException {
		int tag = dis.readInt();
		int datalen = dis.readInt();
		if (datalen > 0) {
			List<String> value = new ArrayList<String>();
			for (int i = 0; i < datalen; i++) {
				value.add(dis.readUTF());
			}
			config.setStringList(value);
		}
		
	}

	/**
	 * Reads a discarded length, value and URL strings, then a length-prefixed image body decoded
	 * into a Bitmap. BitmapFactory.decodeByteArray returns null for undecodable bytes, so the
	 * stored cover image can be null.
	 */
	public static void parseCoverImage(DataInputStream dis, AppConfig appConfig)
			throws IOException {
		int headlen = dis.readInt();
		String value = dis.readUTF();
		String url = dis.readUTF();
		appConfig.setCoverValue(value);
		appConfig.setCoverUrl(url);
		int datalen = dis.readInt();
		byte[] imgbuf = readBytes(dis, datalen);
		Bitmap bmp = BitmapFactory.decodeByteArray(imgbuf, 0, imgbuf.length);
		appConfig.setCoverImage(bmp);
	}

	/**
	 * Every entry is an int id followed by one string. Ids 1–4 and unknown ids are read and
	 * dropped to keep the stream aligned. Ids 5 and 6 both go to user field 5, so whichever comes
	 * later wins.
	 */
	public static void parseUserFields(DataInputStream dis, AppConfig appConfig)
			throws IOException {
		int datalen = dis.readInt();
		int count = dis.readInt();
		for (int i = 0; i < count; i++) {
			switch (dis.readInt()) {
			case 1:
			case 2:
			case 3:
			case 4:
				dis.readUTF();
				break;
			case 5:
			case 6:
				appConfig.setUserField5(dis.readUTF());
				break;
			case 7:
				appConfig.setUserField7(dis.readUTF());
				break;
			case 8:
				appConfig.setUserField8(dis.readUTF());
				break;
			case 9:
				appConfig.setUserField9(dis.readUTF());
				break;
			case 10:
				appConfig.setUserField10(dis.readUTF());
				break;
			case 11:
				appConfig.setUserField11(dis.readUTF());
				break;
			case 12:
				appConfig.setUserField12(dis.readUTF());
				break;
			case 13:
				appConfig.setUserField13(dis.readUTF());
				break;
			case 14:
				appConfig.setUserField14(dis.readUTF());
				break;
			case 15:
				appConfig.setUserField15(dis.readUTF());
				break;
			case 16:
				appConfig.setUserField16(dis.readUTF());
				break;
			case 17:
				appConfig.setUserField17(dis.readUTF());
				break;
			case 18:
				appConfig.setUserField18(dis.readUTF());
				break;
			case 19:
				appConfig.setUserField19(dis.readUTF());
				break;
			case 20:
				appConfig.setUserField20(dis.readUTF());
				break;
			case 21:
				appConfig.setUserField21(dis.readUTF());
				break;
			case 22:
				appConfig.setUserField22(dis.readUTF());
				break;
			case 23:
				// Id 23 goes to the static localHost setting of the network layer instead of the
				// config, and an empty value leaves the current host as it was.
				String szLocalHost = dis.readUTF();
				if (!szLocalHost.equals("") && szLocalHost != null) {
					com.jb.net.NetSettings.localHost = szLocalHost;
				}
				break;
			case 24:
				appConfig.setUserField24(dis.readUTF());
				break;
			case 25:
				appConfig.setUserField25(dis.readUTF());
				break;
			case 26:
				appConfig.setUserField26(dis.readUTF());
				break;
			case 27:
				appConfig.setUserField27(dis.readUTF());
				break;
			case 28:
				appConfig.setUserField28(dis.readUTF());
				break;
			case 29:
				appConfig.setUserField29(dis.readUTF());
				break;
			case 30:
				appConfig.setUserField30(dis.readUTF());
				break;
			case 31:
				appConfig.setUserField31(dis.readUTF());
				break;
			case 32:
				appConfig.setUserField32(dis.readUTF());
				break;
			default:
				dis.readUTF();
			}
		}
	}

	/**
	 * Consumes one int length and then that many bytes; a length of zero or below consumes nothing
	 * more.
	 */
	private static void skipBytes(DataInputStream dis) throws IOException {
		int len = dis.readInt();
		if (len > 0) {
			readBytes(dis, len);
		}
	}

	/**
	 * Reads exactly len bytes by looping, since one read call may return fewer. The buffer is at
	 * most 8192 bytes, so len 20000 takes at least three reads. A negative length throws
	 * IOException, and end of stream before len bytes throws EOFException; len 0 gives an empty
	 * array.
	 */
	private static byte[] readBytes(DataInputStream dis, int len) throws IOException {
		if (len < 0) {
			throw new IOException("invalid length: " + len);
		}
		byte[] buf = new byte[Math.min(len, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
		int remaining = len;
		while (remaining > 0) {
			int r = dis.read(buf, 0, Math.min(buf.length, remaining));
			if (r == -1) {
				throw new EOFException();
			}
			out.write(buf, 0, r);
			remaining -= r;
		}
		return out.toByteArray();
	}

	/**
	 * Reads zero-terminated text the same way as JsonStreamReader, but wraps the text as-is in a
	 * StatusResponse without parsing it as JSON.
	 */
	private static void parseSmsDown(Connection connection,
			ProtocolRequest protocolRequest) throws IOException {
		if (!protocolRequest.isCanceled()) {
			Control control = null;
			DataInputStream dis = connection.getDataInputStream();
			StringBuffer strBuff = new StringBuffer();
			int size = 0;
			while ((size = dis.read()) > 0) {
				strBuff.append((char) size);
			}
			String result = new String(
					strBuff.toString().getBytes("ISO-8859-1"), "UTF-8");
			control = new StatusResponse(result);
			protocolRequest.handleControl(control, connection.getTag());
		}
	}

	/**
	 * Two ints and one string are read and passed to ResultInfo in that order.
	 */
	private static void parseMonthlyBookList(Connection connection,
			ProtocolRequest protocolRequest) throws IOException {
		if (!protocolRequest.isCanceled()) {
			Control control = null;
		
			DataInputStream dis = connection.getDataInputStream();
			int isVip = dis.readInt();
			int type = dis.readInt();
			String action = dis.readUTF();
			control = new ResultInfo(isVip, type, action);
			protocolRequest.handleControl(control, connection.getTag());
		}
	}


	/**
	 * Uses the generic header-plus-records format; parseRecords checks cancellation again before
	 * reading the record count.
	 */
	private static void parseActionResult(Connection connection,
			ProtocolRequest protocolRequest) throws Exception {
		if (protocolRequest.isCanceled()) {
			return;
		}
		DataInputStream dataInputStream = connection.getDataInputStream();
		skipHeader(dataInputStream);
		parseRecords(connection, protocolRequest);
	}

	/**
	 * Same format and steps as parseActionResult.
	 */
	private static void parseDisplayTime(Connection connection,
			ProtocolRequest protocolRequest) throws Exception {
		if (protocolRequest.isCanceled()) {
			return;
		}
		DataInputStream dataInputStream = connection.getDataInputStream();
		skipHeader(dataInputStream);
		parseRecords(connection, protocolRequest);
	}

	/**
	 * Reads two strings, two ints and a URL string into a LoginRequest. Any exception while
	 * reading or delivering becomes a null control, so the request still gets a callback instead
	 * of an exception.
	 */
	private static void parseAutoLogin(Connection connection,
			ProtocolRequest protocolRequest) throws IOException {
		if (!protocolRequest.isCanceled()) {
			Control control = null;
			DataInputStream din = connection.getDataInputStream();
			try {
				String username = din.readUTF();
				String password = din.readUTF();
				int result = din.readInt();
				int gid = din.readInt();
				String mModifyPwdUrl = din.readUTF();
				control = new LoginRequest(username, password, result,
						gid, mModifyPwdUrl);
				protocolRequest.handleControl(control, connection.getTag());
			} catch (Exception e) {
				protocolRequest.handleControl((Control) null, connection.getTag());
			}
		}
	}

	/**
	 * Same as parseAutoLogin but without the trailing URL string; the LoginRequest gets an empty
	 * URL.
	 */
	private static void parseAutoLoginGo(Connection connection,
			ProtocolRequest protocolRequest) throws IOException {
		if (!protocolRequest.isCanceled()) {
			Control control = null;
			DataInputStream din = connection.getDataInputStream();
			try {
				String username = din.readUTF();
				String password = din.readUTF();
				int result = din.readInt();
				int gid = din.readInt();
				control = new LoginRequest(username, password, result, gid, "");
				protocolRequest.handleControl(control, connection.getTag());
			} catch (Exception e) {
				protocolRequest.handleControl((Control) null, connection.getTag());
			}
		}
	}

	/**
	 * Reads everything up to end of stream as image bytes and decodes it into a Bitmap, which is
	 * null if the bytes are not a decodable image. The ImageMessage is delivered before the buffer
	 * is closed.
	 */
	private static void parseVerificationCode(Connection connection,
			ProtocolRequest protocolRequest) throws IOException {
		if (!protocolRequest.isCanceled()) {
			ImageMessage imgMessage = null;
			DataInputStream dis = connection.getDataInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int n = 0;
			boolean hasData = true;
			while (hasData) {
				n = dis.read();
				if(n == -1){
					break;
				}else {
					baos.write(n);
				}
			}
			baos.flush();
			byte[] data = baos.toByteArray();
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			imgMessage = new ImageMessage(bmp);
			protocolRequest.handleControl(imgMessage, connection.getTag());
			if (baos != null) {
				baos.close();
			}
		}
	}

	/**
	 * The response is zero-terminated JSON. result is null when reading or parsing fails, and
	 * LoginInfo receives it with the type worked out again from the protocol id.
	 */
	private static void parseAccountResult(Connection connection,
			ProtocolRequest protocolRequest) throws JSONException {
		if (!protocolRequest.isCanceled()) {
			Control control = null;
			JSONObject result = JsonStreamReader.readJson(connection.getDataInputStream());
			ProtocolType type = getParserType(protocolRequest.getProtocolId());
			control = new LoginInfo(result, type);
			protocolRequest.handleControl(control, connection.getTag());
		}
	}

	/**
	 * Layout: title, an int style that is read but not passed on, description, then a count of
	 * records, each made of four strings and one byte.
	 */
	private static void parseBookUpdate(Connection connection,
			ProtocolRequest protocolRequest) throws IOException {
		if (!protocolRequest.isCanceled()) {
			Control control = null;
			DataInputStream din = connection.getDataInputStream();
			String title = din.readUTF();
			int style = din.readInt();
			String description = din.readUTF();
			int extraCount = din.readInt();
			List<TextRecord> records = new ArrayList<TextRecord>();
			TextRecord extra = null;
			for (int i = 0; i < extraCount; i++) {
				String typeName = din.readUTF();
				String text = din.readUTF();
				String icon = din.readUTF();
				String actionUrl = din.readUTF();
				byte actionType = din.readByte();
				extra = new TextRecord(typeName, text, icon, actionUrl,
						actionType);
				records.add(extra);
			}
			control = new ItemListMessage(title, description, records);
			protocolRequest.handleControl(control, connection.getTag());
		}
	}

	/**
	 * The first int is read and discarded; then type, title and description form a ResultMessage.
	 */
	private static void parseVersionValidation(Connection connection,
			ProtocolRequest protocolRequest) throws IOException {
		if (!protocolRequest.isCanceled()) {
			Control control = null;
			DataInputStream dis = connection.getDataInputStream();
			int size = dis.readInt();
			int type = dis.readInt();
			String title = dis.readUTF();
			String description = dis.readUTF();
			control = new ResultMessage(type, title, description);
			protocolRequest.handleControl(control, connection.getTag());
		}

	}

	/**
	 * The total length is read before the cancel check, so it is consumed even for a canceled
	 * request. Each of the count entries is a type name, a length and that many bytes, and each is
	 * delivered as its own FileDataMessage, one handleControl call per entry.
	 */
	private static void parseImage(Connection connection,
			ProtocolRequest protocolRequest) throws IOException {
		Control control = null;
		DataInputStream dis = connection.getDataInputStream();
		int totalLength = dis.readInt();
		if (!protocolRequest.isCanceled()) {
			String typeName = null;
			int length = 0;
			int count = dis.readInt();
			for (int i = 0; i < count; i++) {
				typeName = dis.readUTF();
				length = dis.readInt();
				byte[] buffer = readBytes(dis, length);
				control = new FileDataMessage(typeName, length, buffer);
				protocolRequest.handleControl(control, connection.getTag());
			}
		}
	}

	/**
	 * Reads to end of stream and decodes the bytes with the platform default charset, which is
	 * UTF-8 on Android.
	 */
	private static void parseStatistics(Connection connection,
			ProtocolRequest protocolRequest) throws IOException {

		if (!protocolRequest.isCanceled()) {
			Control control = null;
			DataInputStream dis = connection.getDataInputStream();
			DataWriter data = new DataWriter();
			boolean hasNext = true;
			int n = 0;
			while (hasNext) {
				n = dis.read();
				if (n == -1) {
					break;
				} else {
					data.writeByte(n);
				}
			}
			String result = new String(data.toByteArray());
			control = new TextMessage(result);
			protocolRequest.handleControl(control, connection.getTag());
		}
	}

	/**
	 * The generic format used for every protocol id without a dedicated reader: a header, then
	 * records.
	 */
	private static void parseProtocol(Connection connection,
			ProtocolRequest protocolRequest) throws Exception {
		DataInputStream dataInputStream = connection.getDataInputStream();
		if (dataInputStream == null || protocolRequest == null) {
			return;
		}
		skipHeader(dataInputStream);
		parseRecords(connection, protocolRequest);
	}

	/**
	 * Passing a null name makes findValue match nothing, so the header is only consumed.
	 */
	private static void skipHeader(DataInputStream dataInputStream)
			throws IOException {
		findValue(null, dataInputStream);
	}

	/**
	 * 从Protocol流数据里，找出符合查找名称的值。
	 * 
	 * @param name
	 *            要查找的名称
	 * @param dataInputStream
	 *            处理的Protocol流
	 * @return 查找到的值
	 * @throws IOException
	 */
	private static String findValue(String name,
			DataInputStream dataInputStream) throws IOException {

		// Header layout: two strings, then a count of name/value string pairs. The last pair whose
		// name equals name wins. With an empty or null name, or no match, the result is the empty
		// string. A failure while reading pairs is caught, and the value found so far is returned.
		int counter = 0;
		String valueTemp = "";
		dataInputStream.readUTF();
		dataInputStream.readUTF();
		counter = dataInputStream.readInt();
		try {
			for (int i = 0; i < counter; i++) {
				String dataName = dataInputStream.readUTF();
				String dataValue = dataInputStream.readUTF();
				if (!TextUtils.isEmpty(name) && name.equals(dataName)) {
					valueTemp = dataValue;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return valueTemp;
	}

	/**
	 * Reads a record count, then that many type/length/payload records, delivering one control per
	 * record. Types outside both ranges deliver a null control, so handlers have to accept null.
	 */
	private static void parseRecords(Connection connection,
			ProtocolRequest protocolRequest) throws Exception {
		if (protocolRequest.isCanceled()) {
			return;
		}
		DataInputStream dataInputStream = connection.getDataInputStream();
		int counter = dataInputStream.readInt();
		// 逐条解析
		for (int i = 0; i < counter; i++) {
			// 解析type、len
			int type = dataInputStream.readInt();
			int len = dataInputStream.readInt();
			byte[] data = null;
			// 得到协议数据
			Control control = null;
			// First-range payloads are read whole by len and decoded before building; second-range
			// types are read by the factory straight from the stream, so len is not used to skip
			// them. Other types give a null control, and their len bytes are skipped.
			if (isFirstRange(type)) {
				data = readBytes(dataInputStream, len);
				data = DataDecoder.decode(data);
				control = ControlFactory.create(type, data);
			} else if (isSecondRange(type)) {
				control = ControlFactory.createFromStream(type, dataInputStream);
			} else if (len > 0) {
				readBytes(dataInputStream, len);
			}

			protocolRequest.handleControl(control, connection.getTag());
		}
	}

	/**
	 * 是否为第一个范围的协议（数据需先解码）
	 * 
	 * @param type
	 *            协议类型号
	 * @return true：协议范围正确；false：协议范围不正确
	 */
	public static boolean isFirstRange(int type) {
		// Both bounds are exclusive, so 20000 and 29999 are outside the range and 20008 is inside.
		return type > 20000 && type < 29999;
	}

	/**
	 * 是否为第二个范围的协议（直接从流中读取）
	 * 
	 * @param type
	 *            协议类型号
	 * @return true：协议范围正确；false：协议范围不正确
	 */
	public static boolean isSecondRange(int type) {
		// Both bounds are exclusive: 30000 and 39999 fall in neither range, and parseRecords skips
		// their payload by len.
		return type > 30000 && type < 39999;
	}

	/**
	 * 解析收费列表等记录，并交给 handler 处理
	 */
	public static void parseFeeList(final Connection connection,
			final ProtocolHandler handler) {
		// Reads the header's isvip_free value, then runs the record parser with a new request
		// whose listener never reports cancellation. Its onResponse enriches some controls and
		// passes every control it receives to the handler. Type 20008 gets bookid, p and bookname
		// from the connection URL, and type 20007 gets the isvip_free value. Any exception is
		// reported through handler.onByte with the value 4.
		DataInputStream dataInputStream = connection.getDataInputStream();
		if (dataInputStream == null || handler == null) {
			return;
		}
		try {
			// 从头部读取 isvip_free 的值
			final String isvip_free = ProtocolParser.findValue("isvip_free",
					dataInputStream);
			// 解析数据
			ProtocolRequest protocolRequest = new ProtocolRequest(0);
			protocolRequest
					.setListener(new com.norrobex.net.RequestListener() {

						@Override
						public void onError(ProtocolRequest protocolRequest) {
						}

						@Override
						public boolean isCanceled() {
							return false;
						}

						@Override
						public void onFinish(ProtocolRequest protocolRequest) {
						}

						@Override
						public void onNetworkError(ProtocolRequest protocolRequest) {

						}

						@Override
						public void onResponse(
										ProtocolRequest protocolRequest,
										Control control) {
							// 把请求地址中的参数加到收费列表里
							if (20008 == control.getType()) {
								// The URL parameters are read again for every 20008 record, e.g. a
								// URL containing bookid=12 sets book id 12.
								DCFeeList temp = (DCFeeList) control;
								String httpUrl = connection.getUrl();
								int bookid = IntentUtils.getInt(
										httpUrl, "bookid");
								String p = IntentUtils.getParam(
										httpUrl, "p");
								String bookname = IntentUtils
										.getParam(httpUrl, "bookname");
								temp.setPageTitle(p);
								temp.setBookId(bookid);
								temp.setBookName(bookname);
							} else if (20007 == control
									.getType()) {
								com.norrobex.protocol.control.dataControl.BookContentResponse dcfreelist = (com.norrobex.protocol.control.dataControl.BookContentResponse) control;
								dcfreelist.setVipFree(isvip_free);
							}
							handler.onMessage(
									control);
						}

					});
			parseRecords(connection, protocolRequest);
		} catch (Exception e) {
			e.printStackTrace();
			handler.onByte((byte) 4);
		}
	}

}
