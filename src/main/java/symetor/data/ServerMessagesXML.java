/*
 * Turns a server-messages XML into an RI.ServerMessages with SAX. Each message element becomes a
 * ServerMessage whose subtype, id and born_datetime come from its attributes and whose str is the
 * element's text; it is added to messages.messages when the element closes. getMessages uses a new
 * namespace-aware parser and handler on each call, with external entities switched off where
 * supported. RI.ServerMessages must provide its messages list, because endElement adds to it
 * without creating it.
 */
package symetor.data;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ServerMessagesXML {

	public RI.ServerMessages getMessages(InputStream inputStream) throws Throwable {
		/* 得到SAXParserFactory实例 */
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		/* 禁止解析外部实体 */
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}
		/* 得到SAXParser实例 */
		SAXParser parser = factory.newSAXParser();
		/* 解析文件 */
		MessagesHandle msgHandle = new MessagesHandle();
		parser.parse(inputStream, msgHandle);
		return msgHandle.getMessages();
	}
	
	private class MessagesHandle extends DefaultHandler {
		
		private RI.ServerMessages messages;
		/**
		 * The message being built; set only between a message's start and end tags, which is where
		 * characters writes to it.
		 */
		private RI.ServerMessages.ServerMessage message;
		private String  preTAG;

		public RI.ServerMessages getMessages() {
			return messages;
		}

		/**
		 * 判断当前事件是否为文档的开始事件
		 */
		@Override
		public void startDocument() throws SAXException {
			messages = new RI.ServerMessages();
		}

		/**
		 * 判断当前事件是否为标签元素事件
		 */
		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			if ("message".equals(localName)) {
				message = new RI.ServerMessages.ServerMessage();
				// A missing subtype, returned as -1, and an unparseable one both end up 0, while a
				// missing id stays -1.
				int iv = getIntValue(attributes, "subtype");
				if(iv == -1)
					iv =0;
				message.subtype = iv;
				
				iv = getIntValue(attributes, "id");
				message.msgid = iv;
				
				int idx = attributes.getIndex("born_datetime");
				// born_datetime is copied only when present.
				if(idx>=0)
				{
					String s = attributes.getValue(idx);
					message.bornTime = s;
				}
				
				
			}
			preTAG = localName;
		}

		
	    int getIntValue(Attributes attributes, String keystring) {
			// Returns -1 for an absent attribute and 0 for one that fails to parse: "7" gives 7
			// and "x" gives 0.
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
			if ("message".equals(localName)) {
				// The message is complete here, because its text arrives before its end tag.
				messages.messages.add(message);
				message = null;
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
				String data = new String(ch,start,length);
				// The body text of a message element becomes its str. SAX may deliver it in
				// several chunks, so they are appended.
				if("message".equals(preTAG))
				{
					message.str = message.str == null ? data : message.str + data;
				}
	        
			}
			
		}
	}

}
