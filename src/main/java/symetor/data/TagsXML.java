/*
 * Parses a tag-list XML with SAX into a list of RI.TAGS.TAG, one per tag element, in document
 * order. All the data comes from attributes: cn and en as text, and id and index as integers.
 * Element text is ignored because characters does nothing. getTags makes a new namespace-aware
 * parser and handler on each call, with external entities switched off where supported.
 */
package symetor.data;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TagsXML {

	public List<RI.TAGS.TAG> getTags(InputStream inputStream) throws Throwable {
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
		TagHandle itemHandle = new TagHandle();
		parser.parse(inputStream, itemHandle);
		return itemHandle.getTags();
	}
	
	private class TagHandle extends DefaultHandler {
		
		private List<RI.TAGS.TAG> items;
		private RI.TAGS.TAG item;
		private String  preTAG;

		public List<RI.TAGS.TAG> getTags() {
			return items;
		}

		/**
		 * 判断当前事件是否为文档的开始事件
		 */
		@Override
		public void startDocument() throws SAXException {
			// A new list per document, so an input with no tag elements yields an empty list.
			items = new ArrayList<RI.TAGS.TAG>();
		}

		/**
		 * 判断当前事件是否为标签元素事件
		 */
		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			if ("tag".equals(localName)) {
				item = new RI.TAGS.TAG();
				
				// Each attribute is applied only when present, so absent ones leave the TAG's own
				// values.
				int idx = attributes.getIndex("cn");
				if(idx >= 0) {
					item.cn = attributes.getValue(idx);
				}
				
				idx = attributes.getIndex("en");
				if(idx>=0){
					item.en = attributes.getValue(idx);
				}
				
				idx = attributes.getIndex("id");
				if(idx>=0){
					String id = attributes.getValue(idx);
					// A present but non-numeric id stores 0, while "15" stores 15; index below
					// follows the same rule.
					int iv = 0;
					try{
						iv = Integer.valueOf(id);
					}
					catch(Exception e)
					{
						
					}
					item.tagid = iv;
				}
				
				idx = attributes.getIndex("index");
				if(idx>=0){
					String index = attributes.getValue(idx);
					int iv = 0;
					try{
						iv = Integer.valueOf(index);
					}
					catch(Exception e)
					{
						
					}
					item.index = iv;
				}

			}
			preTAG = localName;
		}

		
		
		/**
		 * 判断当前事件是否为标签元素结束事件
		 */
		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			// The item is complete at its end tag, since everything was read from the start tag's
			// attributes.
			if ("tag".equals(localName)) {
				items.add(item);
				item = null;
			}
			preTAG = null;
		}

		/**
		 * 判断当前事件是否为标签内的文本事件
		 */
		public void characters(char[] ch, int start, int length)
				throws SAXException {
		}
	}

}
