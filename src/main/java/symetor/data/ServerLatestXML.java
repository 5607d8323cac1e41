/*
 * Parses a short server status XML with SAX, reading the text of ser_max_ring_id and incre_count
 * as integers into an RI.ServerLatestInfo. The result object is made once in the constructor and
 * shared with the handler, so every getInfo call on the same instance updates and returns that
 * same object. A value missing from a later document keeps the one read earlier.
 */
package symetor.data;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ServerLatestXML {

	RI.ServerLatestInfo mLatestInfo = null;
	
	public ServerLatestXML() {
		super();
		mLatestInfo = new RI.ServerLatestInfo();
	}
	
	public RI.ServerLatestInfo getInfo(InputStream inputStream) throws Throwable {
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
		LatestInfoHandle infoHandle = new LatestInfoHandle();
		parser.parse(inputStream, infoHandle);
		return infoHandle.getInfo();
	}
	
	private class LatestInfoHandle extends DefaultHandler {
		
		/**
		 * Names the element whose text is being read; clearing it at each end tag keeps text
		 * between tags from being parsed.
		 */
		private String  preTAG;

		public RI.ServerLatestInfo  getInfo() {
			return mLatestInfo;
		}

		/**
		 * 判断当前事件是否为文档的开始事件
		 */
		@Override
		public void startDocument() throws SAXException {
		}

		/**
		 * 判断当前事件是否为标签元素事件
		 */
		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
		
			preTAG = localName;
		}

		
		/**
		 * 判断当前事件是否为标签元素结束事件
		 */
		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
		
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
				if("ser_max_ring_id".equals(preTAG))
				{
					// Each chunk is parsed on its own: "57" stores 57, and text that
					// Integer.valueOf rejects stores 0.
					int iv = 0;
					try{
						iv = Integer.valueOf(data);
					}
					catch(Exception e)
					{
						
					}
					mLatestInfo.ServerLatestRingId = iv;
				}
				else if("incre_count".equals(preTAG)) {
					int iv = 0;
					try{
						iv = Integer.valueOf(data);
					}
					catch(Exception e)
					{
						
					}
					mLatestInfo.IncreNumber = iv;
				}
				else {
					assert(false);
				}
				
			}
			
		}
	}

}
