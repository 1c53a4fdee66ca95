/*
 * Turns a numeric control type and its payload into a concrete Control object: codes in the 20000
 * range are built from a whole body byte array by create, while codes in the 30000 range are read
 * from a DataInputStream by createFromStream. Both methods follow the same pattern: a switch picks
 * the class, missing input returns null, and an unrecognised code throws. The caller must
 * therefore pass the kind of input that matches the code family.
 */
package com.norrobex.protocol;

import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.ActionResult;
import com.norrobex.protocol.control.dataControl.BookBagListResponse;
import com.norrobex.protocol.control.dataControl.BookBundle;
import com.norrobex.protocol.control.dataControl.BookContentResponse;
import com.norrobex.protocol.control.dataControl.BookListResponse;
import com.norrobex.protocol.control.dataControl.BookSummaryResponse;
import com.norrobex.protocol.control.dataControl.CommentList;
import com.norrobex.protocol.control.dataControl.CommentListResponse;
import com.norrobex.protocol.control.dataControl.DCAccountList;
import com.norrobex.protocol.control.dataControl.DCDataList;
import com.norrobex.protocol.control.dataControl.DCFeeList;
import com.norrobex.protocol.control.dataControl.DCRecordList;
import com.norrobex.protocol.control.dataControl.DCTopicList;
import com.norrobex.protocol.control.dataControl.DCTypefaceList;
import com.norrobex.protocol.control.dataControl.DataListResponse;
import com.norrobex.protocol.control.dataControl.DcRecList;
import com.norrobex.protocol.control.dataControl.DirList;
import com.norrobex.protocol.control.dataControl.DirListResponse;
import com.norrobex.protocol.control.dataControl.LevelGuide;
import com.norrobex.protocol.control.dataControl.LevelGuideResponse;
import com.norrobex.protocol.control.dataControl.MessageList;
import com.norrobex.protocol.control.dataControl.MonthlyList;
import com.norrobex.protocol.control.dataControl.NewestList;
import com.norrobex.protocol.control.dataControl.OrderResult;
import com.norrobex.protocol.control.dataControl.PersonalMonthlyList;
import com.norrobex.protocol.control.dataControl.RecAndBookList;
import com.norrobex.protocol.control.dataControl.RecordList;
import com.norrobex.protocol.control.dataControl.SoftListResponse;
import com.norrobex.protocol.control.dataControl.TypeListResponse;
import com.norrobex.protocol.control.dataControl.UserDataInfo;
import com.norrobex.protocol.control.dataControl.UserInfoResponse;
import com.norrobex.protocol.control.message.CommonPage;
import com.norrobex.protocol.control.message.PopupPage;
import com.norrobex.protocol.control.message.ToastMessage;

import java.io.DataInputStream;

/**
 * Control工厂,负责创建所有控件 创建控件通过静态方法create()对外提供
 */
public class ControlFactory {
	/**
	 * Returns null rather than throwing when the body is missing or empty, so callers must handle
	 * a null Control; otherwise the type selects which subclass parses the bytes, and any
	 * exception from that constructor propagates out.
	 */
	public static Control create(int type, byte bodyBuf[]) throws Exception {
		if (bodyBuf == null || bodyBuf.length == 0) {
			return null;
		}
		Control control = null;
		// Codes are not contiguous: 20014, 20016, 20026, 20027, 20030 to 20032 and 20039 have no
		// case and reach the default, which throws.
		switch (type) {
		case 20001:
			control = new TypeListResponse(bodyBuf);
			break;
		case 20002:
			control = new BookListResponse(bodyBuf);
			break;
		case 20003:
			control = new CommentListResponse(bodyBuf);
			break;
		case 20004:
			control = new DirList(bodyBuf);
			break;
		case 20005:
			control = new DCTopicList(bodyBuf);
			break;
		case 20006:
			control = new BookSummaryResponse(bodyBuf);
			break;
		case 20007:
			control = new BookContentResponse(bodyBuf);
			break;
		case 20008:
			control = new DCFeeList(bodyBuf);
			break;
		case 20009:
			control = new DcRecList(bodyBuf);
			break;
		case 20010:
			control = new UserInfoResponse(bodyBuf);
			break;
		case 20011:
			control = new RecordList(bodyBuf);
			break;
		case 20012:
			control = new OrderResult(bodyBuf);
			break;
		case 20013:
			control = new UserDataInfo(bodyBuf);
			break;
		case 20015:
			control = new SoftListResponse(bodyBuf);
			break;
		case 20017:
			control = new BookBagListResponse(bodyBuf);
			break;
		case 20018:
			control = new MessageList(bodyBuf);
			break;
		case 20019:
			control = new NewestList(bodyBuf);
			break;
		case 20020:
			control = new DCAccountList(bodyBuf);
			break;
		case 20021:
			control = new MonthlyList(bodyBuf);
			break;
		case 20022:
			control = new PersonalMonthlyList(bodyBuf);
			break;
		case 20023:
			control = new BookBundle(bodyBuf);
			break;
		case 20024:
			control = new DataListResponse(bodyBuf);
			break;
		case 20025:
			control = new ActionResult(bodyBuf);
			break;
		case 20028:
			control = new DCDataList(bodyBuf);
			break;
		case 20029:
			control = new DCTypefaceList(bodyBuf);
			break;
		case 20033:
			control = new DirListResponse(bodyBuf);
			break;
		case 20034:
			control = new LevelGuideResponse(bodyBuf);
			break;
		case 20035:
			control = new LevelGuide(bodyBuf);
			break;
		case 20036:
			control = new DCRecordList(bodyBuf);
			break;
		case 20037:
			control = new RecAndBookList(bodyBuf);
			break;
		case 20038:
			control = new CommentList(bodyBuf);
			break;
		case 20040:
			// 20040 builds the same DCFeeList class as 20008, so both codes are decoded by one
			// constructor.
			control = new DCFeeList(bodyBuf);
			break;
		// Any code outside the listed cases is an error rather than a null result, so a newly
		// added control type needs a case here or its messages will fail to decode.
		default:
			throw (new Exception("!!!!!未知控件类型!!!!!"));
		}
		return control;
	}

	/**
	 * Stream-based counterpart for message-style controls; the chosen constructor reads directly
	 * from the caller's stream instead of from a prepared byte array.
	 */
	public static Control createFromStream(int type, DataInputStream input)
			throws Exception {
		if (input == null) {
			return null;
		}
		Control control = null;
		switch (type) {
		case 30001:
			control = new ToastMessage(input);
			break;
		case 30002:
			control = new PopupPage(input);
			break;
		case 30003:
			control = new CommonPage(input);
			break;
		// Only 30001 to 30003 are accepted here; a 20000-range code passed to this method throws
		// just like an unknown one.
		default:
			throw (new Exception("!!!!!未知控件类型!!!!!"));
		}
		return control;
	}
}
