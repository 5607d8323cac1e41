/*
 * Reads a device-registration reply with SAX into one UserManager.ServDevRegistInfo. The
 * attributes of deviceinfo fill its devInfo, the attributes of userinfo fill its userInfo, and the
 * text of each commit element becomes a commititem added to devInfo.commititems. getDevInfo makes
 * a new namespace-aware parser and handler on each call, with external entities switched off when
 * the parser allows it. The handler writes into devInfo, userInfo and commititems without creating
 * them, so ServDevRegistInfo must supply them non-null.
 */
package symetor.data;

import symetor.User.UserManager;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ServDevRegistInfoXML {

	public UserManager.ServDevRegistInfo getDevInfo(InputStream inputStream) throws Throwable {
		/* 得到SAXParserFactory实例 */
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// The tag checks below compare localName, which the parser fills reliably only when it is
		// namespace-aware.
		factory.setNamespaceAware(true);
		/* 禁止解析外部实体 */
		try {
			// A feature the parser does not support throws here; the catch lets parsing go on
			// without it.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}
		/* 得到SAXParser实例 */
		SAXParser parser = factory.newSAXParser();
		/* 解析文件 */
		UserInfoHandle itemHandle = new UserInfoHandle();
		parser.parse(inputStream, itemHandle);
		return itemHandle.getDevInfo();
	}

	private class UserInfoHandle extends DefaultHandler {

		/**
		 * Created in startDocument, so it stays null until a parse begins.
		 */
		private UserManager.ServDevRegistInfo serDevInfo = null;
		/**
		 * Local name of the latest start tag; cleared at each end tag so only an element's own
		 * text is matched.
		 */
		private String  preTAG;
		/**
		 * The commit entry being read; it is set from a commit start tag until the matching end
		 * tag.
		 */
		BaseUserInfo.commititem citem;
		private List<RI.KEYS.KEY> items;

		public UserManager.ServDevRegistInfo getDevInfo() {
			return serDevInfo;
		}

		/**
		 * 判断当前事件是否为文档的开始事件
		 */
		@Override
		public void startDocument() throws SAXException {
			serDevInfo = new UserManager.ServDevRegistInfo();
		}

		/**
		 * 判断当前事件是否为标签元素事件
		 */
		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			if ("deviceinfo".equals(localName)) {
				// Numeric attributes read through getIntValue store -1 when absent and 0 when not
				// a number.
				int iv = getIntValue(attributes, "seralloc_id");
				serDevInfo.devInfo.setServerAllocID(iv);
				
				// String attributes are copied only when present, leaving devInfo's existing
				// values otherwise.
				int idx = attributes.getIndex("cligen_id");
				if (idx >= 0) {
					serDevInfo.devInfo.setClientGenID(attributes.getValue(idx));
				}
				
				idx = attributes.getIndex("nickname");
				if (idx >= 0) {
					serDevInfo.devInfo.setNickName(attributes.getValue(idx));
				}
				
				idx = attributes.getIndex("first_logtime");
				if (idx >= 0) {
					serDevInfo.devInfo.setFirstLoginTime(attributes.getValue(idx));
				}
				
				idx = attributes.getIndex("last_logtime");
				if (idx >= 0) {
					serDevInfo.devInfo.setLastLoginTime(attributes.getValue(idx));
				}
				
				idx = attributes.getIndex("register_time");
				if (idx >= 0) {
					serDevInfo.devInfo.setRegisterTime(attributes.getValue(idx));
				}
				
				iv = getIntValue(attributes, "login_times");
				serDevInfo.devInfo.setLoginTimes(iv);
				
				iv = getIntValue(attributes, "dev_mark_maxcount");
				serDevInfo.devInfo.setDevMarkMaxCount(iv);
				
				iv = getIntValue(attributes, "max_filesize");
				serDevInfo.devInfo.setMaxUploadFileSize(iv);
				
			} 
			if ("userinfo".equals(localName)) {
				
				int idx = attributes.getIndex("user_id");
				if (idx >= 0) {
					// user_id and login_times are parsed directly, so they are set only when
					// present. A non-numeric value makes Integer.valueOf throw
					// NumberFormatException, which ends the parse with that exception.
					serDevInfo.userInfo.setServerAllocID(Integer.valueOf(attributes.getValue(idx)));
				}
				
				idx = attributes.getIndex("username");
				if (idx >= 0) {
					serDevInfo.userInfo.setRegisteredUserName(attributes.getValue(idx));
				}
				
				idx = attributes.getIndex("nickname");
				if (idx >= 0) {
					serDevInfo.userInfo.setNickName(attributes.getValue(idx));
				}
				
				idx = attributes.getIndex("first_logtime");
				if (idx >= 0) {
					serDevInfo.userInfo.setFirstLoginTime(attributes.getValue(idx));
				}
				
				idx = attributes.getIndex("last_logtime");
				if (idx >= 0) {
					serDevInfo.userInfo.setLastLoginTime(attributes.getValue(idx));
				}
				
				idx = attributes.getIndex("register_time");
				if (idx >= 0) {
					serDevInfo.userInfo.setRegisterTime(attributes.getValue(idx));
				}
				
				idx = attributes.getIndex("login_times");
				if (idx >= 0) {
					serDevInfo.userInfo.setLoginTimes(Integer.valueOf(attributes.getValue(idx)));
				}
				
				idx = attributes.getIndex("email");
				if (idx >= 0) {
					serDevInfo.userInfo.setEmail(attributes.getValue(idx));
				}
				
				int iv = getIntValue(attributes, "user_mark_maxcount");
				serDevInfo.userInfo.setUserMarkMaxCount(iv);
				
				iv = getIntValue(attributes, "max_filesize");
				serDevInfo.userInfo.setMaxUploadFileSize(iv);
			}
			if ("commit".equals(localName)) {
				// commititem is an inner class of devInfo's type, so it must be created through
				// that instance.
				citem = serDevInfo.devInfo.new commititem();
			}
			
			preTAG = localName;
		}

		
		int getIntValue(Attributes attributes, String keystring) {
			// Starts at -1 for a missing attribute and becomes 0 once the attribute is found,
			// keeping 0 if parsing fails. Example: "25" gives 25, "n/a" gives 0, and no attribute
			// gives -1.
			int iv = -1;
			int idx = attributes.getIndex(keystring);
			if (idx >= 0) {
				String s = attributes.getValue(idx);
				iv = 0;
				try {
					iv = Integer.valueOf(s);
				} catch (Exception ex) {

				}
			}
			return iv;
		}
		
		/**
		 * 判断当前事件是否为标签元素结束事件
		 */
		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			// Each commit element makes a new citem, which its closing tag appends to the device's
			// list; the field is then cleared for the next entry.
			if ("commit".equals(localName)) {
				serDevInfo.devInfo.commititems.add(citem);
				citem = null;
			}
			preTAG = null;
		}

		/**
		 * 判断当前事件是否为标签内的文本事件
		 */
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if(preTAG!=null)
			{
				if(preTAG!=null)
				{
					String data = new String(ch,start,length);
				
	          
					// Text inside a commit element is stored on citem as the ring item name; SAX
					// may split it into several chunks, so they are appended.
					if("commit".equals(preTAG))
					{
						citem.setRingItemName(citem.ringitemname == null ? data : citem.ringitemname + data);
					}
					
					
				}
				
			}
			
		}
	}

}
